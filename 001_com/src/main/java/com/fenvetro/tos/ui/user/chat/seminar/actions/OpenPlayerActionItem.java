/*
 * Opens the seminar player for a seminar taken from an action context. executeAction requires the
 * context data to be a Seminar, chooses a parent component for the player window, and passes the
 * context descriptor, the seminar and that parent to SeminarPlayer.openPlayer. The key, the
 * description and the error message are static constants. Other code, such as the archived seminar
 * panel, can use the OPEN_PLAYER key to name this action in an ActionContext.
 */
package com.fenvetro.tos.ui.user.chat.seminar.actions;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.chat.seminar.SeminarPlayer;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;

/**
 * Action for opening {@link SeminarPlayer} window.
 */
public class OpenPlayerActionItem extends AbstractActionItem {
    @NonNls public static final ActionKey OPEN_PLAYER =
        new ActionKey("OPEN_PLAYER", ActionGroup.LOCAL, 111);

    public OpenPlayerActionItem() {
        super(OPEN_PLAYER_DESC);
    }

    public boolean isActionAvailable(ActionContext ctx) {
        return false;
    }

    public void executeAction(ActionContext ctx) {
        ContextDescriptor cd = ctx.getContextDescriptor();
        Object data = ctx.getData();
        // Any data that is not a Seminar is rejected with an IllegalStateException whose message
        // names the expected class and the actual class.
        if (!(data instanceof Seminar))
            throw new IllegalStateException(String.format(WRONG_ACTION_CONTEXT, Seminar.class.getName(), data.getClass().getName()));
        Seminar cfg = (Seminar)data;
        Component base;
        // If the mouse event comes from a Swing component, the player is anchored to that
        // component's frame; otherwise the detached frame looked up for the context descriptor is
        // used.
        if (ctx.getMouseEvent() != null && ctx.getMouseEvent().getSource() instanceof Component)
            base = Dialogs.frameForComponent((Component)ctx.getMouseEvent().getSource());
        else
            base = DetachedFrame.lookup(cd);
        SeminarPlayer.openPlayer(cd, cfg, base);
    }

    // ========== Localization ==========

    public static final String WRONG_ACTION_CONTEXT = LocalizerHook.getString_u(
        "userbase.chat.seminar.actions.OpenPlayerActionItem.WrongActionContext",
        "Wrong action context. Expected data object class is %1$s, but found %2$s");

    public static final String OPEN_PLAYER_DESC = LocalizerHook.getString_u(
        "userbase.chat.seminar.actions.OpenPlayerActionItem.OpenPlayerDesc", "Open Player");
}
