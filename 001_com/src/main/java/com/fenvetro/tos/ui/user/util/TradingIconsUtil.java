/*
 * Derives icon data from working orders. Order legs are grouped by instrument, and each group's
 * positive and negative quantities are summed into one IconData. For a positions subgroup, the
 * working orders are first gathered from the subgroup's account, or from each matching account of
 * a composite subgroup. getOrderSideIcon then reads that map for a list of balances and picks an
 * icon based on whether any positive or negative quantity appears.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.IconData;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class TradingIconsUtil {

    private TradingIconsUtil() {
    }

    @NonNls
    private static final Logging log = Logging.getLogging(TradingIconsUtil.class);

    public static Map<Instrument, IconData> createIconDataForWorkingOrders(Collection<OrderData> workingOrders) {
        // Instrument is the map key, so legs from different orders that carry an equal Instrument,
        // by its equals and hashCode, end up in one list.
        Map<Instrument, List<OrderLeg>> instrumentData = new HashMap<Instrument, List<OrderLeg>>();
        for (OrderData order: workingOrders) {
            for (OrderLeg leg: order.getLegs()) {
                List<OrderLeg> legs = instrumentData.get(leg.getInstrument());
                if (legs == null) {
                    instrumentData.put(leg.getInstrument(), legs = new ArrayList<OrderLeg>());
                }
                legs.add(leg);
            }
        }
        Map<Instrument, IconData> result = new HashMap<Instrument, IconData>();
        for (Map.Entry<Instrument, List<OrderLeg>> entry: instrumentData.entrySet()) {
            double posQty = 0;
            double negQty = 0;
            // For example, legs of +100, -50 and +20 on one instrument give posQty 120 and negQty
            // -50. A zero-quantity leg falls into the else branch but adds nothing.
            for (OrderLeg leg: entry.getValue()) {
                if (leg.getQuantity() > 0) {
                    posQty += leg.getQuantity();
                } else {
                    negQty += leg.getQuantity();
                }
            }
            result.put(entry.getKey(), new IconData(posQty, negQty, true));
        }
        return result;
    }

    public static Icon getOrderSideIcon(List<Balance> balances, Map<Instrument, IconData> instrumentIconDataMap) {
        boolean hasPositiveQuantity = false;
        boolean hasNegativeQuantity = false;

        // Hidden balances are skipped. Balances whose instrument has no entry in the map
        // contribute nothing.
        for (Balance b: balances) {
            if (b.isHidden()){
                continue;
            }
            IconData iconData = instrumentIconDataMap.get(b.getInstrument());
            if (iconData != null) {
                hasPositiveQuantity |= iconData.hasPosQty();
                hasNegativeQuantity |= iconData.hasNegQty();
            }
        }
        // A null result means no icon: none of the visible balances matched an instrument with a
        // positive or negative quantity.
        if (!hasPositiveQuantity && !hasNegativeQuantity) {
            return null;
        }

        return OrderSideIcon.getIcon(hasPositiveQuantity, hasNegativeQuantity);
    }

    public static Map<Instrument, IconData> createIconDataForSubgroup(ContextDescriptor cd, int accountId, PositionsSubgroup subgroup) {
        log.debug("createIconDataForSubgroup without remargin: accountId=" + accountId + "; subgroup='" + subgroup.getName() + "'");
        List<OrderData> workingOrders = extractSubgroupWorkingOrders(cd, accountId, subgroup);
        // An empty order list returns the immutable shared empty map instead of building a new
        // one.
        if (workingOrders.isEmpty()) {
            return Collections.emptyMap();
        } else {
            return createIconDataForWorkingOrders(workingOrders);
        }
    }

    public static List<OrderData> extractSubgroupWorkingOrders(ContextDescriptor cd, int accountId, PositionsSubgroup subgroup) {
        List<OrderData> workingOrders = new ArrayList<OrderData>();
        // For a composite subgroup, only real subgroups with the matching accountId are used. Each
        // of them resolves its own account, their working orders are concatenated, and null
        // accounts are skipped.
        if (subgroup.isComposite()) {
            for (PositionsSubgroup sg: subgroup.getRealSubgroups()) {
                if (sg.getAccountId() == accountId) {
                    Account account = PositionsGroupsAgent.getAccountOfSubgroup(cd,sg);
                    if (account != null) {
                        workingOrders.addAll(account.getOrderBook().getWorkingOrders());
                    }
                }
            }
        } else {
            Account account = getAccountForNoncompositeGroup(cd, accountId, subgroup);
            if (account != null) {
                workingOrders.addAll(account.getOrderBook().getWorkingOrders());
            }
        }
        return workingOrders;
    }

    private static Account getAccountForNoncompositeGroup(ContextDescriptor cd, int accountId, PositionsSubgroup subgroup) {
        // A defined subgroup is resolved to its account through the groups agent; otherwise the
        // account is looked up by accountId alone.
        return PositionsSubgroup.isDefined(subgroup) ?
            PositionsGroupsAgent.getAccountOfSubgroup(cd, subgroup) :
            AccountAgent.getAccount(cd, accountId);
    }
}
