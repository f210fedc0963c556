/*
 * Defines the login domains as constants, each with a display name, connection string, SUIT server
 * list, login suffix, logo and support phone, and creates custom domains from a connection string.
 * Every constructor parses the connection string into an AddressFamily and appends the instance to
 * VALUES. VALUES therefore holds the constants in declaration order, followed by each custom
 * domain created later. Schwab membership, OAuth type and logo are derived by comparing the
 * instance with the constants and from the current UI module.
 */
package com.fenvetro.suit;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This class used to create list of available in UserGUI and AdminGUI login domains.
 */
@SuppressWarnings("unused")
public class DomainType {

    private static final String TDA_DEFAULT_TECH_SUPPORT_PHONE = "800-555-0100";
    private static final String SCHW_DEFAULT_TECH_SUPPORT_PHONE = "800-555-0199";

    public static final DomainType[] EMPTY_ARRAY = new DomainType[0];
    /**
     * Must stay above the constants, because each constructor adds to it; declared below them it
     * would still be null and the first constructor would throw NullPointerException.
     */
    public static final List<DomainType> VALUES = new ArrayList<>();

    /**
     * The connection string has two parenthesised groups of host:port entries, live servers then a
     * paper server; the third argument is the SUIT server list.
     */
    public static final DomainType SCHWAB = new DomainType(
        "Brokerage",
        "(desktop1.broker.example:443,desktop2.broker.example:443,desktop3.broker.example:443)" +
            "(paper-desktop.broker.example:443)",
        "desktop1.broker.example:443,desktop2.broker.example:443",
        "schwab", SvgLogo.TOS_LMS, SCHW_DEFAULT_TECH_SUPPORT_PHONE);

    public static final DomainType GUEST_PASS = new DomainType(
        "Guest Pass",
        "paper-desktop.broker.example:443",
        "desktop1.broker.example:443,desktop2.broker.example:443",
        "guest", SvgLogo.TOS_GUEST_PASS, SCHW_DEFAULT_TECH_SUPPORT_PHONE);

    public static final DomainType PROSPECT = new DomainType(
        "paperMoney®",
        "(paper-desktop.broker.example:443)",
        "desktop1.broker.example:443,desktop2.broker.example:443",
        "prospect", SvgLogo.TOS_PAPER_MONEY, SCHW_DEFAULT_TECH_SUPPORT_PHONE);

    /**
     * The admin domains share the schwab suffix with SCHWAB; they list admin servers on port 7002
     * and SUIT servers on 10443.
     */
    public static final DomainType SCHWAB_ADMIN = new DomainType(
        "Live Brokerage admin",
        "(admin.secured.broker.example:7002)",
        "admin.secured.broker.example:10443",
        "schwab", SvgLogo.TOS_LMS, SCHW_DEFAULT_TECH_SUPPORT_PHONE);
    public static final DomainType DEMO_SCHWAB_ADMIN = new DomainType(
        "Demo Brokerage admin",
        "(admin-pm.secured.broker.example:7002)",
        "admin-pm.secured.broker.example:10443",
        "schwab", SvgLogo.TOS_LMS, SCHW_DEFAULT_TECH_SUPPORT_PHONE);

    /**
     * Its stored suffix ends the fallback chain in getLoginSuffix for domains that have none of
     * their own.
     */
    public static final DomainType THINKORSWIM = new DomainType(
        "Trading Platform",
        "(team.platform.example:7002,team.platform.example:443)" +
            "(demo.platform.example:7002,demo.platform.example:443)",
        "team.platform.example:7001,demo.platform.example:7001,team.platform.example:80,demo.platform.example:80",
        "", SvgLogo.TOS, TDA_DEFAULT_TECH_SUPPORT_PHONE);

    /**
     * Regional domains. No domain list offers them, so a login reaches them only through their
     * login suffix in a custom connection string.
     */
    public static final DomainType SINGAPORE = new DomainType(
        "Trading Platform Singapore",
        "(sg.platform.example:443)",
        "sg.platform.example:7001",
        "sg", SvgLogo.TOS, TDA_DEFAULT_TECH_SUPPORT_PHONE);

    public static final DomainType TDW_THINKORSWIM = new DomainType(
        "Trading Platform Canada",
        "(ca.platform.example:443)",
        "ca.platform.example:7001",
        "tdw", SvgLogo.TOS, TDA_DEFAULT_TECH_SUPPORT_PHONE);

    /**
     * Each call makes a new CustomDomainType, which the constructor appends to VALUES, so VALUES
     * grows by one per call.
     */
    public static DomainType createCustom(String connectionDef) {
        return new CustomDomainType(connectionDef, SvgLogo.TOS, TDA_DEFAULT_TECH_SUPPORT_PHONE);
    }

    /**
     * Declared after the constants so none is null here; Set.of throws NullPointerException on
     * null elements. Membership is by identity, since equals is not overridden.
     */
    private static final Set<DomainType> SCHWAB_DOMAINS = Set.of(SCHWAB, GUEST_PASS, PROSPECT, SCHWAB_ADMIN, DEMO_SCHWAB_ADMIN);

    private final String name;
    private final String connectionDef;
    private final @Nullable String suitServer;
    private final AddressFamily addressFamily;
    private final @Nullable String loginSuffix;
    private final SvgLogo svgLogo;
    private final String defaultTechSupportPhone;

    protected DomainType(String name, String connectionDef, @Nullable String suitServer, @Nullable String loginSuffix, SvgLogo svgLogo, String defaultTechSupportPhone) {
        this.name = name;
        this.connectionDef = connectionDef;
        this.suitServer = suitServer;
        this.loginSuffix = loginSuffix;
        this.svgLogo = svgLogo;
        this.defaultTechSupportPhone = defaultTechSupportPhone;
        AddressFamily defaultAF = new AddressFamily();
        // A null connection string gets an empty AddressFamily instead of a parsed one.
        addressFamily = connectionDef != null ? new AddressParser().parse(connectionDef, defaultAF) : defaultAF;
        VALUES.add(this);
    }

    public String getConnectionDef() {
        return connectionDef;
    }

    /**
     * SUIT server to which classic TOS connects by login which is on this domain.
     */
    public @Nullable String getSuitServer() {
        return suitServer;
    }

    public boolean isSchwabDomain() {
        // The isGuestPass call lets a custom domain whose suffix maps to GUEST_PASS count as a
        // Schwab domain too.
        return SCHWAB_DOMAINS.contains(this) || isGuestPass();
    }

    public boolean isGuestPass() {
        return this == DomainType.GUEST_PASS;
    }

    public @Nullable LoginStyle.OAuthType getOAuthType() {
        // Schwab domains get WORKFORCE inside AdminGUI and LMS elsewhere; every other base domain
        // gets NONE, not null.
        if (isSchwabDomain()) {
            return CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)
                ? LoginStyle.OAuthType.WORKFORCE
                : LoginStyle.OAuthType.LMS;
        } else {
            return LoginStyle.OAuthType.NONE;
        }
    }

    public String getLoginSuffix() {
        // Order: domain code from the parsed connection string, then the stored suffix, then
        // THINKORSWIM's suffix. The recursion ends there because THINKORSWIM's stored suffix is
        // non-null.
        String loginSuffix = null;
        if (addressFamily != null) {
            loginSuffix = addressFamily.getDomainCode();
        }
        if (loginSuffix == null) {
            loginSuffix = this.loginSuffix;
            if (loginSuffix == null)
                loginSuffix = DomainType.THINKORSWIM.getLoginSuffix();
        }
        return loginSuffix;
    }

    public AddressFamily getAddressFamily() {
        return addressFamily;
    }

    @Override
    public String toString() {
        return name;
    }

    public SvgLogo getSvgLogo(LoginStyle loginStyle) {
        // Guest pass always shows its own logo, even for a custom domain that maps to it.
        if (isGuestPass())
            return SvgLogo.TOS_GUEST_PASS;
        // TOS and TOS_LMS depend on the login style, and any other logo is returned unchanged.
        // Example: SCHWAB with a non-live style gives TOS_PAPER_MONEY, live OAuth gives TOS_LMS,
        // and live without OAuth gives TOS_LEGACY.
        return switch (svgLogo) {
            case TOS -> calcSchwabUiLogo(loginStyle);
            case TOS_LMS -> calcSchwabUiLogo(loginStyle);
            default -> svgLogo;
        };
    }

    private static SvgLogo calcSchwabUiLogo(LoginStyle loginStyle) {
        if (!loginStyle.isLiveTrading()) {
            return SvgLogo.TOS_PAPER_MONEY;
        }
        if (loginStyle.isOAuth()) {
            return SvgLogo.TOS_LMS;
        } else {
            return SvgLogo.TOS_LEGACY;
        }
    }

    public String getDefaultTechSupportPhone() {
        return defaultTechSupportPhone;
    }
}
