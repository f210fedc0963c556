/*
 * Parses CafeClientRule objects from key/value pairs.
 */
package com.fenvetro.tos.permissions.cafe;

import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.KeyValueRule;

public class CafeClientRuleFactory implements AccessRuleFactory {
    @Override
    public KeyValueRule getRule(String key, String value) {
        if (!CafeClientPermission.NAME.equals(key)) {
            return null;
        }
        // Returns null unless the key equals NAME exactly and the value is an exact CafeClientMode
        // name, so "cafe" is rejected.
        try {
            return new CafeClientRule(CafeClientMode.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String getContext() {
        return CafeClientPermission.NAME;
    }
}
