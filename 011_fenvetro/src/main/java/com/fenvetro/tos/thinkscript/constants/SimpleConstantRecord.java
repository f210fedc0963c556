package com.fenvetro.tos.thinkscript.constants;

import java.util.List;

/**
 * A constant whose value is given when it is registered; its type is the value's class.
 */
public class SimpleConstantRecord extends ConstantRecord {
    protected SimpleConstantRecord(Object value, List<String> constantNames) {
        super(constantNames, value.getClass(), value);
    }
}
