/*
 * Account types split on two flags, TDA and demo; getId lower-cases the constant name, so TDA_DEMO
 * gives "tda_demo", and find delegates to KeyId.findByName.
 */
package com.fenvetro.tos.enums;

public enum AccountType implements KeyId<String> {
    DEMO,
    REAL,
    TDA_REAL,
    TDA_DEMO;

    public boolean isTDA() { return this == TDA_REAL || this == TDA_DEMO; }

    public boolean isDemo() { return this == DEMO || this == TDA_DEMO; }

    public String getId() { return name().toLowerCase(); }

    public static AccountType find(String name) { return KeyId.findByName(AccountType.class, values(), name); }
}
