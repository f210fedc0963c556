/*
 * Caches, per account, icon data for positions, working orders and position subgroups, plus the
 * set of instruments with autotrade activity, and turns those caches into Swing icons for callers.
 * A hard account reset rebuilds that account's position data, subgroup data and autotrade set
 * right away. Order and subgroup notifications only mark account ids in three dirty collections
 * and tell agents. The order icons, subgroup icons and autotrade sets for an account are rebuilt
 * only when a getter for that account next runs. All caches are plain hash maps filled and read
 * through these listener and getter methods.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsSubroupsListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.util.PositionSideIcon;
import com.fenvetro.tos.ui.user.util.TradingIconsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Provide methods to retrieve info about working orders and autotrade presence
 */
public class TradingIconsCentral extends BaseCentral<TradingIconsAgent>
    implements AutotradeInstrumentsProvider, AccountListener, OrderChangeListener, PositionsSubroupsListener
{
    @NonNls
    public static final Logging log = Logging.getLogging(TradingIconsCentral.class);
    public static final PropertyKey<TradingIconsCentral> KEY = new PropertyKey<>(TradingIconsCentral.class, false);
    /**
     * Used by rebuildAutotradeInstruments to fetch an account by id; the order and positions-group
     * agents created in the constructor are kept in no field.
     */
    private final AccountAgent accountAgent;

    /**
     * Returns the instance stored under KEY for the given context.
     */
    public static TradingIconsCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * Account id to instrument to summed long and short quantity plus hidden flag; filled only by
     * accountChanged on a hard reset and never refreshed by a getter.
     */
    private final Map<Integer, Map<Instrument, IconData>> positionIcons = new HashMap<>();
    /**
     * Account id to icon data built from predicted working orders; rebuilt by updateOrderIcons
     * only when the id is in changedAccountIdsOrderIcons.
     */
    private final Map<Integer, Map<Instrument, IconData>> orderIcons = new HashMap<>();
    /**
     * Account id to instruments that have an open autotrade adjustment on a visible balance or
     * appear in an autotrade predicted order.
     */
    private final Map<Integer, Set<Instrument>> autotradeInstruments = new HashMap<>();
    /**
     * Icon data per simple subgroup, filled by updateGroupOrderItems and merged for composite
     * subgroups in getIconData.
     */
    private final Map<PositionsSubgroupKey, Map<Instrument, IconData>> subgroupOrderIcons = new HashMap<>();
    /**
     * Account ids whose subgroup entries in subgroupOrderIcons must be rebuilt before the next
     * read; consumed by updatePositionIconsIfNeeded.
     */
    private final Collection<Integer> changedAccountIdsPositionIcons = new HashSet<>();
    private final Collection<Integer> changedAccountIdsOrderIcons = new HashSet<>();
    private final Collection<Integer> changedAccountIdsInstruments = new HashSet<>();

    /**
     * This object registers itself as the listener of all three agents, so account, order and
     * subgroup events all arrive here.
     */
    public TradingIconsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        accountAgent = new AccountAgent(cd);
        accountAgent.setListener(this);
        final OrderAgent orderAgent = new OrderAgent(cd);
        orderAgent.setUpdateListener(this);
        // PositionsGroupsAgent is the source of positions subgroups changes
        final PositionsGroupsAgent positionsGroupsAgent = new PositionsGroupsAgent(cd);
        positionsGroupsAgent.setListener(this);
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Soft updates are ignored, so positionIcons reflects the account as of its last hard
        // reset.
        if (!hardReset)
            return;

        // The subgroup data and autotrade set are rebuilt right here, so the pending dirty marks
        // are removed first to avoid a second rebuild on the next read.
        changedAccountIdsPositionIcons.remove(account.getAccountId());
        updateGroupOrderItems(account.getAccountKey());

        changedAccountIdsInstruments.remove(account.getAccountId());
        rebuildAutotradeInstruments(account.getAccountId());

        // An existing map is cleared instead of replaced, so instruments no longer held drop out.
        Map<Instrument, IconData> map = positionIcons.get(account.getAccountId());
        if (map == null)
            positionIcons.put(account.getAccountId(), map = new HashMap<>());
        else
            map.clear();

        // Balances are grouped by instrument because one instrument can appear in several
        // positions.
        Map<Instrument, List<Balance>> instrumentData = new HashMap<>();
        for (Position position : account.getTotalAllPositions()) {
            for (Balance balance : position.getAllBalances()) {
                List<Balance> balances = instrumentData.get(balance.getInstrument());
                if (balances == null)
                    instrumentData.put(balance.getInstrument(), balances = new ArrayList<>());
                balances.add(balance);
            }
        }

        // Example: balances +5, -2 and +3 for one instrument give posQty 8 and negQty -2; a zero
        // balance falls into negQty and adds nothing. hidden stays true only if every balance is
        // hidden.
        for (Map.Entry<Instrument, List<Balance>> entry : instrumentData.entrySet()) {
            double posQty = 0;
            double negQty = 0;
            boolean hidden = true;
            for (Balance balance : entry.getValue()) {
                if (balance.getBalance() > 0)
                    posQty += balance.getBalance();
                else
                    negQty += balance.getBalance();
                hidden &= balance.isHidden();
            }
            map.put(entry.getKey(), new IconData(posQty, negQty, hidden));
        }
        // Agents are told only about this account, with type POSITION.
        fireUpdate(Collections.singleton(account.getAccountId()), TradingIconsAgent.Type.POSITION);
    }

    private void fireUpdate(Collection<Integer> accountIds, TradingIconsAgent.Type type) {
        for (TradingIconsAgent agent : agents) {
            agent.processAccounts(accountIds, type);
        }
    }

    @Override
    public void positionsSubgroupsChanged(Collection<Integer> accountIds) {
        ordersChanged(accountIds);
    }

    @Override
    public void ordersChanged(Collection<Integer> accountIds) {
        // Nothing is rebuilt here; ids are marked and the work happens on the next getter call per
        // account. Repeated ids collapse because the collections are hash sets.
        changedAccountIdsOrderIcons.addAll(accountIds);
        changedAccountIdsPositionIcons.addAll(accountIds);
        changedAccountIdsInstruments.addAll(accountIds);
        fireUpdate(accountIds, TradingIconsAgent.Type.WORKING_ORDERS);
    }

    /**
     * The mark is removed before rebuilding, so each change costs one rebuild however many getters
     * follow.
     */
    private void updateOrderIconsIfNeeded(int accountId) {
        if (changedAccountIdsOrderIcons.contains(accountId)) {
            changedAccountIdsOrderIcons.remove(accountId);
            updateOrderIcons(accountId);
        }
    }

    private void updatePositionIconsIfNeeded(AccountKey accountKey) {
        if (changedAccountIdsPositionIcons.contains(accountKey.getAccountId())) {
            changedAccountIdsPositionIcons.remove(accountKey.getAccountId());
            updateGroupOrderItems(accountKey);
        }
    }

    private void updateOrderInstrumentsIfNeeded(int accountId) {
        if (changedAccountIdsInstruments.contains(accountId)) {
            changedAccountIdsInstruments.remove(accountId);
            rebuildAutotradeInstruments(accountId);
        }
    }

    /**
     * If the account agent has no account for the id, the old set is kept unchanged; the caller
     * has already removed the dirty mark, so this is not retried until the id is marked again.
     */
    private void rebuildAutotradeInstruments(int accountId) {
        Account account = accountAgent.getAccount(accountId);
        if (account == null)
            return; // account is not available

        Set<Instrument> set = autotradeInstruments.get(accountId);
        if (set == null)
            autotradeInstruments.put(accountId, set = new HashSet<>());

        set.clear();

        // An instrument counts once any visible balance has an autotrade open adjustment; the
        // break stops scanning that balance's remaining adjustments.
        for (Position position : account.getTotalAllPositions()) {
            for (Balance balance : position.getAllBalances()) {
                if (balance.isHidden())
                    continue;

                for (BalanceAdjustment adjustment : balance.getOpenAdjustments()) {
                    if (adjustment.isAutotrade()) {
                        set.add(balance.getInstrument());
                        break;
                    }
                }
            }
        }

        // Every leg instrument of a predicted order flagged autotrade is added as well, even with
        // no balance yet.
        Map<?, OrderData> predictedOrders = OrderAgent.getPredictedOrders(cd, accountId);

        for (OrderData order : predictedOrders.values()) {
            if (order.isAutotrade())
                for (OrderLeg leg : order.getLegs())
                    set.add(leg.getInstrument());
        }
    }

    /**
     * The map is reused and cleared, then refilled entirely from the account's predicted orders.
     */
    private void updateOrderIcons(int accountId) {
        Map<Instrument, IconData> map = orderIcons.get(accountId);
        if (map == null)
            orderIcons.put(accountId, map = new HashMap<>());
        else
            map.clear();

        Collection<OrderData> workingOrders = OrderAgent.getPredictedOrders(cd, accountId).values();
        map.putAll(TradingIconsUtil.createIconDataForWorkingOrders(workingOrders));
    }

    /**
     * Each subgroup returned for the account gets a fresh map; subgroups not returned this time
     * keep their old entries in subgroupOrderIcons.
     */
    private void updateGroupOrderItems(AccountKey account) {
        List<PositionsSubgroup> subgroups = PositionsGroupsAgent.getPositionsSubgroups(cd, account);
        for (PositionsSubgroup subgroup : subgroups) {
            PositionsSubgroupKey accountGroupKey = new PositionsSubgroupKey(subgroup);
            Map<Instrument, IconData> map = subgroupOrderIcons.get(accountGroupKey);
            if (map == null)
                subgroupOrderIcons.put(accountGroupKey, map = new HashMap<>());
            else
                map.clear();
            map.putAll(TradingIconsUtil.createIconDataForSubgroup(cd, account.getAccountId(), subgroup));
        }
    }

    /**
     * A null instrument, a missing map or a missing entry all give IconData.NONE, so callers never
     * receive null.
     */
    private static IconData getIconData(Instrument instrument, Map<Instrument, IconData> map) {
        if (instrument == null)
            return IconData.NONE;

        if (map == null)
            return IconData.NONE;

        IconData iconData = map.get(instrument);

        return iconData == null ? IconData.NONE : iconData;
    }

    public Icon getPositionSideIcon(ContextDescriptor cd, Instrument instrument) {
        return getPositionIconData(cd, instrument).getNullPositionIcon();
    }

    /**
     * The account comes from the context's current-account property, not from an argument.
     */
    public IconData getPositionIconData(ContextDescriptor cd, Instrument instrument) {
        int id = CurrentAccountProperty.KEY.getAccountId(cd);
        return getIconData(instrument, positionIcons.get(id));
    }

    /**
     * Refreshes the account's set first if it is dirty; a null instrument or an account with no
     * set gives false.
     */
    public boolean isAutotradeInstrument(Instrument instrument,int accId) {
        updateOrderInstrumentsIfNeeded(accId);
        Set<Instrument> forAccount = autotradeInstruments.get(accId);
        return instrument != null && forAccount != null && forAccount.contains(instrument);
    }

    /**
     * Example: if the orders trade A and B, with A having data whose hasPosQty is true and B data
     * whose hasNegQty is true, the buy-sell icon returns as soon as both are seen; only the first
     * gives the buy icon, only the second the sell icon. No position data for the account, no
     * instruments or no matching flags give null.
     */
    public Icon getPositionsSideIcon(ContextDescriptor cd, AccountSummary summary, List<OrderData> orders) {
        Map<Instrument, IconData> map = positionIcons.get(summary.getAccountId());
        if (map == null)
            return null;
        boolean hasPositiveQty = false;
        boolean hasNegativeQty = false;
        Set<Instrument> instruments = ordersToInstruments(orders);
        if (instruments.isEmpty())
            return null;

        for (Instrument instrument : instruments) {
            IconData data = map.get(instrument);
            if (data != null) {
                hasPositiveQty |= data.hasPosQty();
                hasNegativeQty |= data.hasNegQty();
                if (hasPositiveQty && hasNegativeQty)
                    return PositionSideIcon.BUY_SELL_ICON.createIcon();
            }
        }

        return hasPositiveQty ? PositionSideIcon.BUY_ICON.createIcon() : hasNegativeQty ? PositionSideIcon.SELL_ICON.createIcon() : null;
    }

    /**
     * A TreeSet sorts and de-duplicates leg instruments, which requires them to be mutually
     * comparable.
     */
    public static Set<Instrument> ordersToInstruments(List<OrderData> orders) {
        Set<Instrument> set = new TreeSet<>();
        for (OrderData order : orders) {
            for (OrderLeg leg : order.getLegs()) {
                set.add(leg.getInstrument());
            }
        }
        return set;
    }

    /**
     * A missing map becomes an empty map, so the util call always receives one.
     */
    public Icon getOrderSideIcon(AccountKey accountKey, PositionsSubgroup subgroup, List<Balance> balances) {
        Map<Instrument, IconData> iconDataMap = getIconData(accountKey, subgroup);

        if (iconDataMap == null)
            iconDataMap = Collections.emptyMap();

        return TradingIconsUtil.getOrderSideIcon(balances, iconDataMap);
    }

    public Icon getOrderSideIcon(Position position) {
        List<Balance> balances = position.getAllBalances();
        int accId = position.getAccountKey().getAccountId();
        return getOrderSideIcon(balances, accId);
    }

    public Icon getAutotradeIcon(Position position) {
        List<Balance> balances = position.getAllBalances();
        int accId = position.getAccountKey().getAccountId();
        return getAutotradeIcon(accId, balances);
    }

    /**
     * Unlike the subgroup variant, this returns null when the account has no order data.
     */
    public Icon getOrderSideIcon(List<Balance> balances, int accountId) {
        updateOrderIconsIfNeeded(accountId);
        Map<Instrument, IconData> instrumentIconDataMap = orderIcons.get(accountId);
        if (instrumentIconDataMap == null)
            return null;
        return TradingIconsUtil.getOrderSideIcon(balances, instrumentIconDataMap);
    }

    /**
     * The first visible balance whose instrument is autotrade for the account yields the autotrade
     * icon; if none qualifies, null.
     */
    public Icon getAutotradeIcon(int accId, List<Balance> balances) {
        for (Balance balance : balances) {
            if (balance.isHidden() || !isAutotradeInstrument(balance.getInstrument(), accId))
                continue;
            return TosIconFactory.getAutotradeIcon();
        }
        return null;
    }

    public Icon getOrderSideIcon(ContextDescriptor cd, Instrument instrument) {
        return getOrderIconData(cd, instrument).getNullOrderIcon();
    }

    /**
     * Uses the context's current account and refreshes its order icons if they are dirty.
     */
    public IconData getOrderIconData(ContextDescriptor cd, Instrument instrument) {
        int id = CurrentAccountProperty.KEY.getAccountId(cd);
        updateOrderIconsIfNeeded(id);
        return getIconData(instrument, orderIcons.get(id));
    }

    /**
     * Undefined subgroups and composite subgroups with any real subgroup lacking an account fall
     * back to the plain per-account order icons.
     */
    public Icon getSubgroupOrderSideIcon(PositionsSubgroup subgroup, Position position) {
        if (!checkSubgroupAcceptable(subgroup))
            return getOrderSideIcon(position);
        List<Balance> balances = position.getAllBalances();
        AccountKey accountKey = position.getAccountKey();
        return getOrderSideIcon(accountKey, subgroup, balances);
    }

    private static boolean checkSubgroupAcceptable(PositionsSubgroup subgroup) {
        if (!PositionsSubgroup.isDefined(subgroup))
            return false;

        if (!subgroup.isComposite())
            return true;

        // Note: a composite subgroup is acceptable only if
        // all of its real subgroups have an account.
        return checkAllAccountsDefined((CompositePositionsSubgroup)subgroup);
    }

    private static boolean checkAllAccountsDefined(CompositePositionsSubgroup subgroup) {
        for (PositionsSubgroup realSubgroup : subgroup.getRealSubgroups()) {
            // An account id of 0 is treated as a subgroup with no account.
            if (realSubgroup.getAccountId() == 0)
                return false;
        }
        return true;
    }

    @Nullable
    private Map<Instrument, IconData> getIconData(AccountKey accountKey, PositionsSubgroup subgroup) {
        updateOrderIconsIfNeeded(accountKey.getAccountId());
        updatePositionIconsIfNeeded(accountKey);

        if (!PositionsSubgroup.isDefined(subgroup))
            return orderIcons.get(accountKey.getAccountId());

        if (!subgroup.isComposite())
            return subgroupOrderIcons.get(new PositionsSubgroupKey(subgroup));

        // else for composite subgroups
        return subgroup.getRealSubgroups().stream()
            // only the subgroups of this account are processed
            .filter(s -> s.getAccountId() == accountKey.getAccountId())
            .map(s -> subgroupOrderIcons.get(new PositionsSubgroupKey(s)))
            .filter(Objects::nonNull)
            .collect(HashMap::new, Map::putAll, Map::putAll);
    }
}
