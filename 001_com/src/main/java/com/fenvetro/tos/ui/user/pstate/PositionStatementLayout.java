/*
 * Lists the two main position statement layouts, each with a display id and a comma-separated list
 * of column codes. The current layout is read from a user property and looked up by id, with
 * GREEKS passed as the fallback.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public enum PositionStatementLayout implements KeyId<String> {
    /**
     * The codes are joined by commas with no spaces, and getColumns returns that string.
     */
    GREEKS("Delta, Gamma, Theta, Vega", GreeksEntityColumn.Code.DELTA.name + "," +
            GreeksEntityColumn.Code.GAMMA.name + "," +
            GreeksEntityColumn.Code.THETA.name + "," +
            GreeksEntityColumn.Code.VEGA.name
    ),
    OTHER("Net shares, Stock price, Net Change, %Change",
            PositionHeaderEntityColumn.Code.NET_SHARES.name + "," +
                    PositionHeaderEntityColumn.Code.STOCK_PRICE.name + "," +
                    PositionHeaderEntityColumn.Code.NET_CHANGE.name + "," +
                    PositionHeaderEntityColumn.Code.PERCENT_CHANGE.name
    );

    PositionStatementLayout(String id, String columns) {
        this.id = id;
        this.columns = columns;
    }

    public String getColumns() {
        return columns;
    }

    /**
     * GREEKS is passed to KeyId.find as the default for an id that matches no constant.
     */
    public static PositionStatementLayout find(String id) {
        return KeyId.find(values(), id, GREEKS);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * toString returns the id, so the constant appears under its readable name.
     */
    @Override
    public String toString() {
        return getId();
    }

    private final String columns;
    private final String id;

    /**
     * Reads the stored layout id for this context and resolves it with find.
     */
    public static PositionStatementLayout getCurrent(ContextDescriptor cd) {
        return find(UserProperties.get(cd, UserProperty.POSITION_MAIN_LAYOUT));
    }
}
