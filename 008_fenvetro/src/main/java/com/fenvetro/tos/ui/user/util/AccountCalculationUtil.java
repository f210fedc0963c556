/*
 * Collects the sorted set of symbols an account is involved in. It takes them from positions that
 * are neither money-market nor hidden and, when a user property asks for it, from the legs of
 * working orders. A second user property swaps each symbol for its underlying, so several options
 * on one stock collapse to that single underlying symbol.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class AccountCalculationUtil {
	
	private AccountCalculationUtil() {
	}
	
	public static Set<String> collectSymbolsForAccount(ContextDescriptor cd, Account account) {
    	// A null account gets an immutable empty set; any other account gets a new TreeSet, sorted
    	// and free of duplicates.
    	if (account == null)
            return Collections.emptySet();
    	Set<String> result = new TreeSet<String>();
    	boolean includeWorkingOrders = UserProperties.get(cd, UserProperty.SHOW_WORKING_ORDER_SYMBOLS);
        boolean underlyingsOnly = UserProperties.get(cd, UserProperty.SHOW_UNDERLYING_ONLY);
        for (Position position : account.getTotalAllPositions()) {
            if (!position.isMoneyMarket() && !position.isHidden()) {
            	result.addAll(collectSymbolsForPosition(position, underlyingsOnly));
            }
        }
        if (includeWorkingOrders) {
        	result.addAll(collectSymbolsForWorkingOrders(account, underlyingsOnly));
        }
		return result;
	}
	
	static private Set<String> collectSymbolsForPosition(Position position, boolean underlyingsOnly) {
		Set<String> result = new HashSet<String>();
		for (int j = 0; j < position.getBalanceCount(); j++) {
	        Balance balance = position.getBalance(j);
	        // Zero balances are skipped, so a flat leg of a position adds no symbol.
	        if (!balance.isZero()) {
	        	result.add(underlyingsOnly ? balance.getInstrument().getUnderlyingSymbol() : balance.getSymbol());
	        }
        }
		return result;
	}
	
	static private Set<String> collectSymbolsForWorkingOrders(Account account, boolean underlyingsOnly) {
		Set<String> result = new HashSet<String>();
		for (OrderData order : account.getOrderBook().getWorkingOrders()) {
            for (OrderLeg leg : order.getLegs()) {
            	// Every leg of every working order counts; unlike balances, legs are not filtered
            	// by quantity.
            	result.add(underlyingsOnly ? leg.getInstrument().getUnderlyingSymbol() : leg.getInstrument().getSymbol());
            }
		}
		return result;
	}
}
