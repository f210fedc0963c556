/*
 * Turns a script input whose default is a named constant into a String-typed field. The field
 * holds the constant's name without its family. On creation, the subject registers the constant's
 * whole family with ConstInputsData under the input's name. Later, getOrdinalCall emits a lookup
 * through the __constInputData field that maps the input name and the current field text back to a
 * value. That value is unboxed to the constant's class.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.asm.ASMBoxingUtils;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMInvocationTarget;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ConstInputSubject extends InputWithOrdinalSubject {
    /**
     * Names the ConstInputsData field in the generated class, which getInputData refers to.
     * DefConstInputSubject reaches it too, through the shared registerConstants helper.
     */
    public static final String FD_CONSTANTS_INPUT_DATA = "__constInputData";
    public static final String FN_GET_VALUE_BY_PREDEFINED_INPUT_NAME = "getValueByPredefinedInputName";

    private final ConstantRecord constant;

    private final ConstInputsData constInputData;

    public ConstInputSubject(Token variable, @NotNull ConstantRecord constant, ScriptMethods scriptMethods, ConstInputsData constInputData) {
        // The constant's class becomes the ordinal class, while the field itself is typed String
        // by InputWithOrdinalSubject and holds the family-less name.
        super(variable, constant.getClazz(), constant.getNameWithoutFamily(), scriptMethods, ScriptParameterValue.of(constant));
        this.constant = constant;
        this.constInputData = constInputData;
    }

    @Override
    public void onCreate(ASMFieldReference field) {
        // The superclass assigns the name string first. Registration then makes every sibling
        // constant available for the runtime lookup by input name.
        super.onCreate(field);
        registerConstants(constInputData, constant, scriptMethods, variable);
    }

    @Override
    public String getOrdinalFieldName() {
        // Prefixes the variable name; an input named avgType gets the ordinal field
        // __internal_representation_avgType.
        return getInternalName(variable);
    }

    @Override
    public ASMsomething getOrdinalCall() {
        return getValueByInput(field);
    }

    protected static void registerConstants(ConstInputsData constInputData, ConstantRecord constant, ScriptMethods scriptMethods, Token variable) {
        // The family is registered first, then every non-hidden constant of that family. If the
        // provider returns an empty map for the family, only the family itself is recorded.
        IConstantProvider provider = scriptMethods.languageStrategy.getConstantProvider();
        String family = constant.getFamily();
        Map<String, ConstantRecord> allConstants = provider.getConstantsByFamily(family);
        String inputName = variable.image;
        constInputData.registerInputFamily(inputName, family);
        for(Map.Entry<String, ConstantRecord> e : allConstants.entrySet()) {
            ConstantRecord record = e.getValue();
            if(record.isHidden()) {
                continue;
            }
            // Hidden constants are skipped, so a field value naming one has no registered entry in
            // ConstInputsData.
            constInputData.registerConstantInput(inputName, record.getConstantNames(), record.getValue());
        }
    }

    /**
     * Emits a virtual call getValueByPredefinedInputName on the shared input-data field. Its two
     * String arguments are the input's name, as a literal, and the given field's current value.
     */
    protected ASMsomething getValueByInput(ASMsomething field) {
        String inputName = variable.image;
        ASMInvocationTarget inputDataTarget = getInputData(scriptMethods);
        ASMInvokeVirtual virtual = ASMInvokeVirtual.getInvokeVirtual(inputDataTarget, FN_GET_VALUE_BY_PREDEFINED_INPUT_NAME,
                new ASMsomething[]{ASMPrimitive.valueOf(inputName), field}, String.class, String.class);
        // The lookup returns a String-typed result, so it is unboxed only when the constant's
        // class needs it.
        return ASMBoxingUtils.unboxIfNeeded(virtual, getOrdinalClass());
    }

    public static ASMInvocationTarget getInputData(ScriptMethods methods) {
        return new ASMFieldReferenceImpl(methods.cw, FD_CONSTANTS_INPUT_DATA, ConstInputsData.class, false);
    }

    public static String getInternalName(Token variable) {
        return "__internal_representation_" + variable.image;
    }

    public static boolean isValidConstantForInput(ConstantRecord record){
        // Null records and CustomColor constants are rejected, so neither may back a constant
        // input.
        return record != null && record.getClazz() != CustomColor.class;
    }
}
