/*
 * Turns a configuration key/value pair into a TosInvisibleShieldRule when the key is exactly the
 * Invisible Shield name; any other key gives null.
 */
package com.fenvetro.tos.permissions.invisibleshield;

import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.KeyValueRule;

/**
 * Factory for Invisible Shield rules supported in access control configuration files.
 */
public class TosInvisibleShieldRuleFactory implements AccessRuleFactory {

    @Override
    public KeyValueRule getRule(String key, String value) {
        if (!TosInvisibleShieldPermission.NAME.equals(key))
            return null;

        try {
            // valueOf is case-sensitive and throws for unknown names, which is turned into null
            // here.
            return new TosInvisibleShieldRule(TosInvisibleShieldMode.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String getContext() {
        return TosInvisibleShieldPermission.NAME;
    }
}
