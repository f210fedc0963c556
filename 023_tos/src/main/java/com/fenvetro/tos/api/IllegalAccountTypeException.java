/*
 * ApplicationException whose message is fixed text followed by the offending account type; a null
 * type is printed as null.
 */
package com.fenvetro.tos.api;

import com.fenvetro.tos.enums.AccountType;

public class IllegalAccountTypeException extends ApplicationException {
    private static final long serialVersionUID = 350903897675186474L;

    public IllegalAccountTypeException(AccountType illegalAccountType) {
        super("Illegal account type is used: " + illegalAccountType);
    }
}
