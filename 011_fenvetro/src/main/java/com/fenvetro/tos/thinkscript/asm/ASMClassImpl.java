/*
 * Assembles one generated class with an ASM ClassWriter that computes frames and max sizes itself.
 * The constructor writes the class header at once; createField adds fields and rejects repeated
 * names. Methods that ASMHelper.startMethod opens are kept in openMethods. visitEnd must run
 * before toByteArray: it ends every open method, failing if one still has a tracked stack value,
 * and then ends the labels. createInnerClass builds a nested class whose this$0 field holds the
 * outer instance and whose constructor forwards the other parameters to the base class.
 */
package com.fenvetro.tos.thinkscript.asm;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.EchoContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public class ASMClassImpl extends ASMClass {
    private static final Logging log = Logging.getLogging(ASMClassImpl.class);

    /**
     * Constructor parameter types of an inner class; only createInnerClass sets them.
     */
    private Class<?>[] innerParameters;

    private final ClassWriter classWriter;
    private final String fullClassName;
    private final Class<?> baseClass;
    private final List<ASMMethod> openMethods = new ArrayList<>();
    private final String outerClass;
    private String readableName;
    private final List<ASMLabel> labels = new ArrayList<>();
    private final Set<String> fields = new HashSet<>();

    public static ASMClassImpl create(String fullClassName, Class<?> baseClass, String readableName, String outerClass, Class<?>... interfaces) {
        // COMPUTE_FRAMES with COMPUTE_MAXS lets ASM derive stack map frames and max stack and
        // locals, so emitted methods never declare them.
        return new ASMClassImpl(new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS), fullClassName, baseClass, readableName, outerClass, interfaces);
    }

    public ASMClassImpl(ClassWriter writer, String fullClassName, Class<?> baseClass, String readableName, String outerClass, Class<?>... interfaces) {
        super(Opcodes.ASM7, writer);
        this.classWriter = writer;
        this.fullClassName = fullClassName;
        this.baseClass = baseClass;
        this.readableName = readableName;
        this.outerClass = outerClass;
        String superName = ASMHelper.className(baseClass);
        String[] interfacesNames = new String[interfaces.length];

        for (int i = 0; i < interfaces.length; i++) {
            interfacesNames[i] = ASMHelper.className(interfaces[i]);
        }

        // The header is emitted during construction, so it precedes every field and method; the
        // class is public, final, ACC_SUPER and targets bytecode version 1.3.
        visit(Opcodes.V1_3, Opcodes.ACC_PUBLIC + Opcodes.ACC_FINAL + Opcodes.ACC_SUPER, fullClassName, null,
            superName, interfacesNames);
    }

    public String getReadableName() {
        return readableName;
    }

    public String getOuterClass() {
        return outerClass;
    }

    public List<ASMMethod> getOpenMethods() {
        return openMethods;
    }

    @Override
    public void setReadableName(String name) {
        this.readableName = name;
    }

    private void endMethods() {
        for (ASMMethod method : openMethods) {
            Class<?> type = method.getOnStackType();
            // A non-null tracked type means a value was pushed and never consumed; the exception
            // aborts generation.
            if (type != null) {
                throw new RuntimeException("Something is still on stack of " + method + ": " + type);
            }
            method.endMethod();
        }
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        endMethods();
        labels.forEach(ASMLabel::visitEnd);
    }

    public String toString() {
        return getFullClassName();
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public ASMTypedThis getThis() {
        return new ASMTypedThis(baseClass);
    }

    public ASMFieldReferenceImpl createField(String varName, Class<?> type, boolean isFinal, boolean isPrivate) {
        if (varName == null) {
            throw new NullPointerException();
        }
        // A final field adds ACC_FINAL, a non-private one ACC_PUBLIC, and a private one gets
        // package access (0) rather than ACC_PRIVATE; final and non-private gives ACC_FINAL +
        // ACC_PUBLIC.
        int access = (isFinal ? Opcodes.ACC_FINAL : 0) + (isPrivate ? 0 : Opcodes.ACC_PUBLIC);
        if (EchoContext.isLoggingAssembler) {
            log.debug("createField " + varName);
        }
        FieldVisitor fv = visitField(access,
                varName,
                ASMHelper.class2string(type), null, null);
        fv.visitEnd();
        // The repeat check runs after visitField, so the repeated field has already reached the
        // writer when the exception is thrown.
        if (fields.contains(varName)) {
            throw new RuntimeException("duplicate field: " + varName);
        }
        fields.add(varName);
        // Fields made here are always instance fields.
        return new ASMFieldReferenceImpl(this, varName, type, false);
    }

    /**
     * The inner class extends type, is named innerClass and is registered as nested in outerClass.
     */
    public static ASMClassImpl createInnerClass(String outerClass, String innerClass, Class<?> type, String name, Class<?>... innerParameters) {
        ASMClassImpl cw = ASMClassImpl.create(innerClass, type, name, outerClass);
        cw.innerParameters = innerParameters;
        cw.visitOuterClass(outerClass, null, null);
        cw.visitInnerClass(innerClass, null, null, 0);
        // Synthetic final field holding the outer instance; ASMHelper.putParentOuterClass reads it
        // to reach the outer class's fields.
        FieldVisitor parentHolder = cw.visitField(Opcodes.ACC_FINAL + Opcodes.ACC_SYNTHETIC, ASMHelper.PARENT_HOLDER_FIELD, ASMHelper.class2string(outerClass), null, null);
        parentHolder.visitEnd();
        {
            // The constructor descriptor puts the outer type first: outer a/B with parameters
            // (double, Object) gives (La/B;DLjava/lang/Object;)V.
            ASMMethod mv_ = ASMHelper.startConstructor(outerClass, cw, cw.innerParameters);
            mv_.visitVarInsn(Opcodes.ALOAD, 0);
            // Parameter 0 is stored into this$0 before the base constructor is called.
            mv_.pushObjectParameter(0);
            mv_.visitFieldInsn(Opcodes.PUTFIELD, innerClass, ASMHelper.PARENT_HOLDER_FIELD,
                    ASMHelper.class2string(outerClass));
            mv_.visitVarInsn(Opcodes.ALOAD, 0);
            int parameterIndex = 1;
            for(Class<?> parameter: cw.innerParameters) {
                // Only double gets the double push; every other parameter type goes through the
                // object push.
                if( parameter == double.class ) {
                    mv_.pushDoubleParameter(parameterIndex++);
                } else {
                    mv_.pushObjectParameter(parameterIndex++);
                }
            }
            // The base constructor is called with innerParameters only, without the outer
            // instance.
            mv_.visitMethodInsn(Opcodes.INVOKESPECIAL, ASMHelper.className(cw.baseClass), ASMHelper.CONSTRUCTOR,
                    ASMHelper.getMethodSignature(void.class, innerParameters));
            // This constructor is ended here and is never added to openMethods, so visitEnd does
            // not end it a second time.
            mv_.endMethod();
        }
        return cw;
    }

    @Override
    public void addLabel(ASMLabel asmLabel) {
        labels.add(asmLabel);
    }

    @Override
    public Class<?> getBaseClass() {
        return baseClass;
    }

    public byte[] toByteArray() {
        return classWriter.toByteArray();
    }
}
