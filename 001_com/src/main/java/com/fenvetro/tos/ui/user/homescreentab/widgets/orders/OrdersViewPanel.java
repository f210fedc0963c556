/*
 * Top-level content of the orders widget; it shows the orders component when a current account
 * exists and an error card when none does. An ActiveAccountAgent calls accountChanged on account
 * changes, and the constructor calls it once to pick the first card. Each call reloads all orders
 * from the account's order book, filters them through FilterStatus and pushes them into the orders
 * component. View selection is delegated to that component.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OrdersViewPanel extends JPanel {
    public OrdersViewPanel(ContextDescriptor cd) {
        this.cd = cd;

        // Layout
        setLayout(cardLayout = new CardLayout());

        // Donut and table with orders. The main component of the widget.
        mainComponent = UIName.set(new OrdersComponent(cd), "OrdersViewPanel.3");
        add(mainComponent, MAIN_CARD);

        // Error panel
        add(createLoadingErrorPanel(), ERROR_CARD);

        // Listen account changes
        ActiveAccountAgent agent = new ActiveAccountAgent(cd);
        agent.setListener(this::accountChanged);
        // Runs once right away, so the right card and data appear without waiting for the first
        // account change event.
        accountChanged();
    }

    private void accountChanged() {
        Account currentAccount = AccountAgent.getCurrentAccount(cd);
        // A null account shows the error card and leaves the orders component holding its previous
        // data, hidden until an account returns.
        if (currentAccount != null) {
            cardLayout.show(this, MAIN_CARD);
            // Orders matching no FilterStatus predicate are dropped here, which keeps the donut's
            // grouping by getStatus free of null statuses.
            List<OrderData> orders = FilterStatus.getFilteredOrders(currentAccount.getOrderBook().getAllOrders());
            mainComponent.accountChanged(orders);
        } else {
            cardLayout.show(this, ERROR_CARD);
        }
    }

    private static JComponent createLoadingErrorPanel() {
        // Shown when there is no current account
        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "OrdersViewPanel.2");
        JLabel label = UIName.set(new JLabel(LOADING_ERROR_LABEL), "OrdersViewPanel.1");
        GridBagConstraints gbc = new GridBagConstraints();
        // With no weights set, GridBagLayout centers the grid in the panel, so the single label
        // sits in the middle.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(label, gbc);
        return panel;
    }

    private static final String LOADING_ERROR_LABEL = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.orders.OrdersViewPanel.Error",
        "<html><p align='center'>Couldn't load<br/>order data</p></html>");

    private final OrdersComponent mainComponent;

    // Helpers
    private final ContextDescriptor cd;
    private final CardLayout cardLayout;
    private static final String MAIN_CARD = "MAIN";
    private static final String ERROR_CARD = "ERROR";

    public OrdersView getView() {
        return mainComponent.getView();
    }

    public void setView(OrdersView view) {
        mainComponent.setView(view);
    }
}
