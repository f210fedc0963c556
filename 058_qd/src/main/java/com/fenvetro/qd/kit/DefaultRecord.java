/*
 * Holds a record's id, name, time flag and copies of its int and object field arrays, and answers
 * the DataRecord queries from them. A null array becomes an empty one, so its count is 0. The
 * scheme starts null and is set only through the package-private setScheme, which
 * DefaultScheme.setParentReferences calls for each DefaultRecord in a scheme. update leaves the
 * comparison to RecordCursor.updateFrom.
 */
package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordCursor;

/**
 * A record made of the fields it is given; null field arrays stand for none.
 */
public class DefaultRecord implements DataRecord {
    private final int id;
    private final String name;
    protected final boolean has_time;
    private final DataIntField[] intFields;
    private final DataObjField[] objFields;
    private DataScheme scheme;

    public DefaultRecord(int id, String name, boolean hasTime, DataIntField[] intFields, DataObjField[] objFields) {
        this.id = id;
        this.name = name;
        this.has_time = hasTime;
        // Cloning keeps later changes to the caller's array out of this record; the field objects
        // themselves are still shared.
        this.intFields = intFields == null ? new DataIntField[0] : intFields.clone();
        this.objFields = objFields == null ? new DataObjField[0] : objFields.clone();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasTime() {
        return has_time;
    }

    @Override
    public int getIntFieldCount() {
        return intFields.length;
    }

    @Override
    public DataIntField getIntField(int index) {
        return intFields[index];
    }

    @Override
    public int getObjFieldCount() {
        return objFields.length;
    }

    @Override
    public DataObjField getObjField(int index) {
        return objFields[index];
    }

    @Override
    public DataScheme getScheme() {
        // Null until DefaultScheme.setParentReferences has run for a scheme holding this record.
        return scheme;
    }

    void setScheme(DataScheme scheme) {
        this.scheme = scheme;
    }

    /**
     * Brings the stored record {@code to} up to the new one {@code from}.
     *
     * @return whether the stored record changed
     */
    public boolean update(RecordCursor from, RecordCursor to) {
        // updateFrom throws IllegalArgumentException when the two cursors hold different records,
        // and reports a change only when some value differed.
        return to.updateFrom(from);
    }

    @Override
    public String toString() {
        return name;
    }
}
