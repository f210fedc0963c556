/*
 * Holds the settings of one panel: its order position, on/off state, accessibility, availability
 * and removability flags, and its menu caption. Changes to switchedOn, accessible, available and
 * removable go through setters that skip equal values and otherwise notify each registered
 * PanelsStateChangeListener. Ordering number, menu name and default switch state change silently.
 * Only order and on/off state are persisted, under a child preferences node named by the panel
 * type's id. defaultOrderingNumber and defaultSwitchedOn are passed as the fallback values when
 * loading.
 */
package com.fenvetro.tos.ui.user.qsheet.panelsmodel;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.ArrayList;
import java.util.List;

public class AllProductsPanelState {
    private final static Node<Integer> ORDERING_NUMBER_PROPERTY = Node.ofInteger("ORDERING", 0);
    private final static Node<Boolean> SWITCHED_ON_PROPERTY = Node.ofBoolean("SWITCHED_ON");

    private final AllProductsPanelType panelType;
    private final boolean draggable;
    private final List<PanelsStateChangeListener> listeners;

    private int orderingNumber;
    private boolean switchedOn;
    private boolean accessible;
    private boolean available;
    private boolean removable;
    private String menuName;
    /**
     * Fallbacks for loadConfiguration; defaultSwitchedOn is not final because
     * AllProductsPanelsModel rewrites it when a single detached panel is shown.
     */
    private final int defaultOrderingNumber;
    private boolean defaultSwitchedOn;

    // Used only by the AllProductsPanelsModel
    AllProductsPanelState(AllProductsPanelType panelType, int orderingNumber,
        boolean switchedOn, boolean accessible, boolean available, boolean removable, boolean draggable,
        int defaultOrderingNumber, boolean defaultSwitchedOn
    ) {
        this.panelType = panelType;
        // The menu name starts as the type's short name; the model may later replace it through
        // setMenuName.
        menuName = panelType.getShortName();
        this.orderingNumber = orderingNumber;
        this.switchedOn = switchedOn;
        this.accessible = accessible;
        this.available = available;
        this.removable = removable;
        this.draggable = draggable;
        listeners = new ArrayList<>();
        this.defaultOrderingNumber = defaultOrderingNumber;
        this.defaultSwitchedOn = defaultSwitchedOn;
    }

    public AllProductsPanelType getPanelType() {
        return panelType;
    }

    public int getOrderingNumber() {
        return orderingNumber;
    }

    public boolean isSwitchedOn() {
        return switchedOn;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getMenuName() {
        return menuName;
    }

    void setOrderingNumber(int orderingNumber) {
        this.orderingNumber = orderingNumber;
    }

    public void setSwitchedOn(boolean switchedOn) {
        // The early return on an equal value means re-applying the current state never throws and
        // never notifies.
        if (this.switchedOn == switchedOn) {
            return;
        }
        // Only switching off is guarded: a non-removable panel can be switched on, but switching
        // it off throws IllegalStateException naming its short name.
        if (!switchedOn && !removable) {
            throw new IllegalStateException(String.format("Non-removable panel (%s) cannot be switched off", panelType.getShortName()));
        }
        this.switchedOn = switchedOn;
        notifyListeners();
    }

    /**
     * Changes only the fallback used by the next loadConfiguration; no listener is told.
     */
    void setDefaultSwitchedOn(boolean defaultSwitchedOn) {
        this.defaultSwitchedOn = defaultSwitchedOn;
    }

    void setAccessible(boolean accessible) {
        if (this.accessible == accessible) {
            return;
        }
        this.accessible = accessible;
        notifyListeners();
    }

    void setAvailable(boolean available) {
        if (this.available == available) {
            return;
        }
        this.available = available;
        notifyListeners();
    }

    void setRemovable(boolean removable) {
        if (this.removable == removable) {
            return;
        }
        this.removable = removable;
        notifyListeners();
    }

    void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void loadConfiguration(Preferences node) {
        // There is one child node per panel, keyed by getId(), so PRODUCT_DEPTH reads from "WIDGET
        // 360" rather than from its enum name.
        Preferences current = node.node(panelType.getId());
        // Fields are assigned directly rather than through the setters, so no listener fires;
        // AllProductsPanelsModel.loadConfiguration sends its own notifications afterwards.
        orderingNumber = current.get(ORDERING_NUMBER_PROPERTY, defaultOrderingNumber);
        switchedOn = current.get(SWITCHED_ON_PROPERTY, defaultSwitchedOn);
    }

    public void storeConfiguration(Preferences node) {
        Preferences current = node.node(panelType.getId());
        current.put(ORDERING_NUMBER_PROPERTY, orderingNumber);
        current.put(SWITCHED_ON_PROPERTY, switchedOn);
    }

    /**
     * Passes this state, so one listener can serve several panels.
     */
    private void notifyListeners() {
        for (PanelsStateChangeListener listener : listeners) {
            listener.onPanelsStateChanged(this);
        }
    }

    /**
     * Duplicates are kept and would be notified twice; removeListener drops one occurrence per
     * call.
     */
    public void addListener(PanelsStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PanelsStateChangeListener listener) {
        listeners.remove(listener);
    }
}
