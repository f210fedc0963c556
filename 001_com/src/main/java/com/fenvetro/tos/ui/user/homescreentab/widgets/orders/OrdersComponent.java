/*
 * Holds the orders widget body as a card layout with a donut chart card and a table card, and
 * switches between them by OrdersView. accountChanged pushes the same order list into both views,
 * so whichever card is shown is already current. Mouse listeners registered on this panel are
 * forwarded to both child views. A plain left click on either view opens a detached order book
 * window and reports an analytics event.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPanel;

public class OrdersComponent extends JPanel {
    private final ContextDescriptor cd;
    private final OrdersDonutView donut;
    private final OrdersTableView table;
    private final CardLayout cardLayout;
    /**
     * Selected view; starts as CHART to match the donut card shown in the constructor.
     */
    private OrdersView view;

    public OrdersComponent(ContextDescriptor cd) {
        this.cd = cd;
        this.view = OrdersView.CHART;

        // Layout
        setLayout(cardLayout = new CardLayout());

        // Donut
        donut = UIName.set(new OrdersDonutView(), "OrdersComponent.2");
        add(donut, DONUT_CARD);

        // Table
        table = UIName.set(new OrdersTableView(cd), "OrdersComponent.1");
        add(table, TABLE_CARD);

        cardLayout.show(this, DONUT_CARD);

        AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
        // This goes through the overridden addMouseListener below, so the click handler ends up on
        // the donut and the table, not on this panel itself.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // Exact equality with BUTTON1_MASK means a left click with no modifier keys held;
                // a shift-click, ctrl-click or right click does nothing.
                if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
                    popUpOrderBook();
                    reporter.report("dock", "widget", "widget activity", "Orders", "order book");
                }
            }
        });
    }

    /**
     * Forwards the listener to both child views instead of registering it on this panel, so clicks
     * on either card reach it.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        donut.addMouseListener(l);
        table.addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        donut.removeMouseListener(l);
        table.removeMouseListener(l);
    }

    /**
     * Creates a detached context from this widget's context and builds a child frame and an
     * expanded, static-mode OrderBookPanel on it; the title prefix binding and action relocation
     * apply to that new context.
     */
    private void popUpOrderBook() {
        ContextDescriptor detachedCD = DetachedFrame.createDetachedContext(cd);
        DetachedFrame frame = UIName.set(new ChildFrame(detachedCD), "OrdersComponent.4");
        SymbolsTitlePrefix.bind(detachedCD);
        OrderBookPanel content = UIName.set(new OrderBookPanel( detachedCD, true), "OrdersComponent.3");
        content.setExpanded(true);
        content.setStaticMode(true);

        ActionRegistry.relocateAction(detachedCD, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 518);
        frame.setContentLayoutName("ORDER BOOK");
        frame.setBoundsOver(true, this, new Dimension(400, 200));
        frame.setTitleParameters(OrderBookPanel.ORDER_BOOK_TITLE, true);
        // Content is set before setVisible, so the frame appears already populated.
        frame.setContent(content);
        frame.setVisible(true);
    }

    /**
     * Sets a list of orders
     * Don't forget to filter list before putting it here.
     * @param orders - subscription data, filtered from orders
     */
    public void accountChanged(List<OrderData> orders) {
        donut.accountChanged(orders);
        table.accountChanged(orders);
    }

    public void setView(OrdersView view) {
        this.view = view;
        updateVisibleComponent();
    }

    public OrdersView getView() {
        return view;
    }

    private void updateVisibleComponent() {
        // Each OrdersView value maps to one card name; an added enum constant without a case here
        // would leave the current card showing.
        switch (view) {
        case CHART:
            // default shown
            cardLayout.show(this, DONUT_CARD);
            break;
        case DETAILS:
            cardLayout.show(this, TABLE_CARD);
            break;
        }
    }

    /**
     * Card names used as CardLayout constraints; they only need to be distinct within this panel.
     */
    private static final String DONUT_CARD = "DONUT";
    private static final String TABLE_CARD = "TABLE";
}
