/*
 * Plugs the orders view and its preferences form into the configurable widget framework and keeps
 * the selected OrdersView in step across the live view, the form and stored configuration.
 * Applying copies the form's choice to the view, canceling resets the form from the view, and
 * loading sets both from the stored node.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

public class OrdersWidget extends ConfigurableWidget<OrdersViewPanel, OrdersPreferencesPanel> {
    public OrdersWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
        super(cd, guiName, listener);
    }

    @Override
    protected OrdersViewPanel createWidgetContentView() {
        return UIName.set(new OrdersViewPanel(getContextDescriptor()), "OrdersWidget.1");
    }

    @Override
    protected OrdersPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new OrdersPreferencesPanel(), "OrdersWidget.2");
    }

    @Override
    protected void cancelChanges() {
        // Resets the form to the view currently displayed, discarding any unapplied toggle change.
        preferencesContent.setView(widgetContent.getView());

    }

    @Override
    protected void applyChanges() {
        widgetContent.setView(preferencesContent.getView());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Both the view and the form are set from the same stored value, so they agree right after
        // loading.
        OrdersView view = node.get(VIEW);
        widgetContent.setView(view);
        preferencesContent.setView(view);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Stores the displayed view, not the form's choice, so an unapplied toggle change is not
        // persisted.
        node.put(VIEW, widgetContent.getView());
    }

    /**
     * Configuration node for the view, keyed VIEW and typed to OrdersView.
     */
    private static final Node<OrdersView> VIEW = Node.ofEnum("VIEW", OrdersView.CHART, OrdersView.class);
}
