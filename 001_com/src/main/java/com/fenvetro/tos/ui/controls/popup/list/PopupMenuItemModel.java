package com.fenvetro.tos.ui.controls.popup.list;

/**
 * Model of an item in a popup list.
 *
 */
public interface PopupMenuItemModel<T> {
    /**
     * Returns {@code true} if the removal function of this object must be supported
     * (that is, whether the cross to remove the element will be displayed)
     */
    boolean isRemovingSupported();

    /**
     * Returns {@code true} whether the object can be removed.
     */
    boolean isRemovable();

    /**
     * Requests an immediate removal of an element.
     */
    void remove();

    /**
     * Returns {@code true} if the on/off function of this object must be supported
     * (that is, whether the switch button of this element will be displayed)
     */
    boolean isSwitchingSupported();

    /**
     * Returns {@code true} if this item can be switched on/off (that is, whether the switching button will be enabled)
     */
    boolean isSwitchable();

    /**
     * Turns this item on or off (for example, by referring to its source object),
     * if an immediate action is required.
     */
    void setSwitchedOn(boolean switchedOn);

    /**
     * Returns {@code true} if this item is switched on (that is, whether the switch button of the item will be selected)
     */
    boolean isSwitchedOn();

    /**
     * Returns {@code true} if this item can participate in a drag-and-drop operation.
     */
    boolean isDraggable();

    /**
     * @return {@code true} whether this item is enabled
     */
    boolean isEnabled();

    /**
     * Returns the name of this menu item that will be displayed to the user
     */
    String getMenuName();

    /**
     * Returns the original item (the source of the data for filling the item in the menu),
     * represented by this item in the list.
     */
    T getSource();
}
