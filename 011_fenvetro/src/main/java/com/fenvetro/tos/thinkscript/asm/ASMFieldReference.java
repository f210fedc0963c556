/*
 * A field that generated code can push as a value and, when static, store into with staticAssign.
 */
package com.fenvetro.tos.thinkscript.asm;

import org.jetbrains.annotations.NotNull;

public interface ASMFieldReference extends ASMInvocationTarget {
    boolean isStatic();

    ASMClass getOwner();

    @NotNull
    String getName();

    void staticAssign(ASMMethod method);
}
