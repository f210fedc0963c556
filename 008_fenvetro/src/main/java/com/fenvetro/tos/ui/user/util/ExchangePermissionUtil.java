/*
 * Decides whether an instrument may be used by looking up its listed exchange in a fixed map of
 * exchanges that need a feature permission. ICE and ICE_EU each map to their own futures
 * permission. A null instrument, or an exchange missing from the map, passes without the passport
 * being consulted.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.permissions.FeaturePermission;

import java.util.EnumMap;
import java.util.Map;

/**
 * Helper class for working with trade permissions
 */
public class ExchangePermissionUtil {
    private static final Map<Exchange, Permission> EXCHANGS_TO_BE_CHECKED
        = new EnumMap<>(Exchange.class);

    static {
        EXCHANGS_TO_BE_CHECKED.put(Exchange.ICE, FeaturePermission.ICE_FUTURES);
        EXCHANGS_TO_BE_CHECKED.put(Exchange.ICE_EU, FeaturePermission.ICE_EU_FUTURES);
    }

    private ExchangePermissionUtil() {}

    public static boolean isInstrumentAllowed(Instrument instrument, UserPassport userPassport) {
        if (instrument == null) {
            return true;
        }
        Permission permission = EXCHANGS_TO_BE_CHECKED.get(instrument.getListedExchange());
        // The userPassport is only dereferenced when a permission applies.
        return permission == null || userPassport.isAllowed(permission);
    }
}
