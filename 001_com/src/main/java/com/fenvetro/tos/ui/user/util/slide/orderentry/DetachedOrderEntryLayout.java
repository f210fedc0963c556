/*
 * Builds the content of a detached order-entry window. The constructor binds a configuration point
 * under the parent context, finds the parent's detached frame, tags the frame with the layout name
 * ORDER_ENTRY and puts a detached OrderEntryTools panel in its center. Each order editor change
 * sets the window title and a description line from the first order's instrument; with no valid
 * order, the plain title is used and the description is empty. The frame height follows the
 * panel's required height, except while a configuration load is running. Closing the window
 * detaches the bound context from its parent.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Detached order entry content.
 */
public class DetachedOrderEntryLayout implements ConfigurableLayout, AutoCloseable {
    /**
     * Plain title, used when updateTitle gets a null or empty symbol.
     */
    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.util.slide.orderentry.DetachedOrderEntryLayout.Title",
        "Order Entry"
    );
    /**
     * Pattern with one %s slot that updateTitle fills with the symbol through String.format.
     */
    private static final String TITLE_WITH_SYMBOL = LocalizerHook.getString_u(
        "userbase.util.slide.orderentry.DetachedOrderEntryLayout.TitleWithSymbol",
        "%s - Order Entry"
    );

    private final ContextDescriptor cd;
    private final OrderEntryTools orderEntryTools;
    private final DetachedFrame frame;

    /**
     * Creates {@link DetachedOrderEntryLayout}.
     */
    public DetachedOrderEntryLayout(ContextDescriptor parentCd, @Nullable OrderData order) {
        // The container is kept in a local so the order book listener below can ask whether a
        // configuration load is in progress.
        InformativeConfigurableContainer configurableContainer = new InformativeConfigurableContainer(this);
        // cd is the child context bound to this layout; the tools panel is created under it, and
        // close() detaches it again.
        cd = ConfigurationPoint.bind(parentCd, configurableContainer);
        frame = DetachedFrame.lookup(parentCd);
        // isDetachedFrame checks for this exact name to recognise an order-entry window.
        frame.setContentLayoutName("ORDER_ENTRY");
        orderEntryTools = UIName.set(OrderEntryTools.createDetached(cd, order),
            "DetachedOrderEntryLayout.1");
        orderEntryTools.setButtonText("");
        orderEntryTools.addOrderEditorChangeListener(this::orderChanged);
        // This first title uses the given order's raw symbol; the orderChanged call at the end of
        // the constructor replaces it with the editor's current order.
        String symbol = order != null ? order.getSymbol() : "";
        updateTitle(symbol);
        frame.getContentPane().add(orderEntryTools, BorderLayout.CENTER);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        // Expanding or collapsing the order book changes the height the panel needs, so the frame
        // is resized. While loadConfiguration runs, the flag suppresses this.
        orderEntryTools.getOrderBook().addPropertyChangeListener(
            "DropDownPanel.expanded.property",
            e -> {
                if (!configurableContainer.isConfigLoading()) {
                    updateFrameHeight();
                }
            }
        );
        updateFrameHeight();
        orderChanged();
    }

    /**
     * Changes the frame height by the difference between the required and current root pane height
     * and keeps the width. For example, a 500 tall frame with a 470 tall root pane and a required
     * 600 becomes 630 tall, so the 30 pixels outside the root pane are kept.
     */
    private void updateFrameHeight() {
        int rootHeight = frame.getRootPane().getHeight();
        int requiredRootHeight = orderEntryTools.getRequiredHeight();
        frame.setSize(frame.getWidth(), frame.getHeight() + requiredRootHeight - rootHeight);
    }

    @Override
    public void close() {
        cd.detachFromParent();
    }

    public Container getContent() {
        return frame.getContentPane();
    }

    @Override
    public String getLayoutName() {
        return "ORDER_ENTRY";
    }

    /**
     * Returns false for a context without a detached frame, or whose frame holds other content.
     */
    public static boolean isDetachedFrame(ContextDescriptor cd) {
        DetachedFrame frame = DetachedFrame.lookup(cd);
        return frame != null && "ORDER_ENTRY".equals(frame.getContentLayoutName());
    }

    /**
     * Reads only the first order of the editor. The symbol loses its default namespace, and the
     * description leaves out conditions and also leaves out position effect when
     * isSkipPositionEffect is true for the context's passport property. An empty list or an
     * invalid instrument leaves the symbol null and the description empty.
     */
    private void orderChanged() {
        String description = "";
        String symbol = null;
        List<OrderDataNode> orders = orderEntryTools.getOrders();
        if (!orders.isEmpty()) {
            OrderDataNode order = orders.get(0);
            if (order.isValidInstrument()) {
                symbol = FutureUtil.dropDefaultNamespace(order.getInstrument(), order.getSymbol());
                boolean skipPositionEffect = OrderConfirmationUtil.isSkipPositionEffect(
                    UserPassportProperty.lookup(cd));
                description = OrderConfirmationUtil.DATA_FORMATTER.appendOrderDescriptionWithoutConditions(
                        new StringBuilder(), order, skipPositionEffect, false).toString();
            }
        }
        updateTitle(symbol);
        orderEntryTools.setOrderDescription(description);
    }

    private void updateTitle(String symbol) {
        String title = symbol != null && !symbol.isEmpty() ? String.format(TITLE_WITH_SYMBOL, symbol) : TITLE;
        frame.setTitleParameters(title, false);
    }

    /**
     * Records whether loadConfiguration is running, so listeners can ignore layout changes that
     * the load triggers.
     */
    private static class InformativeConfigurableContainer extends ConfigurableContainer {
        private boolean isConfigLoading;

        public InformativeConfigurableContainer(ConfigurableLayout configurable) {
            super(configurable);
        }

        public final boolean isConfigLoading() {
            return isConfigLoading;
        }

        public void loadConfiguration(Preferences node) {
            isConfigLoading = true;
            try {
                super.loadConfiguration(node);
            } finally {
                isConfigLoading = false;
            }
        }
    }
}
