package com.fenvetro.qd.kit;

/**
 * A field that holds a plain int, written in decimal.
 */
public class CompactIntField extends AbstractDataIntField {
    public CompactIntField(int index, String name) {
        super(index, name);
    }
}
