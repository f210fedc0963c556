/*
 * Identifies one global chat message by group and language through a string key, and passes stored
 * string values through unchanged.
 */
package com.fenvetro.tos.data.chat.supporthours.globalmessages;

import com.fenvetro.tos.data.chat.supporthours.ChatSupportHoursKey;
import com.fenvetro.tos.enums.UserLanguage;

import org.jetbrains.annotations.Nullable;

/**
 * Key of a single chat global message
 */
public class ChatGlobalMessageKey extends ChatSupportHoursKey<String> {

    /**
     * Package-private, so only code in this package can create keys; ChatGlobalMessageGroup makes
     * one per real language.
     */
    ChatGlobalMessageKey(ChatGlobalMessageGroup messageGroup, UserLanguage language) {
        super(buildStringKey(messageGroup, language));
    }

    /**
     * Joins the group id and the locale's language tag with a dot, e.g. CLOSED_MESSAGE plus a tag
     * such as en-US gives CLOSED_MESSAGE.en-US.
     */
    private static String buildStringKey(ChatGlobalMessageGroup messageGroup, UserLanguage language) {
        return messageGroup.getId() + "." + language.getLocale().toLanguageTag();
    }

    @Override
    protected @Nullable String getValueOf(@Nullable String stringValue) {
        return stringValue;
    }
}
