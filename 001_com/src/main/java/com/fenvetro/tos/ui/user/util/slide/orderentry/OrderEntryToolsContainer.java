/*
 * Places an order entry tools panel as a sliding side component next to a main component and ties
 * its expansion to context events. The constructor publishes the container in the context under
 * SLIDER, so the static setExpanded and createDetached can find it. It also collapses the slider
 * after an order is sent, revalidates on tool actions and on-demand mode changes, and registers a
 * slide-up action for a compound tab's selected tab outside the main window. On an active tab
 * change, the tab's slider model is swapped in once the tab is shown. After that, model and
 * container stay in step both ways: model changes reach the container through the model listener,
 * and terminate writes the final state back when a slide finishes.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolPropertyActionItem;
import com.fenvetro.tos.ui.user.centrals.orders.OrderCentral;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.slide.SlideContainerTimings;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideDividerContainer;

import java.awt.Component;

/**
 * Slide container that shows order entry tools beside the main component.
 */
public class OrderEntryToolsContainer extends SlideDividerContainer
    implements ConfigurableLayout
{
    public static final PropertyKey<OrderEntryToolsContainer> SLIDER =
        new AlwaysFirePropertyKey<>(OrderEntryToolsContainer.class, false);

    private static final String SLIDE_UP = LocalizerHook.getString_u(
        "userbase.util.slide.OrderEntryToolsContainer.SlideUp",
        "Slide up");

    private final ContextDescriptor cd;
    private final OrderEntryTools tools;
    private OrderEntrySliderModel model;
    private Runnable latestTabChangeAction;

    public OrderEntryToolsContainer(ContextDescriptor cd, Component mainComponent, OrderEntryTools tools) {
        super(mainComponent, tools, SlideContainerTimings.ORDER_ENTRY_TOOLS_CONTAINER);
        this.cd = cd;
        this.tools = tools;
        tools.addActionListener(e -> revalidate());
        cd.addListener((PropertyKey)OnDemandModeProperty.KEY,
            key -> revalidate());
        cd.bind(SLIDER);
        SLIDER.setValue(cd, this);
        // collapse after an order is sent
        cd.addListener(OrderCentral.ORDER_SEND_KEY,
            key -> setExpanded(false));
        // The slide-up action is registered when the context has no detached frame, or when its
        // frame is not the main one.
        if (DetachedFrame.KEY.getValue(cd) == null ||
            !DetachedFrame.KEY.getValue(cd).isMain())
        {
            if (mainComponent instanceof CompoundTab) {
                ConfigurableTab selectedLayout = ((CompoundTab)mainComponent).getSelectedTab();
                ActionRegistry.registerAction(cd, SymbolActionItem.SLIDER_UP,
                        new SymbolPropertyActionItem(selectedLayout.getContextDescriptor(), this, SLIDE_UP, true, false));
            }
        }
        cd.addListener(DetachedFrame.ACTIVE_TAB, key -> activeTabChanged());
    }

    /**
     * Runs when a slide ends. The model records the final state, and showing the tools moves focus
     * to the send button.
     */
    @Override
    protected void terminate(boolean show, double position) {
        super.terminate(show, position);
        if (model != null) {
            model.setExpanded(show);
        }
        if (tools != null && show) {
            tools.requestFocusIntoSendButton();
        }
    }

    /**
     * The new tab's model is captured now but applied only once the tab is shown. If another tab
     * change comes first, latestTabChangeAction no longer matches and the older action does
     * nothing. When the slider is pinned, its current expanded state is written into the incoming
     * model, so it carries over across tabs.
     */
    protected void activeTabChanged() {
        ConfigurableTab tab = DetachedFrame.ACTIVE_TAB.getValue(cd);
        OrderEntrySliderModel model = tab.getSlideModel();
        // Only the most recent tab change is applied once the tab is shown.
        tab.delayTillShown(latestTabChangeAction = new Runnable() {
            @Override
            public void run() {
                if (latestTabChangeAction == this) {
                    if (OrderEntryTools.SLIDER_PINNED.getValue(cd)) {
                        model.setExpanded(isExpanded());
                    }
                    setModel(model);
                }
            }
        });
    }

    /**
     * The old model's listener is removed so it can no longer drive this container. The new
     * listener is set last, after the model's state has been applied.
     */
    private void setModel(OrderEntrySliderModel model) {
        if (this.model != null) {
            this.model.setListener(null);
        }
        this.model = model;
        setStrategy(model.getStrategy());
        setExpandedNow(model.isExpanded());
        slideComponent.setVisible(model.isSliderVisible());
        model.setListener(() -> setExpanded(model.isExpanded()));
    }

    public OrderEntryTools getOrderEntryTools() {
        return tools;
    }

    /**
     * Refuses only when pinned and already expanded. A pinned, collapsed slider can still expand,
     * and an unpinned one follows every request.
     */
    @Override
    public void setExpanded(boolean expanded) {
        // a pinned and expanded slider keeps its state
        if (!OrderEntryTools.SLIDER_PINNED.getValue(cd) || !isExpanded()) {
            super.setExpanded(expanded);
        }
    }

    /**
     * Expands or collapses the slider bound to the given context, if there is one.
     */
    public static void setExpanded(ContextDescriptor cd, boolean expanded) {
        // Contexts without a slider are ignored.
        OrderEntryToolsContainer slider = SLIDER.getValue(cd);
        if (slider != null) {
            slider.setExpanded(expanded);
        }
    }

    /**
     * Builds a container for a detached window with fresh tools in the detached context. If the
     * original context has a slider, its tools expansion and expanded state are copied. The
     * strategy is taken from the tab's slide model.
     */
    public static OrderEntryToolsContainer createDetached(ContextDescriptor detachedCD,
        ContextDescriptor originalCD, ConfigurableTab layout)
    {
        OrderEntryToolsContainer detached = new OrderEntryToolsContainer(
            detachedCD, layout,
            UIName.set(OrderEntryTools.create(detachedCD), "OrderEntryToolsContainer.1")
        );
        // copy the state of the original slider
        OrderEntryToolsContainer original = SLIDER.getValue(originalCD);
        if (original != null) {
            detached.tools.setExpanded(original.tools);
            detached.setExpandedNow(original.isExpanded());
        }
        detached.setStrategy(layout.getSlideModel().getStrategy());
        return detached;
    }

    /**
     * Delegates to the main component if it is configurable.
     */
    @Override
    public void configure(Preferences node) {
        Component c = getMainComponent();
        if (c instanceof ConfigurableLayout) {
            ((ConfigurableLayout)c).configure(node);
        }
    }

    /**
     * This container has no data set to load.
     *
     * @param contextNode root preferences node
     */
    public void loadConfiguration(Preferences contextNode) {}

    /**
     * This container has no data set to store.
     *
     * @param contextNode root preferences node
     * @see ConfigurableLayout
     */
    @Override
    public void storeConfiguration(Preferences contextNode) {
        // nothing to store
    }

    /**
     * @return layout name of the main component if it is configurable, otherwise an empty string.
     */
    @Override
    public String getLayoutName() {
        Component c = getMainComponent();
        if (c instanceof ConfigurableLayout) {
            return ((ConfigurableLayout)c).getLayoutName();
        } else {
            return "";
        }
    }
}
