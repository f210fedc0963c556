/*
 * Client kinds, each with a lookup code and a localized display name that toString returns.
 * Display names come from a nested holder class, and a static map built after all constants
 * resolves codes back to constants.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum ClientType {

    ADMIN("ADMIN", Names.ADMIN_NAME),
    ASIA_WEB("ASIA_WEB", Names.ASIA_WEB_NAME),
    HK_WEB("HK_WEB", Names.HK_WEB_NAME),
    DESKTOP("DESKTOP", Names.DESKTOP_NAME),
    MOBILE("MOBILE", Names.MOBILE_NAME),
    TOS_WEB("TOS_WEB", Names.TOS_WEB_NAME),
    CAFE_HK_WEB("CAFE_HK_WEB", Names.HK_WEB_NAME),
    CAFE_SG_WEB("CAFE_SG_WEB", Names.ASIA_WEB_NAME),
    CAFE_ASIA_WEB("CAFE_ASIA_WEB", Names.ASIA_WEB_NAME);

    /**
     * A nested class is initialized on first use, so its strings are ready while the enum
     * constructors run, which cannot read the enum's own non-constant static fields.
     */
    private static class Names {
        static final String ADMIN_NAME = LocalizerHook.getString_u("commonuserimpl.enums.ClientType.Names.Admin", "thinkorswim Admin");
        static final String TOS_WEB_NAME = LocalizerHook.getString_u("commonuserimpl.enums.ClientType.Names.TosWeb", "thinkorswim Web");
        static final String ASIA_WEB_NAME = LocalizerHook.getString_u("commonuserimpl.enums.ClientType.Names.AsiaWeb", "the Example Brokerage website");
        static final String HK_WEB_NAME = LocalizerHook.getString_u("commonuserimpl.enums.ClientType.Names.HkWeb", "the Example Brokerage website");
        static final String DESKTOP_NAME = LocalizerHook.getString_u("commonuserimpl.enums.ClientType.Names.Desktop", "thinkorswim Desktop");
        static final String MOBILE_NAME = LocalizerHook.getString_u("commonuserimpl.enums.ClientType.Names.Mobile", "thinkorswim Mobile");
    }

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so every code must be
     * unique.
     */
    private static final Map<String, ClientType> CODE_MAP = Collections.unmodifiableMap(
        Arrays.stream(values()).collect(Collectors.toMap(ClientType::getCode, Function.identity()))
    );

    private final String code;

    public static ClientType getClientTypeByCode(String code) {
        // Returns null for an unknown code.
        return CODE_MAP.get(code);
    }

    private final String textName;

    ClientType(String code, String textName) {
        this.code = code;
        this.textName = textName;
    }

    @Override
    public String toString() {
        // Several constants share a name, such as HK_WEB and CAFE_HK_WEB, so this text does not
        // identify a constant; use getCode.
        return textName;
    }

    public String getCode() {
        return code;
    }
}
