/*
 * A ConstantRecord for a public field. It keeps the owning class and the field name so that
 * compilation can emit a static field read.
 */
package com.fenvetro.tos.thinkscript.constants;

import java.lang.reflect.Field;
import java.util.List;

public class StaticFieldConstantRecord extends ConstantRecord {
    private final Class<?> parentClass;
    private final String fieldName;

    protected StaticFieldConstantRecord(Class<?> parentClass, String fieldName, List<String> constantNames,
                                        Field field, Object object) {
        // The record's class is the field's declared type, not the runtime class of the value read
        // from it.
        super(constantNames, field.getType(), object);
        this.parentClass = parentClass;
        this.fieldName = fieldName;
    }

    public Class<?> getParentClass() {
        return parentClass;
    }

    public String getFieldName() {
        return fieldName;
    }
}
