package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.VoidIntField;

/**
 * Representation of a tail part of the void field (used for convenience).
 * It has no string representation.
 */
public class NotLoggedVoidIntField extends VoidIntField {
    /**
     * The scheme places one of these right after each PRICE field as its tail slot.
     */
    NotLoggedVoidIntField(int index, String name) {
        super(index, name);
    }

    /**
     * Returns string representation of the value of this field.
     *
     * @param value packed value of this field.
     */
    public String toString(int value) {
        // Empty so the tail slot adds nothing when records are printed or logged.
        return "";
    }
}
