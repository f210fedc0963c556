/*
 * Turns AWT key presses and releases into shortcut actions, then shows a preview of the shortcuts
 * for the keys being held. Once register adds an instance to the keyboard focus manager,
 * dispatchKeyEvent builds a ShortcutKey from each event and drops a repeat of the last key. It
 * then picks the active frame's context, or the global context limited to a small allowed set, and
 * resolves the enabled ShortcutId through that context's ShortcutMapping. The matching action from
 * shortcutMap runs last. Subclasses supply the map and may override how an action runs or where
 * the preview appears. The dispatcher always returns false; only the handler path may consume an
 * event.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.MainTabControl;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Generic class for application-wide shortcuts.
 * Stores current shortcut map, and handles key events.
 */
public abstract class AbstractShortcuts implements KeyEventDispatcher {

    // only these shortcuts are allowed in global context.
    private static final Set<ShortcutId> ALLOWED_GLOBAL_CONTEXT_IDS = EnumSet.of(
        ShortcutId.SHORTCUT_HIDE_PREVIEW,
        ShortcutId.GENERAL_LOCK_UI
    );

    protected final ShortcutMap shortcutMap;
    /**
     * Last key passed on. An equal key arriving next is dropped as auto-repeat, so holding a
     * combination runs its action once until a different key is seen.
     */
    private ShortcutKey previousShortcutKey;
    private final ContextDescriptor globalCd;

    protected AbstractShortcuts(ContextDescriptor globalCd, ShortcutMap shortcutMap) {
        this.globalCd = globalCd;
        this.shortcutMap = shortcutMap;
    }

    /**
     * Adds the dispatcher to the current keyboard focus manager, so it sees key events before the
     * focused component does. Nothing here removes it, so each call adds one more dispatcher.
     */
    protected static void register(KeyEventDispatcher dispatcher) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // While a popup menu is on the menu selection path, keys are left to the menu and no
        // shortcut fires.
        if (!getPopups().isEmpty())
            return false;

        // KEY_TYPED and other event ids pass through untouched.
        if (keyEvent.getID() != KeyEvent.KEY_PRESSED && keyEvent.getID() != KeyEvent.KEY_RELEASED)
            return false;

        ShortcutKey shortcutKey;
        if (keyEvent.getID() == KeyEvent.KEY_RELEASED &&
            (keyEvent.isAltDown() || keyEvent.isControlDown() || keyEvent.isShiftDown())
        ) {
            // A release event with modifiers still down is mapped to a pressed modifier key,
            // so that the preview for the held modifiers is shown.
            FuncKeyRequirement req = FuncKeyRequirement.getByKeyEvent(keyEvent);
            // VK_CONTROL is used as the key code whichever modifier is down, because the held
            // modifiers are carried in req. For example, releasing X while Ctrl is still held
            // yields a Ctrl-pressed key, not an X release.
            shortcutKey = new ShortcutKey(req, KeyEvent.VK_CONTROL, KeyEvent.KEY_PRESSED);
        } else {
            // Presses, and releases with no Alt, Ctrl or Shift held, are mapped straight from the
            // event.
            shortcutKey = ShortcutKey.valueOf(keyEvent);
        }
        if (shortcutKey.equals(previousShortcutKey)) // auto-repeat? skip
            return false;
        previousShortcutKey = shortcutKey;

        // With no active frame the global context is used, and only ids in
        // ALLOWED_GLOBAL_CONTEXT_IDS may fire. A null allowedIdsSet means no restriction.
        ContextDescriptor cd = getActiveCd();
        Set<ShortcutId> allowedIdsSet = null;
        if (cd == null) {
            cd = globalCd;
            allowedIdsSet = ALLOWED_GLOBAL_CONTEXT_IDS;
        }
        handleShortcutEvent(cd, keyEvent, allowedIdsSet, shortcutKey);

        return false; // don't consume events (but some of handlers may do so)
    }

    private void handleShortcutEvent(ContextDescriptor cd, InputEvent keyEvent, Set<ShortcutId> allowedIdsSet, ShortcutKey shortcutKey) {
        // A context with no mapping ignores the key.
        ShortcutMapping shortcutMapping = ShortcutMapping.lookup(cd);
        if (shortcutMapping != null) {
            ShortcutId shortcutId = shortcutMapping.getEnabledByShortcutKey(shortcutKey, ShortcutScope.APP);
            // shortcutId may be null. EnumSet.contains(null) is false, so a restricted set drops
            // it; with no restriction the null reaches the next method, which returns early.
            if (allowedIdsSet == null || allowedIdsSet.contains(shortcutId))
                handleShortcutEvent(keyEvent, shortcutId, shortcutKey);
        }
    }

    private void handleShortcutEvent(InputEvent event, ShortcutId id, ShortcutKey shortcutKey) {
        if (id == null)
            return;

        // shortcutMap.get returns null for ids this instance has no action for. The overridable
        // handleShortcutAction then decides whether the event is consumed.
        boolean shouldConsumeEvent = handleShortcutAction(event, id, shortcutKey, shortcutMap.get(id));
        if (shouldConsumeEvent)
            event.consume();

        // The preview is refreshed after every resolved shortcut except hide-preview, so hiding is
        // not undone at once.
        if (id != ShortcutId.SHORTCUT_HIDE_PREVIEW)
            showMainTabPreview(shortcutMap, shortcutKey);
    }

    /**
     * Default handling runs the action and consumes the event, except for the two preview ids.
     * With no action nothing runs and nothing is consumed.
     */
    protected boolean handleShortcutAction(InputEvent event, ShortcutId id, ShortcutKey shortcutKey, ShortcutAction action) {
        if (action != null) {
            action.onShortcut(shortcutKey);
            // hide/show preview events are not consumed
            return id != ShortcutId.SHORTCUT_HIDE_PREVIEW && id != ShortcutId.SHORTCUT_SHOW_PREVIEW;
        } else {
            return false;
        }
    }

    /**
     * The preview goes to the active frame's main tab control and is skipped when no frame is
     * active.
     */
    protected void showMainTabPreview(ShortcutMap shortcutMap, ShortcutKey shortcutKey) {
        ContextDescriptor activeCd = getActiveCd();
        if (activeCd == null) return;
        DetachedFrame desktopFrame = DesktopUtils.DESKTOP_FRAME.getValue(activeCd);

        MainTabControl layouts = desktopFrame.getMainTabControl();

        layouts.showPreview(shortcutMap, shortcutKey);
    }

    protected static ContextDescriptor getActiveCd() {
        DetachedFrame active = DetachedFrame.getActiveFrame();
        if (active == null) {
            return null;
        }
        return active.getCd();
    }

    /**
     * Returns the JPopupMenu elements on the current menu selection path. The list is empty when
     * no popup is open.
     */
    private static List<JPopupMenu> getPopups() {
        MenuSelectionManager msm = MenuSelectionManager.defaultManager();
        MenuElement[] p = msm.getSelectedPath();
        List<JPopupMenu> list = new ArrayList<>();
        for (MenuElement anElement : p)
            if (anElement instanceof JPopupMenu)
                list.add((JPopupMenu)anElement);
        return list;
    }
}
