/*
 * Builds ChatRule objects from "tos.chat.<id>" keys whose values name a ChatAccess constant.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.KeyValueRule;

public class ChatRuleFactory implements AccessRuleFactory {

    @Override
    public String getContext() {
        return "tos.chat";
    }

    @Override
    public KeyValueRule getRule(String key, String value) {
        try {
            if (key.startsWith("tos.chat.")) {
                // "tos.chat.12" gives chat 12. A non-numeric id throws NumberFormatException, a
                // kind of IllegalArgumentException, so it yields null, as an unknown access name
                // does.
                int chatId = Integer.parseInt(key.substring("tos.chat.".length()));
                return new ChatRule(chatId, ChatAccess.valueOf(value));
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
