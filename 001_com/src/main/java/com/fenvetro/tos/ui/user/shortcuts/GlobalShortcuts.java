/*
 * Application-wide dispatcher whose map holds tabbing actions and the UI lock action for the
 * global context. Ids with no action in that map go to DetachedFrame.handleShortcut, and its
 * boolean decides whether the event is consumed. init builds one instance and registers it with
 * the keyboard focus manager. HIDE_PREVIEW is fired on a context so that previews listening there
 * remove their hints.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.locking.LockUIShortcutAction;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.event.InputEvent;

/**
 * Class for application-wide shortcuts.
 * Stores current shortcut map, and handles key events.
 */
public class GlobalShortcuts extends AbstractShortcuts {
    /**
     * Fired to hide shortcut previews.
     */
    public static final PropertyKey<Object> HIDE_PREVIEW = new AlwaysFirePropertyKey<>(false);

    /**
     * Private, so instances come only from init. super stores the new map first, so the helpers
     * below add their actions into shortcutMap.
     */
    private GlobalShortcuts(ContextDescriptor globalCd) {
        super(globalCd, new ShortcutMap());

        TabbingShortcutsHelper.createGlobalActions(globalCd, shortcutMap);
        LockUIShortcutAction.create(globalCd, shortcutMap);
    }

    public static void init(ContextDescriptor globalCd) {
        register(new GlobalShortcuts(globalCd));
    }

    public static void hidePreview(ContextDescriptor cd) {
        // The stored value is the key object itself. Listeners such as ShortcutsPreview and
        // SetupShortcutHint react to the fire, not to the value.
        HIDE_PREVIEW.setValue(cd, HIDE_PREVIEW);
    }

    @Override
    protected boolean handleShortcutAction(InputEvent event, ShortcutId id, ShortcutKey shortcutKey, ShortcutAction action) {
        // Ids not bound in the global map are passed to the detached frames.
        if (action == null) {
            return DetachedFrame.handleShortcut(id, shortcutKey);
        } else {
            return super.handleShortcutAction(event, id, shortcutKey, action);
        }
    }
}
