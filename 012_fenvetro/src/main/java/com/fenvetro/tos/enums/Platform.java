/*
 * Names the deployment platforms and two per-platform switches: demo accounts are created
 * everywhere except PROD, and external users are imported everywhere except DEMO. PRODUCTION is
 * the same constant as PROD.
 */
package com.fenvetro.tos.enums;

/**
 * Platform in which Id2-web server is existed.
 */
public enum Platform {
    DEFAULT(true),
    PROD(false), // alias for PRODUCTION
    DEMO(true),
    QA(true);

    public static final Platform PRODUCTION = PROD;

    private final boolean createDemoAccounts;

    Platform(boolean createDemoAccounts) {
        this.createDemoAccounts = createDemoAccounts;
    }

    public boolean isCreateDemoAccounts() {
        return createDemoAccounts;
    }

    public boolean isImportExternalUsers() {
        return !(this == DEMO);
    }

    /**
     * Lowercases the constant name, so PROD gives "prod", even when it is reached through
     * PRODUCTION.
     */
    public String getPlatformName() {
        return name().toLowerCase();
    }
}
