package com.fenvetro.tos.ui.user.util.composite;

/**
 * GridModelListener is registered with GridModel to broadcast notifications
 * when gadgets created or destroyed.
 */
public interface GridModelListener<T> {

    /**
     * Invoked when a some {@code ItemType} gadget created.
     */
    public void gadgetCreated(T type);

    /**
     * Invoked when a some {@code ItemType} gadget destroyed.
     */
    public void gadgetDestroyed(T type);

}
