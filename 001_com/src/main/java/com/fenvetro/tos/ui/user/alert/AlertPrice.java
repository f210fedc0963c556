/*
 * Keeps an alert's price on an OrderDataNode either following an unlocked value or pinned to a
 * fixed level, for example one set from a chart drawing. A listener on the entity list re-applies
 * the unlocked value after every list change while the price is not fixed, then notifies the
 * AlertPriceListener. setFixedPrice runs inside an EventController, so its own replaceEntity call
 * does not trigger a second notification. Set the listener before any price change, and call
 * removeFromEntityListListeners when done.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.toschart.drawings.WizardPriceListener;

import java.util.List;

public class AlertPrice implements WizardPriceListener {

    /**
     * Last value passed to setUnlockedPrice; it is applied whenever the price is not fixed.
     */
    private double unlockedValue;
    private AlertPriceListener listener;
    private final OrderDataNode node;
    private final EntityList<OrderDataNode> entityList;
    /**
     * Entered during setFixedPrice; while it is busy, notifyListener does nothing.
     */
    private final EventController notificationController = new EventController();
    private final EntityListListener<OrderDataNode> entityListListener;

    public AlertPrice(EntityList<OrderDataNode> entityList, OrderDataNode node) {
        this.node = node;
        this.entityList = entityList;
        entityListListener = new EntityListListener<OrderDataNode>() {
            @Override
            public void entityListChanged(EntityList<OrderDataNode> orderDataNodes,
                    List<OrderDataNode> changedEntities) {
                if (!node.isPriceFixed())
                    node.setPrice(unlockedValue);
                notifyListener();
            }
        };
        entityList.addEntityListListener(entityListListener);
    }

    public void removeFromEntityListListeners() {
        entityList.removeEntityListListener(entityListListener);
    }

    private void setPriceValue(double price) {
        node.setPrice(price);
        // Replacing the node with itself publishes the change to the list's listeners, including
        // the one above.
        entityList.replaceEntity(node, node);
    }

    public double getValue() {
        // Returns the price with the alert offset applied, not the raw node price.
        return node.getAlertPriceWithOffset();
    }

    public void setUnlockedPrice(double value) {
        unlockedValue = value;
        updateUnlockedPrice();
    }

    /**
     * Unfixing the price immediately re-applies the unlocked value.
     */
    private void setUserDefined(boolean isUsedDefined) {
        node.setPriceFixed(isUsedDefined);
        if (!node.isPriceFixed())
            updateUnlockedPrice();
    }

    private void updateUnlockedPrice() {
        if (!node.isPriceFixed()) {
            setPriceValue(unlockedValue);
            notifyListener();
        }
    }

    private void notifyListener() {
        if (!notificationController.busy())
            listener.onAlertPriceChange();
    }

    /**
     * Fixes the price without an explicit notification.
     */
    public void onPriceLevelModification(double level) {
        setFixedPrice(level, false);
    }

    /**
     * Example: setFixedPrice(12.5, true) fixes the price, stores 12.5 and notifies exactly once,
     * because the list event from replaceEntity arrives while the controller is busy.
     */
    public void setFixedPrice(double level, boolean sendNotification) {
        notificationController.enter();
        try {
            setUserDefined(true);
            setPriceValue(level);
            if (sendNotification)
                listener.onAlertPriceChange();
        } finally {
            notificationController.leave();
        }
    }

    public void setListener(AlertPriceListener listener) {
        this.listener = listener;
    }
}
