/*
 * Reuses the frame-showing action but returns the support activator from the hook and uses its own
 * localized action text.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.ChatActivator;

import org.jetbrains.annotations.Nullable;

public class SupportShowFrameActionItem extends ChatShowFrameActionItem {
    private static final String ACTION_TEXT = LocalizerHook.getString_u(
            "userchat.chat.actions.SupportShowFrameActionItem.ActionText", "Show support window");

    public SupportShowFrameActionItem() {
        super(ACTION_TEXT);
    }

    @Nullable
    @Override
    protected ChatActivator<?> getChatActivator(ContextDescriptor cd) {
        // A null support activator makes the inherited executeAction return without opening
        // anything.
        return ChatActivator.getSupport(cd);
    }
}
