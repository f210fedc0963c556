package com.fenvetro.tos.ui.user.oeditor;

import java.util.EnumSet;

/**
 * Represents an event indicating that some field in one of
 * {@link com.fenvetro.tos.ui.user.oeditor.ATEditorBase} implementations was changed.
 * This event is used to notify editor's listeners and orders table task about changes.
 */
public class ATChangeEvent {

    /**
     * Kinds of editor change; one event can carry several of them.
     */
    enum Field {
        DIRECTION, QUANTITY, SYMBOL, ORDER_TYPE, PRICE, ACT_PRICE, ORDER_TTL, CONSISTENT, SP_INST, EXCHANGE
    }

    private final ATEditorBase source;
    private final EnumSet<Field> changes;

    //=========== CONSTRUCTION AND GENERAL USAGE ============

    /**
     * Creates event specifying source of change and one value.
     * @param source the source of change
     * @param change the one changed value
     */
    public ATChangeEvent(ATEditorBase source, Field change) {
        // EnumSet.of throws NullPointerException for a null change.
        this(source, EnumSet.of(change));
    }

    /**
     * Creates event specifying source of change and several values.
     * @param source the source of change
     * @param changes the changed values
     */
    public ATChangeEvent(ATEditorBase source, EnumSet<Field> changes) {
        this.source = source;
        // The set is stored as passed, not copied, so later changes by the caller are visible
        // through getChanges.
        this.changes = changes;
    }

    /**
     * Returns source of change.
     * @return source of change.
     */
    public ATEditorBase getSource() {
        return source;
    }

    /**
     * Returns changed values.
     * @return changed values.
     */
    public EnumSet<Field> getChanges() {
        // Returns the stored mutable set itself.
        return changes;
    }
}
