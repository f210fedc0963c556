/*
 * Generates instance names from the function class's simple name plus a shared atomic counter, so
 * every call yields a new name.
 */
package com.fenvetro.tos.thinkscript.functions;

import java.util.concurrent.atomic.AtomicLong;

public class FunctionImplStrange {

    private static AtomicLong funcInstance = new AtomicLong();

    public static String createNextInstanceName(FunctionImpl function) {
        return "_func_instance_" + function.getClazz().getSimpleName() + funcInstance.incrementAndGet();
    }
}
