package com.fenvetro.qd.kit;

/**
 * The field that orders the records with the same time of a record with time, the low half of the
 * record's time.
 */
public class SequenceField extends AbstractDataIntField {
    public SequenceField(int index, String name) {
        super(index, name);
    }
}
