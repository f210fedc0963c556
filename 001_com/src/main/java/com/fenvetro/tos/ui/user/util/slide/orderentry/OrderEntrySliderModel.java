/*
 * Holds the expanded state and slide strategy of one order-entry slider, and persists the expanded
 * flag in preferences under a boolean node. Only real state changes reach the single listener, so
 * loading a stored value equal to the current one notifies nothing. The slider is always reported
 * visible.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;

import org.jetbrains.annotations.NonNls;

public class OrderEntrySliderModel {
    @NonNls
    private static final Node<Boolean> ORDER_ENTRY_EXPANDED_PROPERTY =
        Node.ofBoolean("ORDER_ENTRY_EXPANDED");

    private final SlideStrategy strategy;

    private boolean expanded;

    private Listener listener;

    public OrderEntrySliderModel(SlideStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Setting the same value again does nothing and does not call the listener.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            fireStateChanged();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public SlideStrategy getStrategy() {
        return strategy;
    }

    /**
     * Only one listener is kept: a new one replaces the old one, and null removes it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void fireStateChanged() {
        if (listener != null) {
            listener.sliderStateChanged();
        }
    }

    public void loadConfiguration(Preferences node) {
        setExpanded(node.get(ORDER_ENTRY_EXPANDED_PROPERTY));
    }

    public void storeConfiguration(Preferences node) {
        node.put(ORDER_ENTRY_EXPANDED_PROPERTY, expanded);
    }

    public boolean isSliderVisible() {
        return true;
    }

    interface Listener {
        void sliderStateChanged();
    }
}
