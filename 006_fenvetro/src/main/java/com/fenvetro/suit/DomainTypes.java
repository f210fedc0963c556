/*
 * Holds fixed, immutable domain lists for each login screen and returns them by screen. The admin
 * choice depends on a static flag that enableAdminDomain sets, and the login-settings choice
 * depends on the OAuth type. The flag is read on every call and has no way back to false.
 */
package com.fenvetro.suit;

import java.util.List;

public class DomainTypes {

    /**
     * Only ever switched to true, by enableAdminDomain.
     */
    private static boolean adminDomainAllowed = false;

    private DomainTypes() {
    }

    public static void enableAdminDomain() {
        adminDomainAllowed = true;
    }

    public static List<DomainType> getAllowedDomainTypes() {
        return ALLOWED_DOMAIN_TYPES;
    }

    public static List<DomainType> getAdminDomainTypes() {
        // Both lists hold the same two admin domains, so the contents match whichever way the flag
        // is set.
        return adminDomainAllowed ? EXTENDED_ADMIN_DOMAIN_TYPES : ADMIN_DOMAIN_TYPES;
    }

    public static List<DomainType> getClientDomainTypes() {
        return CLIENT_DOMAIN_TYPES;
    }

    public static List<DomainType> getLoginMagicKeyDomainTypes(LoginStyle.OAuthType oAuthType) {
        // The OAuth type is not used; every value gets the same list.
        return LOGIN_MAGIC_KEY_DOMAIN_TYPES;
    }

    public static List<DomainType> getLoginSettingsDomainTypes(LoginStyle.OAuthType oAuthType) {
        // LMS gets SCHWAB and GUEST_PASS; any other value, null included, gets SCHWAB only.
        return (oAuthType == LoginStyle.OAuthType.LMS) ? LMS_LOGIN_SETTINGS_DOMAIN_TYPES : LOGIN_SETTINGS_DOMAIN_TYPES;
    }

    public static final List<DomainType> ALLOWED_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB,
        DomainType.GUEST_PASS,
        DomainType.PROSPECT,
        DomainType.SCHWAB_ADMIN,
        DomainType.DEMO_SCHWAB_ADMIN
    );

    public static final List<DomainType> ADMIN_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB_ADMIN,
        DomainType.DEMO_SCHWAB_ADMIN
    );

    public static final List<DomainType> EXTENDED_ADMIN_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB_ADMIN, DomainType.DEMO_SCHWAB_ADMIN
    );

    public static final List<DomainType> CLIENT_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB, DomainType.GUEST_PASS, DomainType.PROSPECT
    );

    public static final List<DomainType> LOGIN_MAGIC_KEY_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB, DomainType.GUEST_PASS
    );

    public static final List<DomainType> LOGIN_SETTINGS_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB
    );

    public static final List<DomainType> LMS_LOGIN_SETTINGS_DOMAIN_TYPES = List.of(
        DomainType.SCHWAB, DomainType.GUEST_PASS
    );
}
