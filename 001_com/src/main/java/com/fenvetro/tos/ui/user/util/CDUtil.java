/*
 * Resolves, from a ContextDescriptor's current account, symbol and user permissions, the account
 * balances, forex position entities and order time-in-force (TTL) choices that actions and order
 * editors need. The balance and forex methods read an ActionContext and fall back through its
 * sources in a fixed order. TTL lists start either from an OrderEditingHelper or, with no order,
 * from the account type and symbol kind. ETH and EXTO entries are then removed when the account,
 * permissions or global parameters do not allow them. All methods are static and keep no state.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.TotalAccountHandlingStrategy;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.tda.NgOmsOrderEditingModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@code CDutil} supports utility functions that need a {@link ContextDescriptor} in order to operate.
 */
public class CDUtil {

    /**
     * Only static methods exist, so the class is never instantiated.
     */
    private CDUtil() {}

    //=================== currency exchange relations

    public static List<Balance> getBalancesByInstrument(ContextDescriptor cd, Instrument instrument) {
        // A null current account flows into the overload below, which returns an empty list rather
        // than failing.
        Account account = AccountAgent.getCurrentAccount(cd);
        return getBalancesByInstrument(instrument, account);
    }

    /**
     * A missing account or instrument yields the immutable empty list, so getBalances is reached
     * only with both values present.
     */
    public static List<Balance> getBalancesByInstrument(Instrument instrument, Account account) {
        if (account == null || instrument == null) {
            return Collections.emptyList();
        }
        return getBalances(instrument, account);
    }

    /**
     * Performs no null check, so a null account throws NullPointerException; callers without that
     * guarantee should use the overload above.
     */
    public static List<Balance> getBalances(Instrument instrument, Account account) {
        return account.getBalancesByInstrument(instrument);
    }

    public static List<Balance> retrieveBalances(ActionContext actionContext) {
        // first, try getting balances
        if (!actionContext.getBalances().isEmpty()) return actionContext.getBalances();

        // this method says we need to pick out a single symbol and lookup balances by symbol.
        // thus, if more than one symbol is present, we can't do the lookup.
        if (actionContext.getSymbols().size() != 1) return Collections.emptyList();

        String symbol = actionContext.getSymbols().get(0);
        if (symbol == null) return Collections.emptyList();

        // If InstrumentAgent returns null for the symbol, the overload's null check turns it into
        // an empty list.
        ContextDescriptor cd = actionContext.getContextDescriptor();
        return getBalancesByInstrument(cd, InstrumentAgent.getInstrument(cd, symbol));
    }

    /**
     * Only the first non-empty source is used: position headers, then the price slice, then
     * balance entities. EMPTY sentinels are dropped by identity comparison.
     */
    public static List<ForexPositionEntity> getForexPositionEntities(ActionContext actionContext) {
        List<PositionHeaderEntity> pheEntities = actionContext.getPositionHeaderEntities();
        // When headers exist but every one carries EMPTY, the result is an empty list and the
        // price slice and balances are never consulted.
        if (!pheEntities.isEmpty()) {
            List<ForexPositionEntity> result = new ArrayList<>(pheEntities.size());
            for (PositionHeaderEntity entity : pheEntities) {
                ForexPositionEntity fxEntity = entity.getForexPositionEntity();
                if (fxEntity != ForexPositionEntity.EMPTY)
                    result.add(fxEntity);
            }
            return result;
        } else {
            PriceSliceEntity priceSlice = actionContext.getPriceSliceEntity();
            // A null price slice, or one whose entity is EMPTY, falls through to the balance
            // entities.
            if (priceSlice != null && priceSlice.getForexPositionEntity() != ForexPositionEntity.EMPTY) {
                return Collections.singletonList(priceSlice.getForexPositionEntity());
            } else {
                List<BalanceEntity> balanceEntities = actionContext.getBalanceEntities();
                if (!balanceEntities.isEmpty()) {
                    List<ForexPositionEntity> result = new ArrayList<>(balanceEntities.size());
                    for (BalanceEntity entity : balanceEntities) {
                        ForexPositionEntity fxEntity = entity.getForexPositionEntity();
                        if (fxEntity != ForexPositionEntity.EMPTY)
                            result.add(fxEntity);
                    }
                    return result;
                } else {
                    return Collections.emptyList();
                }
            }
        }
    }

    //=================== order editing

    private static boolean isTradingAllowed(ContextDescriptor cd, FeaturePermission permission) {
        // All three conditions must hold; a null cd short-circuits before any property lookup.
        return cd != null &&
                CurrentAccountProperty.KEY.getAccountKey(cd).isDefined() &&
                UserPassportProperty.isAllowed(cd, permission);
    }

    public static boolean isETHTradingAllowed(ContextDescriptor cd) {
        // ETH needs the pre-session permission and is also refused for a TDA real account, even
        // when the permission is granted.
        return isTradingAllowed(cd, FeaturePermission.PRESESSION_TRADING) && !CurrentAccountProperty.KEY.isTDARealAccount(cd);
    }

    public static boolean isEXTOTradingAllowed(ContextDescriptor cd) {
        FeaturePermission permission = FeaturePermission.EXTO;
        // Green accounts are checked against their own EXTO permission instead of the general one.
        if (Utils.isCurrentAccountGreen(cd)) {
            permission = FeaturePermission.EXTO_FOR_GREEN_ACCOUNTS;
        }
        return isTradingAllowed(cd, permission);
    }

    public static boolean isETHInstrument(ContextDescriptor cd, String symbol) {
        if (symbol == null) return false;
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        if (instrument == null) return false;
        return instrument.isEthInstrument();
    }

    public static List<OrderTTL> getTTLsWithPermission(ContextDescriptor cd) {
        return getTTLsWithPermission(cd, null);
    }

    /**
     * Builds the base list, either from the helper or from the account and symbol, then strips the
     * TTLs that the current permissions or EXTO support rule out.
     */
    public static List<OrderTTL> getTTLsWithPermission(ContextDescriptor cd, OrderEditingHelper helper) {
        List<OrderTTL> result;

        if (helper != null) {
            result = helper.getOrderTTLs();
        } else {
            result = getTTLsWithoutOrder(cd);
        }

        // Copies the list so the removals below change only this result, not the list returned by
        // the helper or the base list.
        result = new ArrayList<OrderTTL>(result);

        if (!isETHTradingAllowed(cd)) {
            result.remove(OrderTTL.ETH);
        }

        // EXTO entries stay only when both the permission and the symbol support hold; failing
        // either check removes EXTO and GTC_EXTO together.
        if (!isEXTOTradingAllowed(cd) || !supportsExto(cd, helper)) {
            result.remove(OrderTTL.EXTO);
            result.remove(OrderTTL.GTC_EXTO);
        }

        return result;
    }

    private static boolean supportsExto(ContextDescriptor cd, OrderEditingHelper helper) {
        // With a helper, the helper decides EXTO support from the global parameters; without one,
        // the symbol in the context is checked.
        return helper == null ? supportsExto(cd) : helper.supportsEXTO(GlobalParametersProperty.getGlobalParameters(cd));
    }

    private static boolean supportsExto(ContextDescriptor cd) {
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        String symbol = SymbolProperty.KEY.getValue(cd);
        // Returns false when the global parameters or the symbol are absent, so EXTO is then
        // removed from the list.
        return gp != null && symbol != null && gp.getExtoSymbols().contains(symbol);
    }

    /**
     * Analogue of {@link com.fenvetro.tos.util.OrderEditingHelper#getOrderTTLs()}, for the case when
     * initial order is absent.
     *
     * @param cd context holding the current account and symbol
     * @return all possible TTLs
     */
    private static List<OrderTTL> getTTLsWithoutOrder(ContextDescriptor cd) {
        String symbol = SymbolProperty.KEY.getValue(cd);
        List<OrderTTL> result = new ArrayList<OrderTTL>();
        // Green accounts, evaluated under the ALWAYS_ORANGE strategy, take the NgOms lists. The
        // option test comes before the futures test, so a symbol matching both gets OPTION_TTLS.
        if (Utils.isCurrentAccountGreen(cd, TotalAccountHandlingStrategy.ALWAYS_ORANGE)) {
            if (SymbolUtil.isOptionSymbol(symbol)) {
                result.addAll(NgOmsOrderEditingModel.OPTION_TTLS);
            } else if (SymbolUtil.isFuturesSymbol(symbol)) {
                result.addAll(NgOmsOrderEditingModel.FUTURES_TTLS);
            } else {
                result.addAll(NgOmsOrderEditingModel.STOCK_TTLS);
            }
        } else if (SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isOptionSymbol(symbol)) {
            result.addAll(OrderTTL.TOS_NOT_STOCKS_VALUES);
        } else {
            result.addAll(OrderTTL.TOS_VALUES);
        }

        // Removes ETH unless the instrument is an ETH instrument, so a null symbol or an
        // unresolved instrument also drops it. For example, a non-green account with a stock
        // symbol that is not ETH yields TOS_VALUES without ETH.
        if (!isETHInstrument(cd, symbol)) {
            result.remove(OrderTTL.ETH);
        }
        return result;
    }
}
