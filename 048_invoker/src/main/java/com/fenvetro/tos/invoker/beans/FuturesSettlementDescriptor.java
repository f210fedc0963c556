/*
 * Describes the four expiry calls of the futures settlement service, plain and NgOms, for futures
 * and for futures options. They are added through a varargs add helper that forwards to
 * INSTANCE.addMethod.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.FuturesSettlementService;
import com.fenvetro.tos.data.ExpireFuturesOptionsRequest;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Date;

/**
 * Futures settlement
 */
public class FuturesSettlementDescriptor extends BeanDescriptor {
    /**
     * Declared before the constants because add reads INSTANCE, which stays null until this
     * initialiser runs.
     */
    public static final FuturesSettlementDescriptor INSTANCE = new FuturesSettlementDescriptor();
    public static final BeanMethod EXPIRE_NGOMS_FUTURES = add("expireNgOmsFutures", String.class, double.class);
    public static final BeanMethod EXPIRE_NGOMS_FUTURES_OPTIONS = add("expireNgOmsFuturesOptions",
            ExpireFuturesOptionsRequest.class);
    /**
     * Parameter types are String, double, String and java.util.Date in that order; the NgOms
     * variant takes only the first two.
     */
    public static final BeanMethod EXPIRE_FUTURES = add("expireFutures", String.class, double.class, String.class,
            Date.class);
    public static final BeanMethod EXPIRE_FUTURES_OPTIONS = add("expireFuturesOptions",
            ExpireFuturesOptionsRequest.class);

    private FuturesSettlementDescriptor() {
        super(59, FuturesSettlementService.class);
    }

    /**
     * Varargs: add("x") with no types yields an empty array, the same as new Class[0].
     */
    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }
}
