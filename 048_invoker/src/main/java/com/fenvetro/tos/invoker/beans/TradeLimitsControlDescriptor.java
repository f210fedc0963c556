/*
 * Creates the TradeLimitsControlService descriptor and registers five methods that read or update
 * a trade limit and manage its subscribers. All but one of them take a TradeLimitType.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.enums.TradeLimitType;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.orders.TradeLimitsControlService;
import com.fenvetro.tos.orders.limits.TradeLimitData;

public class TradeLimitsControlDescriptor extends BeanDescriptor {
    public static final TradeLimitsControlDescriptor INSTANCE = new TradeLimitsControlDescriptor();

    public static final BeanMethod GET_TRADE_LIMIT = INSTANCE.addMethod("getTradeLimit", new Class[]{TradeLimitType.class});
    public static final BeanMethod UPDATE_TRADE_LIMIT = INSTANCE.addMethod("updateTradeLimit", new Class[]{TradeLimitData.class});
    public static final BeanMethod ADD_TRADE_LIMIT_SUBSCRIBER = INSTANCE.addMethod("addTradeLimitSubscriber", new Class[]{TradeLimitType.class, UserRecord.class});
    /**
     * Shares its parameter list with ADD_TRADE_LIMIT_SUBSCRIBER, so only the method name separates
     * the two registrations.
     */
    public static final BeanMethod DELETE_TRADE_LIMIT_SUBSCRIBER = INSTANCE.addMethod("deleteTradeLimitSubscriber", new Class[]{TradeLimitType.class, UserRecord.class});
    /**
     * The registered name is getTradeLimitSubsProfiles, not one derived from the constant's name.
     */
    public static final BeanMethod GET_TRADE_LIMIT_SUBSCRIBERS = INSTANCE.addMethod("getTradeLimitSubsProfiles", new Class[]{TradeLimitType.class});

    private TradeLimitsControlDescriptor() {
        super(25, TradeLimitsControlService.class.getName(), TradeLimitsControlService.class);
    }
}
