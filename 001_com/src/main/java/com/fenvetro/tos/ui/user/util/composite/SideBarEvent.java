package com.fenvetro.tos.ui.user.util.composite;

import java.util.EventObject;

/**
 * Tells that an item of a {@link TosSideBar} was switched on or off.
 */
public class SideBarEvent<T> extends EventObject {

    private final T command;
    private final boolean selected;

    public SideBarEvent(Object source, T command, boolean selected) {
        super(source);
        this.command = command;
        this.selected = selected;
    }

    /**
     * @return the item switched
     */
    public T getCommand() {
        return command;
    }

    /**
     * @return true if the item was switched on
     */
    public boolean isSelected() {
        return selected;
    }
}
