/*
 * Turns a script input with an enum default into a String field holding the value's name.
 * getOrdinalCall emits a call that turns that name into an ordinal at run time. The ordinal class
 * is double.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMd2i;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class EnumInputSubject extends InputWithOrdinalSubject {

    public EnumInputSubject(Token variable, String value, ScriptMethods scriptMethods) {
        super(variable, double.class, value, scriptMethods, ScriptParameterValue.ofEnum(value));
    }

    @Override
    public String getOrdinalFieldName() {
        // Appends a fixed suffix, so an input named trend gets the ordinal field
        // trend_double_ordinal.
        return variable.image + "_double_ordinal";
    }

    @Override
    public ASMsomething getOrdinalCall() {
        // onCreate must run first, because the emitted call reads the stored field.
        if (field == null)
            throw new IllegalStateException();
        String beanName = IdentifierUtils.convertUnderscoredNameToBeanName(variable.image);
        // Passes the bean-style form of the variable name and the field's current value to ordinal
        // on the function-call delegate. ASMd2i then applies a double-to-int conversion to the
        // result.
        ASMInvokeVirtual resolveOrdinal = ASMInvokeVirtual.getInvokeVirtual(scriptMethods.functionCallDelegate,
                "ordinal", new ASMsomething[]{ASMPrimitive.valueOf(beanName), field}, String.class, String.class);
        return new ASMd2i(resolveOrdinal);
    }
}
