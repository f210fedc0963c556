/*
 * Names one field of a generated class and emits code to read it. A static read is a GETSTATIC on
 * the class name given at construction. An instance read loads this and, when the emitting method
 * belongs to a class other than the owner, follows this$0 before the GETFIELD. Both reads record
 * the field type as the tracked stack type.
 */
package com.fenvetro.tos.thinkscript.asm;

import com.fenvetro.tos.thinkscript.script.EchoContext;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.Opcodes;

public class ASMFieldReferenceImpl implements ASMFieldReference {
    private final ASMClass owner;
    private final String clazzFullClassName;
    @NotNull
    private final String name;
    private final Class type;
    private final boolean isStatic;

    public ASMFieldReferenceImpl(ASMClass owner, @NotNull String name, Class type, boolean isStatic) {
        this(owner, owner.getFullClassName(), name, type, isStatic);
    }

    public ASMFieldReferenceImpl(ASMClass owner, String clazzFullClassName, @NotNull String name, Class type, boolean isStatic) {
        // Only the first character is checked: "1x" is rejected, and an empty name throws
        // StringIndexOutOfBoundsException.
        if(!Character.isJavaIdentifierStart(name.codePointAt(0))) {
            throw new IllegalStateException(name);
        }
        this.owner = owner;
        this.clazzFullClassName = clazzFullClassName;
        this.name = name;
        this.type = type;
        this.isStatic = isStatic;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public void put(ASMMethod mv) {
        if (isStatic) {
            ASMGetStatic.put(mv, clazzFullClassName, name, type);
        } else {
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            // addThis0 follows a single this$0 link, so it reaches only the directly enclosing
            // class.
            addThis0(mv, owner);
            if (EchoContext.isLoggingAssembler) {
                ASMMethodImpl.log("field " + getName());
            }
            // An instance read names the owner's class, not clazzFullClassName.
            mv.visitFieldInsn(Opcodes.GETFIELD, ASMHelper.fixClassName(owner.getFullClassName()),
                    name,
                    ASMHelper.class2string(type));
        }
        mv.setOnStackType(type, name);
    }

    public static void addThis0(ASMMethod mv, ASMClass clazz) {
        // Classes are compared by identity, not by name.
        if (mv.getAsmClass() != clazz) {
            ASMHelper.putParentOuterClass(mv, ASMHelper.fixClassName(mv.getAsmClass().getFullClassName()), 
                    ASMHelper.fixClassName(clazz.getFullClassName()));
        }
    }

    @Override
    public ASMClass getOwner() {
        return owner;
    }

    public Class getType() {
        return type;
    }

    public String toString() {
        return name + " of " + owner;
    }

    @Override
    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Drops the value's tracked type before the PUTSTATIC on the class name given at construction.
     */
    public void staticAssign(ASMMethod asmMethod) {
        asmMethod.takeFromStack(type);
        asmMethod.visitFieldInsn(Opcodes.PUTSTATIC, clazzFullClassName, name, ASMHelper.class2string(type));
    }
}
