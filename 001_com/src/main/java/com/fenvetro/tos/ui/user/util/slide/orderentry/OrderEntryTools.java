/*
 * Builds the order-entry section, a panel holding the order book, the order editor and the order
 * description, in a regular or a detached variant. Each factory first constructs the panel, which
 * binds a configuration point under the given context. It then passes in a matching model built on
 * that bound context. initialize takes the title, title panel, content and size scheme from the
 * model, and nearly every public method forwards to that model, so the model must be set before
 * anything else is called. detachComponent opens a detached order-entry window over the current
 * one, seeded with a new order made similar to the order stored for detaching.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentHeaderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderDetachActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * UI panel for order entry control.
 * Contains order book, order editor and order description.
 */
public class OrderEntryTools extends StaticSection
    implements ConfigurableLayout, DetachableComponent
{
    /**
     * Context flag read by the slide container: when true, an expanded slider is not collapsed.
     */
    public static final BooleanKey SLIDER_PINNED = new BooleanKey();

    @NonNls
    private static final String LAYOUT_NAME = "ORDER ENTRY AND ORDER QUEUE";

    private final ContextDescriptor cd;
    private OrderEntryToolsModel oetModel;

    /**
     * getOrderEditorBindPoint chooses where the editor binds: the detached context anchor for a
     * desktop context, otherwise the given context.
     */
    public static OrderEntryTools create(ContextDescriptor cd) {
        OrderEntryTools orderEntryTools = new OrderEntryTools(cd);
        orderEntryTools.initialize(cd,
            new RegularOrderEntryToolsModel(orderEntryTools.getContextDescriptor(),
                getOrderEditorBindPoint(cd), orderEntryTools));
        return orderEntryTools;
    }

    public static OrderEntryTools createDetached(ContextDescriptor cd, OrderData order) {
        OrderEntryTools orderEntryTools = new OrderEntryTools(cd);
        orderEntryTools.initialize(cd,
            new DetachedOrderEntryToolsModel(orderEntryTools.getContextDescriptor(),
                getOrderEditorBindPoint(cd), orderEntryTools, order));
        return orderEntryTools;
    }

    private OrderEntryTools(ContextDescriptor cd) {
        setBorder(BorderFactory.createEmptyBorder());
        this.cd = ConfigurationPoint.bind(cd, this);
    }

    /**
     * createTitlePanel runs before the content and size scheme are taken, and the detached model
     * creates its description label there.
     */
    private void initialize(ContextDescriptor cd, OrderEntryToolsModel oetModel) {
        this.oetModel = oetModel;
        setText(oetModel.getTitle());
        setTitle(oetModel.createTitlePanel(cd));
        setContent(oetModel.getPanels());
        setSizeSchemeGetter(oetModel.getSizeSchemeGetter());
    }

    public OrderBookPanel getOrderBook() {
        return oetModel.getOrderBook();
    }

    public void configure(Preferences prefs) {
        oetModel.configure(prefs);
    }

    public void addActionListener(ActionListener listener) {
        oetModel.addActionListener(listener);
    }

    /**
     * Sizes and positions the detached frame over this panel's window, then builds the detached
     * layout. ORDER_TO_DETACH is expected to hold an order in the context.
     */
    @Override
    public Container detachComponent(ContextDescriptor cd) {
        DetachedFrame frame = DetachedFrame.lookup(cd);
        Dimension size = calcDetachedFrameSize();
        frame.setBoundsOver(SwingUtilities.getWindowAncestor(this), this, size);
        OrderData order = OrderDetachActionItem.ORDER_TO_DETACH.getValue(cd);
        OrderData similarOrder = order.createNewSimilarOrder();
        DetachedOrderEntryLayout layout = new DetachedOrderEntryLayout(cd, similarOrder);
        return layout.getContent();
    }

    /**
     * Keeps this panel's width and height, but when the order book is expanded it drops the part
     * of the book below its floating header. For example, a 600 tall panel with a 300 tall book
     * whose header ends at y 40 gives 600 - (300 - 40) = 340.
     */
    private Dimension calcDetachedFrameSize() {
        // use current size
        int width = getWidth();
        int height = getHeight();
        // drop the part of an expanded order book that lies below its header
        OrderBookPanel orderBook = oetModel.getOrderBook();
        if (orderBook.isExpanded()) {
            ComponentHeaderPanel header = orderBook.getComponentScrollableHeaderPanel();
            height -= orderBook.getHeight() - header.getY() - header.getHeight();
        }
        return new Dimension(width, height);
    }

    public void requestFocusIntoSendButton() {
        oetModel.requestFocusIntoSendButton();
    }

    /**
     * Copies the expansion state of another tools panel into this one, as createDetached in the
     * slide container does.
     */
    public void setExpanded(OrderEntryTools other) {
        oetModel.setExpanded(other);
    }

    public boolean isOrderEntryAndSavedPanelExpanded() {
        return oetModel.isOrderEntryAndSavedPanelExpanded();
    }

    public void setOrderDescription(String description) {
        oetModel.setOrderDescription(description);
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    private static ContextDescriptor getOrderEditorBindPoint(ContextDescriptor cd) {
        return DesktopUtils.isDesktop(cd) ? DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : cd;
    }

    public void loadConfiguration(Preferences node) {
        oetModel.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        oetModel.storeConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    /**
     * The detached layout uses this value to size its frame.
     */
    public int getRequiredHeight() {
        return oetModel.getRequiredHeight();
    }

    public void addOrderEditorChangeListener(OrderEditorListener listener) {
        oetModel.addOrderEditorChangeListener(listener);
    }

    public List<OrderDataNode> getOrders() {
        return oetModel.getOrders();
    }
}
