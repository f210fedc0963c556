/*
 * Lists four AccountStatementService methods as BeanMethod constants, each added to the single
 * INSTANCE through add while the class initializes, so INSTANCE is declared first.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.AccountStatementService;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class AccountStatementDescriptor extends BeanDescriptor {

    public static final AccountStatementDescriptor INSTANCE = new AccountStatementDescriptor();

    public static final BeanMethod GET_STATEMENT = add("getStatement", AccountVersion.class, int.class, int.class);
    /**
     * Overload of getStatement: the trailing Currency.class gives a four-parameter list,
     * distinguishing it from GET_STATEMENT's three.
     */
    public static final BeanMethod GET_STATEMENT_CURRENCY = add("getStatement", AccountVersion.class, int.class, int.class, Currency.class);
    public static final BeanMethod GET_CASH_STATEMENTS = add("getCashStatements", AccountVersion.class, int.class, int.class, Currency.class);
    public static final BeanMethod GET_FUTURES_CASH_STATEMENTS = add("getFuturesCashStatements", AccountVersion.class, int.class, int.class, Currency.class);

    private AccountStatementDescriptor() {
        // The string matches the fully qualified name of the class passed next.
        super(54, "com.fenvetro.tos.accounts.AccountStatementService", AccountStatementService.class);
    }

    protected static BeanMethod add(String methodName, Class<?>... methodParameters) {
        return INSTANCE.addMethod(methodName, methodParameters);
    }
}
