/*
 * Emits the generated class's listSubscription method, which declares the fundamentals and plots a
 * compiled script depends on. It also pushes the extra arguments that price functions need in the
 * current method. startMethods must run first, because dependOn, dependsOnOrdinal and
 * dependsOnPlot all append calls to that method. handleBeforeAssignment and handleAfterAssignment
 * bracket an assignment so that price calls inside it receive the assigned field and its name.
 * priceDepends ensures each fundamental is registered once per generated class, ignoring case.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMGetStatic;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;

import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * This class is interacting with ASM to provide typed information such as enum name, etc.
 */
public class PriceFunctionsHelper {
    /**
     * Prefix of the original method name of a simple price call; handleBeforePriceFunction strips
     * it to get the fundamental's name.
     */
    public static final String SIMPLE = "_simple_";

    private final ASMClassGenerator asm;

    /**
     * Method being built for the generated class's "listSubscription"; null until startMethods
     * runs.
     */
    private ASMMethod listSubscription;
    /**
     * Field being assigned while a price call is generated, or null outside an assignment.
     */
    private ASMFieldReference shifterOwner;
    private String variableName;

    /**
     * Case-insensitive, so "Close" and "close" count as one dependency and emit only one dependsOn
     * call.
     */
    private final Set<String> priceDepends = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public PriceFunctionsHelper(ASMClassGenerator asm) {
        this.asm = asm;
    }

    public void startMethods() {
        ASMClass cw = asm.getASMClass();
        listSubscription = ASMHelper.startMethod(cw, "listSubscription", void.class);
    }

    public void handleBeforeAssignment(ASMFieldReference variable, String variableName) {
        shifterOwner = variable;
        this.variableName = variableName;
    }

    public void handleAfterAssignment() {
        shifterOwner = null;
        variableName = null;
    }

    /**
     * A simple call only registers its dependency and pushes nothing. A getSymbolValue or
     * getFundamental call also pushes two extra arguments onto the method on top of the
     * generator's stack. Outside an assignment these are a null IDataHolder and an empty string;
     * inside one they are the target field and its variable name.
     */
    public void handleBeforePriceFunction(FunctionImpl function) {
        if (isSimplePriceCall(function)) {
            dependOn(function.getOrginalMethodName().substring(
                // symbolValue: Fundamental -> "getSimpleSymbolPlot" -> "_simple_Fundamental" -> "Fundamental")
                SIMPLE.length())
            );
            return;
        }
        // Any other function needs neither a dependency nor extra arguments.
        if (!isPriceFunction(function)) return;

        dependOn(function.getOrginalMethodName());

        ASMMethod method = asm.getMethodStackState().peek();
        // Outside an assignment no target field exists, so typed placeholders keep the argument
        // count and types the same as in the assignment case.
        if (shifterOwner == null) {
            new ASMPrimitive(null, IDataHolder.class).put(method);
            ASMPrimitive.valueOf("").put(method);
        } else {
            shifterOwner.put(method);
            ASMPrimitive.valueOf(variableName).put(method);
        }
    }

    private static boolean isSimplePriceCall(FunctionImpl function) {
        return function.getJavaMethodName().equals("getSimpleSymbolPlot");
    }

    @NotNull
    public static ASMsomething getFundamental(@NotNull FundamentalType fundamental) {
        return new ASMGetStatic(fundamental.getClass(), fundamental.name(), fundamental.getClass());
    }

    public void dependOn(String fundamentalName) {
        // Returns early for a repeated name, and for the generic name "Fundamental", which names
        // no single fundamental to subscribe to.
        if (priceDepends.contains(fundamentalName) || fundamentalName.equalsIgnoreCase("Fundamental")) {
            return;
        }
        // The name is recorded before the call is emitted, so a later call with the same name in
        // any case is skipped.
        priceDepends.add(fundamentalName);
        ASMInvokeVirtual dependesOn = ASMInvokeVirtual.getInvokeVirtual(asm.functionCallDelegate,
            "dependsOn",
            new ASMsomething[]{
                getFundamental(FundamentalType.getFundamentalTypeByName(fundamentalName))
            },
            FundamentalType.class
        );
        dependesOn.put(listSubscription);
    }

    /**
     * Adds a call to the delegate's dependsOnOrdinal, passing the plot field, to listSubscription.
     * It is not deduplicated, so each call emits one more instruction.
     */
    public void dependsOnOrdinal(ASMFieldReference plot) {
        ASMInvokeVirtual dependesOn = ASMInvokeVirtual.getInvokeVirtual(asm.functionCallDelegate,
            "dependsOnOrdinal",
            new ASMsomething[]{
                plot
            },
            int.class
        );
        dependesOn.put(listSubscription);
    }

    /**
     * Same as dependsOnOrdinal but calls dependsOnPlot, whose parameter type is INamedDataHolder;
     * there is no deduplication either.
     */
    public void dependsOnPlot(ASMFieldReference plot) {
        ASMInvokeVirtual dependesOn = ASMInvokeVirtual.getInvokeVirtual(asm.functionCallDelegate,
            "dependsOnPlot",
            new ASMsomething[]{
                plot
            },
            INamedDataHolder.class
        );
        dependesOn.put(listSubscription);
    }

    private static boolean isPriceFunction(FunctionImpl function) {
        return function.getJavaMethodName().equals("getSymbolValue") ||
            function.getJavaMethodName().equals("getFundamental");
    }

    /**
     * Walks from the constant's action key up through its parents and stops at the first
     * function-call ancestor that maps to a non-simple price function. A FundamentalType constant
     * found inside such a call becomes a dependency. A key chain with no such ancestor, or a null
     * key, registers nothing.
     */
    public void handleConstantReference(ConstantRecord constantRecord, ActionKey key) {
        boolean isWithinPriceFunction = false;
        while (key != null) {
            if (ActionKeyImpl.FUNCTION_CALL_TYPES.contains(key.getType())) {
                FunctionImpl f = asm.functionByActionKey.get(key);
                if (f != null && !isSimplePriceCall(f) && isPriceFunction(f)) {
                    isWithinPriceFunction = true;
                    break;
                }
            }
            key = key.getParent();
        }
        // The family check ignores case; getNameWithoutFamily supplies the fundamental name passed
        // to dependOn.
        if (isWithinPriceFunction && "FundamentalType".equalsIgnoreCase(constantRecord.getFamily())) {
            dependOn(constantRecord.getNameWithoutFamily());
        }
    }
}
