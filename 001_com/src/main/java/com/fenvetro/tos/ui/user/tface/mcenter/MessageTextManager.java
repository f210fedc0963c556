/*
 * Tracks which multi-language message lines the user has switched to their original text, with one
 * manager per context. install binds the manager to a context descriptor under a private key. The
 * static lookup through that key answers false when nothing was installed, and retainAll prunes
 * lines no longer shown.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ClientLanguage;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class MessageTextManager {

    private static final PropertyKey<MessageTextManager> KEY = new PropertyKey<>();

    private final Set<MessageInfoLine> entities = new HashSet<>();

    public void toggleText(MessageInfoLine entity) {
        if (!entity.isMultiLanguage()) {
            return;
        }
        // Set.add returns false for a line already present, so a second toggle removes it.
        // Membership relies on MessageInfoLine equality.
        if (!entities.add(entity)) {
            entities.remove(entity);
        }
    }

    public boolean shouldUseOriginalText(MessageInfoLine entity) {
        return entities.contains(entity);
    }

    public static MessageTextManager install(ContextDescriptor cd) {
        MessageTextManager manager = new MessageTextManager();
        cd.bind(KEY);
        KEY.setValue(cd, manager);
        return manager;
    }

    public static boolean shouldUseOriginalText(ContextDescriptor cd, MessageInfoLine entity) {
        MessageTextManager manager = KEY.getValue(cd);
        return manager != null && manager.shouldUseOriginalText(entity);
    }

    public void retainAll(Collection<MessageInfoLine> messages) {
        entities.retainAll(messages);
    }

    /**
     * True when the line is in the default user language or has no body.
     */
    public static boolean onlyOriginalText(MessageInfoLine messageInfoLine) {
        return messageInfoLine.getLanguage() == ClientLanguage.DEFAULT_LANGUAGE.getUserLanguage() ||
                messageInfoLine.getBody() == null;
    }
}
