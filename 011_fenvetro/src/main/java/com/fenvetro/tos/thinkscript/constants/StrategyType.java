/*
 * Defines the ThinkScript "OrderType" constants for strategies. Each constant pairs an integer id
 * with the OrderType it places, or with null where it places none. CONSTANTS lists the six
 * constants that carry a real order, and RESOLVER is the EnumUtils lookup for getting from an id
 * back to a constant.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.thinkscript.strategies.OrderType;
import com.fenvetro.util.EnumUtils;

import java.util.List;

public enum StrategyType implements ThinkScriptEnum<Integer>{

    /**
     * CONDITIONAL and UNDEFINED have negative ids and a null OrderType, so getType returns null
     * for them and callers must handle that.
     */
    CONDITIONAL(-1, null),
    UNDEFINED(-2, null),
    /**
     * Several constants share an order type: BUY_AUTO and BUY_TO_OPEN both give BUY, and
     * SELL_TO_CLOSE and SELL_TO_OPEN both give SELL.
     */
    BUY_AUTO(10, OrderType.BUY),
    SELL_TO_CLOSE(11, OrderType.SELL),
    SELL_AUTO(12, OrderType.SHORT),
    BUY_TO_CLOSE(13, OrderType.COVER),
    BUY_TO_OPEN(14, OrderType.BUY),
    SELL_TO_OPEN(15, OrderType.SELL);

    public static final String FAMILY = "OrderType";
    public static final String PREFIX = FAMILY + '.';
    private final int id;
    private final OrderType type;
    /**
     * CONSTANTS leaves out the two negative-id constants and groups the buys before the sells,
     * which is a different order from the declaration order.
     */
    public static final StrategyType[] CONSTANTS = {BUY_AUTO, BUY_TO_CLOSE,
            BUY_TO_OPEN, SELL_AUTO, SELL_TO_CLOSE, SELL_TO_OPEN};

    public static final EnumUtils<Integer, StrategyType> RESOLVER =
            new EnumUtils<Integer, StrategyType>(StrategyType.class);

    StrategyType(int id, OrderType type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        return PREFIX + name();
    }

    public OrderType getType() {
        return type;
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }
}
