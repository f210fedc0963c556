package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Cursor;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.Nullable;

/**
 * Generic action item simplifies implementation of generic ActionItems.
 * There is a hierarchy of abstract classes which can be used for some specific cases.
 * The class is always generified for concrete "ActionContext" but most often it can be
 * safely generified for class hierarchy or even Object if it is very specific.
 * <p>
 * Methods that need to be implemented or overrided:<ol>
 * <li><b>getContext</b> - first method that need to be implemented.
 *   It creates specific "Context" from top-level ActionContext.</li>
 * <li><b>executeAction</b> - this method should be implemented to provide action processing
 *   which is common for menu and global key based action.
 *   Also it would gets useful "Context" as an additional parameter.</li>
 * <li><b>isActionAvailable</b> - this method checks if specific action provided by this ActionItem is
 *   available. This method can be used for both menu and key based action processing.</li>
 * <li><b>isEnabled</b> - this method checks if specific action provided by this ActionItem is enabled.
 *   ActionItem can still be selected from the list of actions but it is highlighted as disabled.</li>
 * <li><b>getName</b> - this method provides item name specifically for the action_context.
 *   It is used only when this ActionItem is used for specific menu action.</li>
 * <li><b>adjustMenuItem</b> - gives way to adjust or add anything to the menu item creation.
 *   Called only when menu is created.</li>
 * </ol>
 * Additionally, the following methods could possibly be useful to override:<ul>
 * <li><b>hasNoMenuItem</b> - by default is {@code false}, i.e. menu item is created for each ActionItem.
 *   This method could be overridden to set it to {@code true} if there is no menu item
 *   created for this ActionItem at all.</li>
 * </ul>
 */
public abstract class GenericActionItem<T> implements ActionItem {
    protected final String name;

    protected final Cursor cursor;

    protected GenericActionItem(String name) {
        this(name, null);
    }

    protected GenericActionItem(String name, @Nullable Cursor cursor) {
        this(null, null, name, cursor);
    }

    protected GenericActionItem(ContextDescriptor cd, ActionKey key, String name) {
        this(cd, key, name, null);
    }

    /**
     * Registers this item for the key in cd only when both are non-null. Registration runs before
     * subclass constructors, so subclass fields are still unset at that moment.
     */
    protected GenericActionItem(@Nullable ContextDescriptor cd, @Nullable ActionKey key, String name,
                                @Nullable Cursor cursor) {
        this.name = name;
        this.cursor = cursor;
        ActionRegistry.registerAction(cd, key, this);
    }

    @Override
    public Cursor getActionCursor(ActionContext action_context) {
        return cursor;
    }

    public String getName() {
        return name;
    }

    /**
     * Executes action. This may be called when menu host is notified about global key based action.
     *
     * @param context The context of the action.
     * @param ctx The specific context of the action.
     */
    public abstract void executeAction(ActionContext context, T ctx);

    @Override
    public final void executeAction(ActionContext context) {
        T ctx = getContext(context);
        // Reads as hasNoMenuItem() || (all three checks). Items without a menu item run
        // unconditionally, and others must be available for both contexts and enabled.
        if (hasNoMenuItem() || isActionAvailable(ctx) && isEnabled(ctx) && isActionAvailable(context))
            executeAction(context, ctx);
    }

    /**
     * Checks if the specified context is suitable for this action executor.
     * @param context The context of the action.
     * @see #executeAction(ActionContext)
     */
    protected boolean isActionAvailable(ActionContext context) {
        return true;
    }

    @Override
    public final JMenuItem createActionMenu(ActionContext context) {
        T ctx = getContext(context);
        // Only the T-typed availability is checked here. A null return makes ActionRegistry skip
        // the key.
        return isActionAvailable(ctx) ? createSimpleActionMenu(context, ctx) : null;
    }

    /**
     * Returns true if there is no menu item corresponding to this {@link ActionItem} at all.
     * Can be overridden to return true.
     */
    public boolean hasNoMenuItem() {
        return false;
    }

    /**
     * Checks if the specified context is suitable for this action executor.
     * @param context The specific context of the action.
     * @return true is the action can be performed in the specified context.
     */
    public boolean isActionAvailable(T context) {
        // By default an item with no menu item is also unavailable, so createActionMenu returns
        // null for it while executeAction still runs it.
        return !hasNoMenuItem();
    }

    /**
     * @param context The specific context of the action.
     * @return Returns menu item name for the menu item corresponding to this action
     * when showing menu for specified action context.
     */
    protected String getName(T context) {
        return getName();
    }

    /**
     * Creates simple menu item for this action item.
     * @param context The context of the action.
     * @param ctx The specific context of the action.
     * @return newly created menu item
     * @see #adjustMenuItem(ActionContext, T, JMenuItem)
     */
    protected JMenuItem createSimpleActionMenu(ActionContext context, T ctx) {
        JMenuItem mi = UIName.set(new JMenuItem(getName(ctx)), "GenericActionItem.1");
        adjustMenuItem(context, ctx, mi);
        return mi;
    }

    /**
     * Adjusts newly created menu item.
     * Adds action listener and sets the enabled state by default.
     * @param context The context of the action.
     * @param ctx The specific context of the action.
     * @param mi Menu item
     */
    protected void adjustMenuItem(ActionContext context, T ctx, JMenuItem mi) {
        // The listener calls the two-argument executeAction directly, with ctx captured now, so
        // the availability checks of executeAction(ActionContext) are skipped. Overrides that skip
        // super lose both the listener and the enabled state.
        mi.addActionListener(ae -> executeAction(context, ctx));
        mi.setEnabled(isEnabled(ctx));
    }

    /**
     * Checks if the action is enabled in the specified context.
     * @param context The specific context of the action.
     * @return true if the action is enabled in the specified context.
     */
    public boolean isEnabled(T context) {
        // A disabled item is still shown, only greyed, and executeAction(ActionContext) also
        // refuses it.
        return true;
    }

    /**
     * Provides the specific action context for menu item creation.
     */
    protected abstract T getContext(ActionContext context);
}
