/*
 * Enumerates the four account types a demo account can be set to and pairs each one with an
 * AccountKind, an upper-case display name and a descriptive name. findByAccountKind maps an
 * AccountKind back to its type. The localized names live in the nested Constants class so that the
 * enum constants can refer to them while they are being constructed.
 */
package com.fenvetro.tos.ui.user.adjust.demomargin;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.localizer.LocalizerHook;

enum DemoAccountType {
    MARGIN(
        AccountKind.MARGIN,
        DemoAccountType.Constants.MARGIN_DISPLAY_NAME,
        DemoAccountType.Constants.MARGIN_DESCRIPTIVE_NAME
    ),
    CA_MARGIN(
        AccountKind.CA_MARGIN,
        DemoAccountType.Constants.CA_MARGIN_DISPLAY_NAME,
        DemoAccountType.Constants.CA_MARGIN_DESCRIPTIVE_NAME
    ),
    /**
     * PORTFOLIO_MARGIN is tied to AccountKind.RB_MARGIN, so
     * findByAccountKind(AccountKind.RB_MARGIN) returns it.
     */
    PORTFOLIO_MARGIN(
        AccountKind.RB_MARGIN,
        DemoAccountType.Constants.PORTFOLIO_MARGIN_DISPLAY_NAME,
        DemoAccountType.Constants.PORTFOLIO_MARGIN_DESCRIPTIVE_NAME
    ),
    /**
     * IRA_MARGIN passes IRA_DISPLAY_NAME for both names, so its descriptive name equals its
     * display name.
     */
    IRA_MARGIN(
        AccountKind.IRA_MGN,
        DemoAccountType.Constants.IRA_DISPLAY_NAME,
        DemoAccountType.Constants.IRA_DISPLAY_NAME
    )
    ;

    /**
     * Enum constants are constructed before the enum's own static fields are set, and referring to
     * those fields from constant arguments does not compile. A nested class has its fields
     * initialized when it is first used, so these values are ready by the time the constants need
     * them.
     */
    static class Constants {
        public static final String MARGIN_DISPLAY_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.MarginDisplayName", "MARGIN");
        public static final String MARGIN_DESCRIPTIVE_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.MarginDescriptiveName", "Margin");

        public static final String CA_MARGIN_DISPLAY_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.CaMarginDisplayName", "CA MARGIN");
        public static final String CA_MARGIN_DESCRIPTIVE_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.CaMarginDescriptiveName", "CA Margin");

        public static final String PORTFOLIO_MARGIN_DESCRIPTIVE_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.PortfolioMarginDescriptiveName", "Portfolio Margin");

        public static final String IRA_DISPLAY_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.IraDisplayName", "IRA");

        public static final String PORTFOLIO_MARGIN_DISPLAY_NAME =
            LocalizerHook.getString_u("userbase.adjust.demomargin.Constants.PortfolioMarginDisplayName", "PORTFOLIO MARGIN");
    }

    private final String displayName;
    private final AccountKind accountKind;
    private final String descriptiveName;

    DemoAccountType(AccountKind accountKind, String displayName, String descriptiveName) {
        this.displayName = displayName;
        this.accountKind = accountKind;
        this.descriptiveName = descriptiveName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AccountKind getAccountKind() {
        return accountKind;
    }

    public String getDescriptiveName() {
        // Falls back to the display name when the descriptive name is null.
        return descriptiveName != null ? descriptiveName : getDisplayName();
    }

    /**
     * Scans the constants in declaration order, comparing kinds by identity, and returns the first
     * match. It returns null when nothing matches, so callers must check the result.
     */
    public static DemoAccountType findByAccountKind(AccountKind accountKind) {
        for(DemoAccountType accountType : values()) {
            if (accountType.accountKind == accountKind) {
                return accountType;
            }
        }
        return null;
    }

}
