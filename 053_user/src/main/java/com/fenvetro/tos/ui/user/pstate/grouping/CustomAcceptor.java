/*
 * Sorts positions into user-defined groups of one of three kinds: a list of underlying symbols,
 * one grouping order ID, or a spread shape found in the balances that share a non-zero grouping
 * order ID. accept decides whether a position belongs to the group at all. split then divides a
 * position into an accepted part and a remainder, each rebuilt from the original's balances. The
 * type fixed at construction picks the branch in every switch, and the mutable symbols, orderId
 * and spread fields are read on each call. getConfigurationName and encodeAcceptorConfiguration
 * turn the same fields into a saved configuration string.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;
import com.fenvetro.util.LongHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class CustomAcceptor extends PositionAcceptor {
    public enum Type {ORDER_ID, SPREAD, SYMBOLS}

    /**
     * Localized pattern for the group prefix; its fallback text takes the order ID through %d.
     */
    private static final String ORDER_PREFIX = LocalizerHook.getString_u("usermonitor.pstate.grouping.CustomAcceptor.OrderPrefix", "Order ID: %d");

    private final Type type;

    /**
     * Underlying symbols for SYMBOLS groups; addSymbols keeps it free of nulls and duplicates, and
     * the ORDER_ID and SPREAD encodings write it too.
     */
    final Collection<String> symbols;
    private long orderId;
    private Spread spread;

    public CustomAcceptor(Type type, String name) {
        super(name, "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE", null);
        this.type = type;
        symbols = new ArrayList<>();
        // Until setOrderId is called, an ORDER_ID group matches balances whose first grouping
        // order ID is 0.
        orderId = 0;
    }

    public void setSpread(Spread spread) {
        this.spread = spread;
        // spread must not be null here, since toString is called on it to form the display name.
        this.name = spread.toString();
    }

    public Spread getSpread() {
        return spread;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
        // With the fallback pattern, orderId 42 gives the prefix "Order ID: 42".
        this.prefix = String.format(ORDER_PREFIX, orderId);
    }

    public long getOrderId() {
        return orderId;
    }

    public void addSymbols(String... symbols) {
        for (String symbol : symbols) {
            // addSymbols("A", "A", null) adds only "A"; the contains check on the list makes each
            // add linear in the list size.
            if (symbol == null || this.symbols.contains(symbol))
                continue;
            this.symbols.add(symbol);
        }
    }

    boolean removeSymbol(String symbol) {
        // Returns true only if the symbol was present, and removes at most one copy.
        return this.symbols.remove(symbol);
    }

    @NonNls
    @Override
    public String getConfigurationName() {
        // SYMBOLS groups are keyed by their display name, ORDER_ID groups by order ID, for example
        // "ORDER_ID_42", and SPREAD groups by spread, for example "SPREAD_VERTICAL".
        switch (type) {
            case SYMBOLS:
                return getName();
            case ORDER_ID:
                return String.format("ORDER_ID_%d", orderId);
            case SPREAD:
                return String.format("SPREAD_%s", spread);
        }
        return super.getConfigurationName();
    }

    public boolean contains(String symbol) {
        return symbols.contains(symbol);
    }

    @Override
    protected CharSequence encodeConfiguration(ContextDescriptor cd) {
        switch (type) {
            case SYMBOLS:
            case ORDER_ID:
            case SPREAD:
                // All three kinds encode through encodeAcceptorConfiguration, with this context's
                // optional columns as the configuration field.
                return encodeAcceptorConfiguration(getOptionalColumns(cd));
        }
        return super.encodeConfiguration(cd);
    }

    @Override
    public CharSequence encodeAcceptorConfiguration(String configuration) {
        // The fields are cumulative: SYMBOLS writes name, configuration and symbols, ORDER_ID adds
        // the order ID, and SPREAD adds the spread as well, written as "null" when unset, so
        // changing their order or count changes the stored format.
        switch (type) {
            case SYMBOLS:
                return StringConfigurationHelper.escape(new String[]{getConfigurationName(), configuration,
                        StringConfigurationHelper.asString(symbols)});
            case ORDER_ID:
                return StringConfigurationHelper.escape(new String[]{getConfigurationName(), configuration,
                        StringConfigurationHelper.asString(symbols), String.valueOf(orderId)});
            case SPREAD:
                return StringConfigurationHelper.escape(new String[]{getConfigurationName(), configuration,
                        StringConfigurationHelper.asString(symbols), String.valueOf(orderId), String.valueOf(spread)});
        }
        return super.encodeAcceptorConfiguration(configuration);
    }

    @Override
    public boolean accept(ContextDescriptor cd, Position position) {
        switch (type) {
            case SYMBOLS: {
                // Exact match on the underlying symbol, so an empty symbol list accepts nothing.
                return symbols.contains(position.getUnderlyingSymbol());
            }
            case ORDER_ID: {
                List<Balance> balances = position.getOpenBalancesByOrderID();
                // One matching open balance is enough to accept the whole position; split later
                // separates the matching balances from the rest.
                for (Balance balance : balances) {
                    if (balance.getFirstGroupingOrderId() == orderId)
                        return true;
                }
                return false;
            }
            case SPREAD: {
                // Without a spread no balance group can match, so every position is rejected.
                if (spread == null) {
                    return false;
                }
                LongHashMap<List<Balance>> tmp = groupBalancesByOrderID(position);

                // Each non-zero order ID group is tested as one candidate spread, and the first
                // group whose legs match accepts the position.
                for (Long i : tmp.keySet()) {
                    // The group with order ID 0 is skipped
                    if (i == 0) {
                        continue;
                    }

                    List<Balance> b_list = tmp.get(i);
                    List<OrderLeg> legs = new ArrayList<>();
                    for (Balance balance : b_list) {
                        legs.add(new OrderLeg(balance.getInstrument(), balance.getBalance()));
                    }
                    // Sorting gives the legs a fixed order before SpreadUtil classifies them,
                    // whatever order the balances came in.
                    Collections.sort(legs, CompositeLeg.LEG_COMPARATOR);

                    if (spread == SpreadUtil.getSpread(legs)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Buckets open balances by their first grouping order ID and skips null entries; each bucket
     * keeps the input order, so IDs 7, 0, 7 give {7: [first, third], 0: [second]}.
     */
    private static LongHashMap<List<Balance>> groupBalancesByOrderID(Position position) {
        List<Balance> list = position.getOpenBalancesByOrderID();

        LongHashMap<java.util.List<Balance>> result = new LongHashMap<>();

        for (Balance balance : list) {
            if (balance != null) {
                long id = balance.getFirstGroupingOrderId();
                java.util.List<Balance> l = result.get(id);
                if (l == null) {
                    result.put(id, l = new ArrayList<>());
                }
                l.add(balance);
            }
        }
        return result;
    }

    @Override
    public Position[] split(ContextDescriptor cd, Account account, Position position) {
        // Product positions use splitProductPosition unless this is a SPREAD group for a futures
        // spread that one of the position's order groups forms, in which case they are split by
        // spread.
        if (position instanceof ProductPosition) {
            if (type == Type.SPREAD && isFuturesSpreadExist(position)) {
                return splitSpread(position);
            }
            return splitProductPosition(cd, account, (ProductPosition) position);
        } else switch (type) {
            case ORDER_ID: {
                // Matching balances are removed from this list through the iterator, so what is
                // left afterwards is the remainder.
                List<Balance> remainderBalances = position.getOpenBalancesByOrderID();
                List<Balance> acceptedBalances = new ArrayList<>();

                Iterator<Balance> iter = remainderBalances.iterator();
                while (iter.hasNext()) {
                    Balance balance = iter.next();
                    // A balance matches when its first adjustment is non-null and carries orderId
                    // as grouping order ID; balances without adjustments stay in the remainder.
                    if (balance != null && !balance.getAdjustments().isEmpty() &&
                            balance.getAdjustment(0) != null &&
                            balance.getAdjustment(0).getGroupingOrderId() == orderId) {
                        acceptedBalances.add(balance);
                        iter.remove();
                    }
                }
                // Both parts are new positions on the original underlying instrument; the accepted
                // part is always first in the array, even when it receives no balances.
                Position acceptedPosition = new Position(position.getUnderlying().getInstrument());
                Position remainingPosition = new Position(position.getUnderlying().getInstrument());
                fillPositions(acceptedPosition, acceptedBalances, remainingPosition, remainderBalances);
                inheritState(position, acceptedPosition, remainingPosition);
                return new Position[]{acceptedPosition, remainingPosition};
            }
            case SPREAD: {
                // Non-product positions of a SPREAD group always split by spread; SYMBOLS groups
                // fall through to the inherited split.
                return splitSpread(position);
            }
            default:
                return super.split(cd, account, position);
        }
    }

    /**
     * Each order group goes whole to one side and is never divided, and the order ID 0 group
     * always goes to the remainder; for example, groups 0:[A], 5:[B, C] forming the spread and
     * 9:[D] give accepted [B, C] and remainder [A, D].
     */
    private Position[] splitSpread(Position position) {
        List<Balance> acceptedBalances = new ArrayList<>();
        List<Balance> remainderBalances = new ArrayList<>();
        LongHashMap<List<Balance>> map = groupBalancesByOrderID(position);
        for (Long i : map.keySet()) {
            List<Balance> b_list = map.get(i);
            if (i == 0) {
                remainderBalances.addAll(b_list);
            } else {

                List<OrderLeg> legs = new ArrayList<>();
                for (Balance balance : b_list) {
                    legs.add(new OrderLeg(balance.getInstrument(), balance.getBalance()));
                }

                Collections.sort(legs, CompositeLeg.LEG_COMPARATOR);

                if (spread == SpreadUtil.getSpread(legs)) {
                    acceptedBalances.addAll(b_list);
                } else {
                    remainderBalances.addAll(b_list);
                }
            }
        }
        Position acceptedPosition = new Position(position.getUnderlying().getInstrument());
        Position remainingPosition = new Position(position.getUnderlying().getInstrument());
        fillPositions(acceptedPosition, acceptedBalances, remainingPosition, remainderBalances);
        inheritState(position, acceptedPosition, remainingPosition);
        return new Position[]{acceptedPosition, remainingPosition};
    }

    private boolean isFuturesSpreadExist(Position position) {
        // Only futures spreads qualify, and the group matching mirrors the SPREAD branch of
        // accept.
        if (spread.isFutures()) {
            LongHashMap<List<Balance>> map = groupBalancesByOrderID(position);
            for (Long i : map.keySet()) {
                List<Balance> b_list = map.get(i);
                // The group with order ID 0 is skipped
                if (i == 0) {
                    continue;
                }

                List<OrderLeg> legs = new ArrayList<>();
                for (Balance balance : b_list) {
                    legs.add(new OrderLeg(balance.getInstrument(), balance.getBalance()));
                }

                Collections.sort(legs, CompositeLeg.LEG_COMPARATOR);

                if (spread == SpreadUtil.getSpread(legs)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public boolean isVisibleWhenEmpty() {
        // Empty SPREAD groups are hidden, while symbol and order ID groups stay visible with no
        // positions.
        return type != Type.SPREAD;
    }

    public boolean canHasEmptyName() {
        // Only SYMBOLS groups need a name, which getConfigurationName also uses as their key.
        return type != Type.SYMBOLS;
    }

    private static void fillPositions(Position acceptedPosition,
                                      List<Balance> acceptedBalances,
                                      Position remainingPosition,
                                      List<Balance> remainderBalances) {
        // Balances for the same instrument are merged into a single balance of the target position.

        if (!acceptedBalances.isEmpty()) {
            for (Balance complexBalance : acceptedBalances) {
                acceptedPosition.putBalance(mergeComplexBalance(acceptedPosition, complexBalance));
            }
        }
        if (!remainderBalances.isEmpty()) {
            for (Balance complexBalance : remainderBalances) {
                remainingPosition.putBalance(mergeComplexBalance(remainingPosition, complexBalance));
            }
        }
    }

    /**
     * The builder gets the balance already held for the instrument, if any, and then
     * complexBalance; for a second balance of instrument X, the first merged balance and the new
     * one are combined.
     */
    private static Balance mergeComplexBalance(Position position, Balance complexBalance) {
        Balance existing = position.findBalance(complexBalance.getInstrument());
        return new Balance.Builder()
                .addAll(existing == null ? Collections.emptyList() : Collections.singletonList(existing))
                .add(complexBalance)
                .build();
    }
}
