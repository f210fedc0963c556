/*
 * Describes the futures instruments service for the invoker. It has get and update calls for
 * futures spreads per product, each in a plain and an NgOms variant, and every one takes a String
 * first.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.FuturesInstrumentsService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.List;

/**
 * Futures spreads for product
 */
public class FuturesInstrumentsDescriptor extends BeanDescriptor {
    /**
     * Must come before the constants, which call addMethod on it during static initialisation.
     */
    public static final FuturesInstrumentsDescriptor INSTANCE = new FuturesInstrumentsDescriptor();
    public static final BeanMethod GET_FUTURES_SPREADS_FOR_PRODUCT = INSTANCE.addMethod("getFuturesSpreadsForProduct",
            new Class[]{String.class});
    public static final BeanMethod GET_NGOMS_FUTURES_SPREADS_FOR_PRODUCT = INSTANCE.addMethod(
            "getNgOmsFuturesSpreadsForProduct", new Class[]{String.class});
    /**
     * List.class is raw, so the element type of the spreads list is not described; the NgOms
     * update below has the same signature.
     */
    public static final BeanMethod UPDATE_FUTURES_SPREADS_FOR_PRODUCT = INSTANCE.addMethod(
            "updateFuturesSpreadsForProduct", new Class[]{String.class, List.class});
    public static final BeanMethod UPDATE_NGOMS_FUT_SPREADS_FOR_PRODUCT = INSTANCE.addMethod(
            "updateNgOmsFuturesSpreadsForProduct", new Class[]{String.class, List.class});

    private FuturesInstrumentsDescriptor() {
        super(43, FuturesInstrumentsService.class);
    }
}
