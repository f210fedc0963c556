/*
 * Describes one ThinkScript constant: its names, the Java type of its value, the value itself and
 * a hidden flag. There are three ways to build a record, each a factory that returns one of three
 * subclasses. An enum constant becomes a DynamicEnumConstantRecord, a bare value becomes a
 * SimpleConstantRecord, and a public field read by reflection becomes a StaticFieldConstantRecord.
 * ConstantRecordCompilation later switches on these subclasses to produce code that loads the
 * value.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ConstantRecord {

    private final List<String> constantNames;
    private final Class<?> clazz;
    /**
     * Hidden is the only mutable state; it starts false and is changed only through setHidden.
     */
    private boolean hidden;

    private final Object value;

    protected ConstantRecord(List<String> constantNames, Class<?> clazz, Object value) {
        // The names are copied into an unmodifiable list, so later changes to the caller's list do
        // not reach the record.
        this.constantNames = Collections.unmodifiableList(new ArrayList<>(constantNames));
        this.clazz = clazz;
        this.value = value;
    }

    //--------------------Creation methods section----------------------------------

    public static <T extends Enum<T> & ThinkScriptEnum<?>> ConstantRecord createByEnum(T type) {
        // A null enum is reported as IllegalStateException here, while the value-based create
        // reports a null id as NullPointerException.
        if (type == null)
            throw new IllegalStateException("Parameter is null.");
        return new DynamicEnumConstantRecord(type, type.getConstantNames());
    }

    public static ConstantRecord create(Object id, String cConstantName) {
        return create(id, Collections.singletonList(cConstantName));
    }

    public static ConstantRecord create(Object id, List<String> cConstantNames) {
        if (id == null)
            throw new NullPointerException("Parameter is null.");
        return new SimpleConstantRecord(id, cConstantNames);
    }

    public static ConstantRecord create(Class<?> clazz, String fieldName, String constantName) {
        return create(clazz, fieldName, Collections.singletonList(constantName));
    }

    /**
     * getField finds only public fields, and field.get(clazz) reads the value right away. The
     * argument is ignored for a static field, and an instance field would fail because clazz is
     * not an instance. Both checked reflection errors are rethrown as IllegalStateException.
     */
    public static ConstantRecord create(Class<?> clazz, String fieldName, List<String> constantNames) {
        Field field;
        try {
            field = clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        Object object;
        try {
            object = field.get(clazz);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }

        return new StaticFieldConstantRecord(clazz, fieldName, constantNames, field, object);
    }

    //--------------------Base getters section----------------------------------

    public List<String> getConstantNames() {
        return constantNames;
    }

    public String getConstantName() {
        // An empty name list makes this throw IndexOutOfBoundsException, and getFamily and
        // getNameWithoutFamily rely on this name too.
        return constantNames.get(0); // First name is canonical name
    }

    public Object getValue() {
        return value;
    }

    @NotNull
    public String getFamily() {
        String constantName = getConstantName();
        // The family is the text before the first dot: "AggregationPeriod.DAY" gives
        // "AggregationPeriod". A name with no dot makes substring(0, -1) throw.
        int pos = constantName.indexOf('.');
        return constantName.substring(0, pos);
    }

    @NotNull
    public String getNameWithoutFamily() {
        String name = getConstantName();
        return getNameWithoutFamily(name);
    }

    @NotNull
    public static String getNameWithoutFamily(String name) {
        // This keeps everything after the first dot: "Color.RED" gives "RED". With no dot, pos is
        // -1 and the whole string is returned.
        int pos = name.indexOf('.');
        return name.substring(pos + 1, name.length());
    }

    //--------------------Other section----------------------------------

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    @Override
    public String toString() {
        return "ConstantRecord{" +
                "clazz=" + clazz +
                ", constantNames='" + constantNames + "'" +
                '}';
    }
}
