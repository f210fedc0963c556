/*
 * Converts legacy permission name/value pairs into rules. Keys starting with "chats." become
 * ChatRule objects for known chat rooms, and any other key must name a GeneralPermission and carry
 * true or false. Unrecognized input yields null, and unexpected runtime failures are logged before
 * null is returned.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.logging.Logging;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.BasicRule;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatRule;

/**
 * Legacy permissions converter.
 */
public final class LegacyPermissionsConverter {
    private static final Logging log = Logging.getLogging(LegacyPermissionsConverter.class);

    private LegacyPermissionsConverter() {}

    /**
     * Create appropriate permission rule from the legacy permission name/value pair.
     *
     * @param key permission name
     * @param value permission value
     * @return permission rule or <tt>null</tt> if not recognized
     */
    public static KeyValueRule getRuleForLegacyPermission(String key, String value) {
        try {
            if (key.startsWith("chats.")) {
                // The chat id is the text after the last dot, so "chats.7" gives 7. A non-numeric
                // id throws NumberFormatException, which only the outer catch handles, with a
                // warning.
                int chatId = Integer.parseInt(key.substring(key.lastIndexOf('.') + 1));
                ChatRoom cr = ChatRoom.findByOrdinal(chatId, null);
                if (cr == null) // skip unknown chats
                    return null;
                try {
                    return new ChatRule(chatId, getAccessByLegacyOrdinal(Integer.parseInt(value)));
                } catch (IllegalArgumentException e) {
                    // A non-numeric value, such as "view", falls back to the room's default rule
                    // instead of null.
                    return cr.getDefaultAccessRule();
                }
            }
            try {
                GeneralPermission gp = GeneralPermission.valueOf(key);
                // Only "true" (ALLOW) and "false" (NONE) are accepted, in any letter case; other
                // values give null.
                if ("true".equalsIgnoreCase(value))
                    return new BasicRule(gp, Access.ALLOW);
                else if ("false".equalsIgnoreCase(value))
                    return new BasicRule(gp, Access.NONE);
                else
                    return null;
            } catch (IllegalArgumentException e) {
                return null; // unknown permission
            }
        } catch (RuntimeException e) {
            log.warn("Problem resolving permission: " + key + " = " + value, e);
            return null;
        }
    }

    /**
     * Legacy values step by ten from 0 (NONE) to 60 (CONTROL), with 61 for DENY. For example, "30"
     * maps to SPEAK, and any other number maps to NONE.
     */
    private static ChatAccess getAccessByLegacyOrdinal(int ordinal) throws IllegalArgumentException {
        switch (ordinal) {
        case 0:
            return ChatAccess.NONE;
        case 10:
            return ChatAccess.VIEW;
        case 20:
            return ChatAccess.TYPE;
        case 30:
            return ChatAccess.SPEAK;
        case 40:
            return ChatAccess.SHOW;
        case 50:
            return ChatAccess.MODERATE;
        case 60:
            return ChatAccess.CONTROL;
        case 61:
            return ChatAccess.DENY;
        default :
            return ChatAccess.NONE;
        }
    }
}
