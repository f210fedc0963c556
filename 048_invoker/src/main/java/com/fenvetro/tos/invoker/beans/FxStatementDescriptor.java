/*
 * Describes the forex statements service with two initial-data calls, plain and NgOms, added
 * through a varargs helper.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.FxStatementsService;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

/**
 * Forex statements
 */
public class FxStatementDescriptor extends BeanDescriptor {
    public static final FxStatementDescriptor INSTANCE = new FxStatementDescriptor();
    /**
     * Both constants share the signature AccountVersion, int, int, so only the method name tells
     * them apart.
     */
    public static final BeanMethod GET_FOREX_STATEMENTS_INITIAL_DATA = add("getFxStatementsInitialData",
            AccountVersion.class, int.class, int.class);
    public static final BeanMethod GET_NGOMS_FOREX_STATEMENTS_INITIAL_DATA = add("getNgOmsFxStatementsInitialData",
            AccountVersion.class, int.class, int.class);

    private FxStatementDescriptor() {
        super(60, "com.fenvetro.tos.accounts.FxStatementsService", FxStatementsService.class);
    }

    /**
     * Reads INSTANCE, so every constant built with it must sit below INSTANCE in the class.
     */
    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }
}
