package com.fenvetro.tos.thinkscript.constants;

import java.lang.invoke.MethodType;
import java.util.List;

/**
 * A constant whose value is given when it is registered; its type is the value's class, a boxed
 * number taken as its primitive (the type ASMPrimitive leaves on the stack for the value).
 */
public class SimpleConstantRecord extends ConstantRecord {
    protected SimpleConstantRecord(Object value, List<String> constantNames) {
        super(constantNames, MethodType.methodType(value.getClass()).unwrap().returnType(), value);
    }
}
