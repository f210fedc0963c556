package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.order.OrderOriginActionOptions;
import com.fenvetro.tos.analytics.order.OrderOriginPath;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Cursor;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract class with convenience implementations of some of ActionItem methods.
 */
public abstract class AbstractActionItem implements ActionItem {

    /**
     * Display name returned by getName; may be null when built without setName.
     */
    protected final String name;

    protected final Cursor cursor;

    @NotNull
    protected final OrderOriginAction orderOriginAction;

    /**
     * Not final and defaults to EMPTY. Only the Builder path sets it, and addOriginPath reads it.
     */
    protected OrderOriginActionOptions orderOriginActionOptions = OrderOriginActionOptions.EMPTY;

    @Deprecated
    protected AbstractActionItem(String name) {
        this(name, null);
    }

    @Deprecated
    protected AbstractActionItem(String name, @Nullable Cursor cursor) {
        // Passes null context and key to ActionRegistry.registerAction.
        this(null, null, name, cursor);
    }

    /**
     * Creates new ActionItem and registers it for specified context and key
     *
     * @param cd     context
     * @param key    action key
     * @param name   name of action
     */
    @Deprecated
    protected AbstractActionItem(ContextDescriptor cd, ActionKey key, String name) {
        this(cd, key, name, null);
    }

    /**
     * Creates new ActionItem and registers it for specified context and key
     *
     * @param cd     context
     * @param key    action key
     * @param name   name of action
     */
    @Deprecated
    protected AbstractActionItem(@Nullable ContextDescriptor cd, @Nullable ActionKey key, String name,
            @Nullable Cursor cursor) {
        this.name = name;
        this.cursor = cursor;
        // Items made by the deprecated constructors always carry OrderOriginAction.EMPTY, so their
        // origin paths name no specific action.
        this.orderOriginAction = OrderOriginAction.EMPTY;
        ActionRegistry.registerAction(cd, key, this);
    }

    public static Builder<? extends Builder<?>> builder() {
        return new Builder<>();
    }

    public static Builder<? extends Builder<?>> builderFrom(AbstractActionItem actionItem) {
        return new Builder<>(actionItem);
    }

    /**
     * Unlike the deprecated constructors, this one does not call ActionRegistry.registerAction.
     */
    protected AbstractActionItem(Builder<?> builder) {
        this.name = builder.name;
        this.cursor = builder.cursor;
        this.orderOriginAction = builder.orderOriginAction;
        this.orderOriginActionOptions = builder.orderOriginActionOptions;
    }

    @Override
    public Cursor getActionCursor(ActionContext actionContext) {
        return cursor;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        // Null when isActionAvailable is false, so callers get no menu entry rather than a
        // disabled one.
        return isActionAvailable(context) ? createSimpleActionMenu(context) : null;
    }

    /**
     * Returns true when action could be permitted for specified context.
     * This method is used by base implementation of createActionMenu method.
     * Default implementation simply returns "true".
     * @param context context
     * @return true when action could be executed
     */
    public boolean isActionAvailable(ActionContext context) {
        return true;
    }

    public String getName() {
        return name;
    }

    /**
     * Hook for a context-dependent label; the default ignores the context.
     */
    protected String getName(ActionContext context) {
        return getName();
    }

    protected final CustomMenuItem createSimpleActionMenu(ActionContext context) {
        // Every item gets the same UI name, whatever its label.
        CustomMenuItem mi = UIName.set(new CustomMenuItem(getName(context)), "AbstractActionItem.1");
        return adjustMenuItem(context, mi);
    }

    /**
     * A menu named after this item, shown with the icon, that holds the items.
     */
    protected JMenuItem createActionMenu(Collection<JMenuItem> items, Icon icon) {
        JMenu menu = new JMenu(name);
        for (JMenuItem item : items) {
            menu.add(item);
        }
        menu.setIcon(icon);
        return menu;
    }

    protected CustomMenuItem adjustMenuItem(ActionContext context, CustomMenuItem mi) {
        // The listener captures the context from menu creation, and the enabled state is computed
        // only once here, not at click time.
        mi.addActionListener(ae -> executeAction(context));
        mi.setEnabled(isEnabled(context));
        return mi;
    }

    /**
     * Registers action element in current registry for locality specified by context and actionKey.
     * @param cd  context
     * @param key action key
     */
    @Deprecated
    public void registerAction(ContextDescriptor cd, ActionKey key) {
        ActionRegistry.registerAction(cd, key, this);
    }

    public OrderDataNode createTrackedOrder(OrderData orderData, ContextDescriptor cd, OrderOriginActionOptions actionOptions) {
        // Uses the options passed in, not this item's orderOriginActionOptions field.
        OrderOriginPath path = OrderOriginPathManager.collectOriginPath(cd, orderOriginAction, actionOptions);
        
        return new OrderDataNode(orderData, path);
    }

    public OrderDataNode createTrackedOrder(OrderData orderData, ContextDescriptor cd) {
        // Passes EMPTY options rather than this item's orderOriginActionOptions; addOriginPath
        // uses the field instead.
        return createTrackedOrder(orderData, cd, OrderOriginActionOptions.EMPTY);
    }

    public void addOriginPath(OrderDataNode orderDataNode, ContextDescriptor cd) {
        OrderOriginPath path = OrderOriginPathManager.collectOriginPath(cd, orderOriginAction, orderOriginActionOptions);
        orderDataNode.setOrderOriginPath(path);
    }

    public boolean isEnabled(ActionContext context) {
        return true;
    }

    @SuppressWarnings({"WeakerAccess"})
    public static class Builder<T extends Builder<T>> {

        protected String name;
        protected Cursor cursor;
        @NotNull
        protected OrderOriginAction orderOriginAction = OrderOriginAction.EMPTY;
        private OrderOriginActionOptions orderOriginActionOptions = OrderOriginActionOptions.EMPTY;

        public Builder() {}

        public Builder(AbstractActionItem actionItem) {
            // Copies references, so the new builder shares the cursor, action and options objects
            // with the item.
            this(); //default init
            this.name = actionItem.name;
            this.cursor = actionItem.cursor;
            this.orderOriginAction = actionItem.orderOriginAction;
            this.orderOriginActionOptions = actionItem.orderOriginActionOptions;
        }

        public T setName(String name) {
            this.name = name;
            return getThis();
        }

        public T setCursor(Cursor cursor) {
            this.cursor = cursor;
            return getThis();
        }
        
        public T setOrderOriginAction(@NotNull OrderOriginAction orderOriginAction) {
            this.orderOriginAction = orderOriginAction;
            return getThis();
        }

        public T setOrderOriginActionOptions(@NotNull OrderOriginActionOptions orderOriginActionOptions) {
            this.orderOriginActionOptions = orderOriginActionOptions;
            return getThis();
        }

        @SuppressWarnings("unchecked")
        protected T getThis() {
            // The unchecked cast is erased and never fails here; a mismatched T only fails later
            // at the caller.
            return (T) this;
        }
    }
}
