/*
 * Turns a ConstantRecord into the ASM node that loads its value in generated code. Each of the
 * three record subclasses gets its own accessor: a primitive literal, a static enum field plus a
 * getId call, or a plain static field read.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.thinkscript.asm.ASMGetStatic;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;

public class ConstantRecordCompilation {

    private ConstantRecordCompilation() {}

    /**
     * The checks run in order, and any record that is neither Simple nor DynamicEnum is cast to
     * StaticFieldConstantRecord. A different subclass would therefore fail with
     * ClassCastException.
     */
    public static ASMsomething getAccessor(ConstantRecord constantRecord) {
        if (constantRecord instanceof SimpleConstantRecord) {
            return getAccesor((SimpleConstantRecord) constantRecord);
        }
        if (constantRecord instanceof DynamicEnumConstantRecord) {
            return getAccessor((DynamicEnumConstantRecord) constantRecord);
        }
        return getAccessor((StaticFieldConstantRecord) constantRecord);
    }

    private static ASMPrimitive getAccesor(SimpleConstantRecord constantRecord) {
        return new ASMPrimitive(constantRecord.getValue(), constantRecord.getClazz());
    }

    /**
     * The generated code loads the enum constant by name from its declaring class and calls getId
     * on it, so the id is read at run time rather than embedded as a literal.
     */
    private static ASMsomething getAccessor(DynamicEnumConstantRecord constantRecord) {
        Class<?> enumClass = constantRecord.getThinkScriptEnum().getDeclaringClass();
        return ASMInvokeVirtual.getInvokeVirtual(
                new ASMGetStatic(enumClass, constantRecord.getThinkScriptEnum().name(), enumClass),
                "getId");
    }

    /**
     * The field is read from its owning class, and the record's declared field type is the type of
     * the loaded value.
     */
    private static ASMGetStatic getAccessor(StaticFieldConstantRecord staticFieldConstantRecord) {
        return new ASMGetStatic(staticFieldConstantRecord.getParentClass(),
                staticFieldConstantRecord.getFieldName(),
                staticFieldConstantRecord.getClazz());
    }
}
