/*
 * Builds a static field reference from a class, a field name and a field type.
 */
package com.fenvetro.tos.thinkscript.asm;

public class ASMStaticReferenceImpl extends ASMFieldReferenceImpl {

    public ASMStaticReferenceImpl(Class<?> clazz, String fieldName, Class<?> fieldType) {
        super(null, ASMHelper.className(clazz), fieldName, fieldType, true);
    }

    /**
     * Creates field reference to the Enum constant instance.
     */
    public ASMStaticReferenceImpl(Enum<?> constant) {
        // Uses the enum's declaring class rather than getClass, which differs for constants that
        // have their own bodies.
        this(constant.getDeclaringClass(), constant.name(), constant.getDeclaringClass());
    }
}
