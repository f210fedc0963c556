/*
 * Connects Swing components to registered user actions by acting as their action, mouse and
 * mouse-motion listener. For each event a controller asks its own provider for an ActionContext,
 * or the event source when that source is itself an ActionProvider. ActionRegistry then executes
 * the action, shows the action menu or supplies a cursor. Mouse moves only look up a context to
 * choose the cursor. Releases first probe with the cursor reason and act with the menu reason only
 * if that probe qualifies. A shared provider-less instance serves self-providing components, while
 * install with a provider builds a dedicated controller that uninstall later finds by provider
 * identity.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Universal user actions controller.
 * Specific components use this 1-singleton instance via its {@link #SHARED_INSTANCE}
 * property to automatically act upon mouse events on their specific objects.
 * This class looks at actions that are specified via
 * {@link com.fenvetro.tos.ui.user.actions.ActionRegistry}.
 */
public final class ActionController implements ActionListener, MouseListener, MouseMotionListener {

    public static final ActionKey ACTION_MENU_KEY = new ActionKey("ACTION_MENU", ActionGroup.USER, 0);

    public static void install(Component component) {
        install(component, SHARED_INSTANCE);
    }

    public static void uninstall(Component component) {
        uninstall(component, SHARED_INSTANCE);
    }

    public static void install(Component component, ActionProvider provider) {
        install(component, provider, true, true);
    }

    /**
     * A null provider falls back to the shared instance, which ignores both flags and always
     * allows popups and cursor changes.
     */
    public static void install(Component component, ActionProvider provider, boolean allowPopupMenu, boolean allowCursorChanges) {
        install(component, provider == null ? SHARED_INSTANCE :
            new ActionController(provider, allowPopupMenu, allowCursorChanges));
    }

    /**
     * Buttons also get an action listener, so their action events reach actionPerformed in
     * addition to raw mouse events.
     */
    private static void install(Component component, ActionController controller) {
        if (component instanceof AbstractButton)
            ((AbstractButton)component).addActionListener(controller);
        component.addMouseListener(controller);
        component.addMouseMotionListener(controller);
    }

    /**
     * Only mouse listeners are scanned, which works because install always adds one. Matching is
     * by reference, so passing null matches provider-less controllers such as the shared instance.
     */
    public static void uninstall(Component component, ActionProvider provider) {
        for (MouseListener listener : component.getMouseListeners())
            if (listener instanceof ActionController && ((ActionController)listener).provider == provider)
                uninstall(component, (ActionController)listener);
    }

    private static void uninstall(Component component, ActionController controller) {
        if (component instanceof AbstractButton)
            ((AbstractButton)component).removeActionListener(controller);
        component.removeMouseListener(controller);
        component.removeMouseMotionListener(controller);
    }

    private static final ActionController SHARED_INSTANCE = new ActionController(null);

    private final ActionProvider provider;
    private final boolean allowPopupMenu;
    private final boolean allowCursorChanges;

    private ActionController(ActionProvider provider) {
        this(provider, true, true);
    }

    public ActionController(ActionProvider provider, boolean allowPopupMenu, boolean allowCursorChanges) {
        this.provider = provider;
        this.allowPopupMenu = allowPopupMenu;
        this.allowCursorChanges = allowCursorChanges;
    }

    /**
     * The controller's own provider takes precedence over the event source. A null result means
     * nothing actionable is under the mouse.
     */
    private ActionContext getActionContext(MouseEvent me, ActionReason action_reason) {
        if (provider != null)
            return provider.getActionContext(me, action_reason);
        if (me.getSource() instanceof ActionProvider)
            return ((ActionProvider)me.getSource()).getActionContext(me, action_reason);
        return null;
    }

    /**
     * With act false this only reports whether the gesture maps to an action, and with act true it
     * also performs it. A plain left click on a non-button with a concrete key other than
     * ACTION_MENU_KEY executes the action. A right click, or the menu key with any button, shows
     * the popup, and returns true even when popups are disallowed. For example, a left click on a
     * button whose key is not the menu key matches neither branch and returns false.
     */
    private boolean actInternal(MouseEvent me, ActionContext action_context, boolean act) {
        if (action_context == null)
            return false;
        if (SwingUtilities.isLeftMouseButton(me) && !SwingUtilities.isRightMouseButton(me) &&
            !(me.getSource() instanceof AbstractButton) && action_context.getActionKey() != null &&
            action_context.getActionKey() != ACTION_MENU_KEY) {
            if (act)
                ActionRegistry.executeAction(action_context);
            return true;
        }
        if (SwingUtilities.isRightMouseButton(me) || action_context.getActionKey() == ACTION_MENU_KEY) {
            if (allowPopupMenu && act)
                ActionRegistry.showActionMenu(action_context);
            return true;
        }
        return false;
    }

    // ---------- ActionListener implementation to activate ACTION_MENU upon button click ----------

    public void actionPerformed(ActionEvent e)  {
        // A mouse event centred on the button is built so that coordinate-based providers can
        // locate the action. The event reuses the action event's id and modifiers.
        Component component = (Component)e.getSource();
        MouseEvent me = new MouseEvent(component, e.getID(), 0, e.getModifiers(),
            component.getWidth() / 2, component.getHeight() / 2, 0, false);
        ActionContext action_context = getActionContext(me, ActionProvider.ACTION_MENU);
        if (action_context == null)
            return;
        ActionRegistry.executeAction(action_context);
    }

    // ---------- MouseListener implementation to activate ACTION_MENU upon object click ----------

    public void mouseClicked(MouseEvent me) {}

    /**
     * Components marked as MousePressedHandler run the release logic on press as well.
     */
    public void mousePressed(MouseEvent me) {
        if (me.getSource() instanceof ActionProvider.MousePressedHandler)
            mouseReleased(me);
    }

    public void mouseReleased(MouseEvent me) {
        if (isDisabled(me))
            return;
        // The first call probes without acting. Only if the CURSOR-reason context qualifies is the
        // MENU-reason context fetched and acted on, so a provider may return different contexts
        // for each reason.
        if (actInternal(me, getActionContext(me, ActionProvider.ACTION_CURSOR), false))
            actInternal(me, getActionContext(me, ActionProvider.ACTION_MENU), true);
    }

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}

    // ---------- MouseMotionListener implementation to update the cursor ----------

    public void mouseDragged(MouseEvent me) {}

    /**
     * Updates cursor according to the action under the mouse
     **/

    public void mouseMoved(MouseEvent me) {
        if (isDisabled(me))
            return;
        if (allowCursorChanges)
            updateCursor(me);
    }

    /**
     * Events without a component count as enabled.
     */
    private static boolean isDisabled(MouseEvent me) {
        return me.getComponent() != null && !me.getComponent().isEnabled();
    }

    private void updateCursor(MouseEvent me) {
        ActionContext action_context = getActionContext(me, ActionProvider.ACTION_CURSOR);
        Cursor cursor = null;
        // The registry cursor is used only when a key exists and DYNAMIC_CURSOR is set for the
        // context. Otherwise, or when the registry returns null, the default cursor is applied,
        // which also clears a cursor left by an earlier action.
        if (action_context != null && action_context.getActionKey() != null && UserProperties.get(action_context.getContextDescriptor(), UserProperty.DYNAMIC_CURSOR))
            cursor = ActionRegistry.getActionCursor(action_context);
        if (cursor == null)
            cursor = Cursor.getDefaultCursor();
        Util.setCursor((Component)me.getSource(), cursor);
    }
}
