/*
 * Lists the ways a position's balances can be grouped, each tied to a PositionGroupingKey that
 * supplies its id and display name. As a PositionBalancesFilter, each constant chooses which
 * balance list of a Position to show. getCurrent maps the user's stored POSITION_GROUPING property
 * back to a constant.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.props.PositionGroupingKey;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.List;

public enum PositionGrouping implements GuiNameProvider, KeyId<String>, PositionBalancesFilter {
    INSTRUMENT(PositionGroupingKey.INSTRUMENT),
    TRADE_TIME(PositionGroupingKey.TRADE_TIME),
    ORDER_ID(PositionGroupingKey.ORDER);

    private final PositionGroupingKey key;

    PositionGrouping(PositionGroupingKey key) {
        this.key = key;
    }

    @Override
    public List<Balance> getBalances(ContextDescriptor cd, Position position) {
        // TRADE_TIME and ORDER_ID return the open balances split by trade time or by order id;
        // INSTRUMENT falls through to all balances.
        if (this == TRADE_TIME) {
            return position.getOpenBalancesByTradeTime();
        }
        if (this == ORDER_ID) {
            return position.getOpenBalancesByOrderID();
        }
        return position.getAllBalances();
    }

    public static PositionGrouping getCurrent(ContextDescriptor cd) {
        String currentPositionGrouping = UserProperties.get(cd, UserProperty.POSITION_GROUPING);
        // Matches the stored value against each id in turn; an unknown or null value falls back to
        // INSTRUMENT.
        for (PositionGrouping positionGrouping : values()) {
            if (positionGrouping.getId().equals(currentPositionGrouping)) {
                return positionGrouping;
            }
        }
        return INSTRUMENT;
    }

    @Override
    public String getGuiName() {
        return key.getGuiName();
    }

    @Override
    public String getId() {
        return key.getKey();
    }

    /**
     * Returns the key id, so string conversion yields the stored property value rather than the
     * constant name.
     */
    @Override
    public String toString() {
        return getId();
    }
}
