/*
 * Generates bytecode around each argument of a function call being compiled, with
 * handleBeforeParameter run before an argument's expression is generated and handleAfterParameter
 * after it, as a pair for the same index. The before step picks where the argument's code goes: a
 * new data-holder function, an init-constants method that fills a generated field, or a new
 * per-argument method taking two ints. It records that choice by pushing onto the method stack it
 * shares with the generator. The after step pops that same entry and converts the value left on
 * the stack to the Java parameter type. The call being handled is the top of functionState, and
 * constant fields pass from the before step to the after step through complexParamField.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.asm.ASMBoxingUtils;
import com.fenvetro.tos.thinkscript.asm.ASMFieldAssignment;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMNewStatement;
import com.fenvetro.tos.thinkscript.asm.ASMParameterReference;
import com.fenvetro.tos.thinkscript.asm.ASMTypedThis;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.functions.ArgToConstructor;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class FunctionSubGenerator extends ConstantLogicStack {
    private static final String ASM_CONSTANT_FUNCTION_PARAMETER = LocalizerHook.getString_u("toschart.thinkscript.script.FunctionSubGenerator.AsmConstantFunctionParameter",
        "ASM constant function parameter '%s'");
    private static final String ASM_NOT_CONSTANT_PARAM = LocalizerHook.getString_u("toschart.thinkscript.script.FunctionSubGenerator.AsmNotConstantParam",
        "ASM not constant param");
    /**
     * Start of generated constant-parameter field names, followed by the fixed script method name,
     * an underscore and the fixed parameter name.
     */
    public static final String PREFIX_CONST = "_const_";
    /**
     * Name prefix given to createFunctionDataSource for the field that holds a wrapped data-holder
     * argument.
     */
    public static final String PARAM_PREFIX = "dh_param";
    private static final ASMInvokeStatic DOUBLE_2_BOOLEAN = new ASMInvokeStatic(InternalFunctions.class, "double2boolean", ASMHelper.EMPTY_PARAMETERS, double.class);
    public static final ASMInvokeStatic D_2_ANY = new ASMInvokeStatic(Any.class, "double2any", ASMHelper.EMPTY_PARAMETERS, double.class, ScriptCoreApi.class);
    public static final ASMInvokeStatic STRING_2_ANY = new ASMInvokeStatic(Any.class, "string2any", ASMHelper.EMPTY_PARAMETERS, String.class);
    public static final ASMInvokeStatic STRING_2_SYMBOL = new ASMInvokeStatic(SymbolType.class, "string2Symbol", ASMHelper.EMPTY_PARAMETERS, String.class);
    /**
     * Filled only in UnitTestState.testMode, with the variable names that needToWrapValue passes
     * through unwrapped; compared ignoring case.
     */
    public static Set<String> noParameterWrappingForTest = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Calls currently being compiled; both handlers act on the top entry and return at once when
     * peek gives null.
     */
    public final NamedStack<FunctionCallState> functionState = new NamedStack<>("functionState");
    /**
     * Fields created for constant parameters, pushed before an argument and popped after it, so
     * nested calls pair up last-in first-out.
     */
    private final Stack<ASMFieldReference> complexParamField = new Stack<>();
    private final ASMGeneratorBase asm;
    private final ActionRecordReverseGraph reverseGraph;
    private final MethodStackState methodsStack;

    /**
     * Handed to ASMClassGenerator.verifyStacks after processing; isInsideStack is inherited from
     * ConstantLogicStack.
     */
    private final NamedStack<?>[] stacksForValidation = new NamedStack<?>[]{isInsideStack, functionState};

    public FunctionSubGenerator(ASMClassGenerator asmClassGenerator, ActionRecordReverseGraph reverseGraph) {
        this.asm = asmClassGenerator;
        this.reverseGraph = reverseGraph;
        // This is the generator's own method stack, so pushes and pops here change which method
        // the generator emits into.
        this.methodsStack = asm.getMethodStackState();
    }

    /**
     * Closes what handleBeforeParameter opened for argument i: it pops the method pushed for it,
     * stores field and method in the call state, and then converts the value on top of the current
     * method to the parameter's Java type.
     */
    public void handleAfterParameter(Token functionName, int i, Token parameterName, ActionKey parent) {
        final FunctionCallState functionCallState = functionState.peek();
        if (functionCallState == null)
            return;
        final FunctionImpl function = functionCallState.getFunction();
        // A named argument that the function does not know was also skipped before the argument,
        // so nothing was pushed for it.
        if (parameterName != null && function.getNamedParameterIndex(parameterName.image) == -1)
            return;
        asm.pastOffsetHelper.getOffsets().registerEnd(function, asm.getCurrentIndex(), i, functionCallState);
        ASMFieldReference paremter;
        ASMMethod paremeterMethod;
        boolean isConstantParam = function.isConstantParam(i);
        if (function.isDataHolderParam(i)) {
            // The DH_FUNC_PARAM function is popped only when needToWrapValue, asked here about
            // parent.getParent(), says the value is wrapped; no field or method is stored for this
            // kind.
            if (needToWrapValue(parent.getParent(), reverseGraph, asm.logic)) {
                asm.popMethodToEndFunction(MethodStackState.ASMMethodType.DH_FUNC_PARAM);
            }
            paremeterMethod = null;
            paremter = null;
        } else if (isConstantParam) {
            // An empty stack means no constant field was created for this argument, so nothing is
            // left to assign.
            if (complexParamField.isEmpty())
                return;
            paremter = complexParamField.pop();
            ASMMethod m = getMethodForConstant(functionCallState, i);
            // The init method chosen now must be the one pushed before the argument, or the method
            // stack is out of step with the parameters.
            if (m != methodsStack.peek())
                throw new IllegalStateException("Error processing constant function parameter " + functionName + "." + parameterName);
            // The expression may leave a double while the field is int or boolean, so the value is
            // converted before it is stored.
            if (paremter.getType().equals(int.class) && double.class.equals(methodsStack.peek().getOnStackType()))
                ASMHelper.putOperationDouble2Int(methodsStack.peek());
            else if (paremter.getType().equals(boolean.class) && double.class.equals(methodsStack.peek().getOnStackType()))
                DOUBLE_2_BOOLEAN.put(methodsStack.peek());
            new ASMFieldAssignment(paremter, m).finishAssignment();
            // After this pop the caller is back on top, and it already loaded the field before the
            // argument.
            methodsStack.pop(MethodStackState.ASMMethodType.INIT_CONSTANTS);
            paremeterMethod = null;
        } else {
            if (function.isConstructorArg(i)) {
                // The method started before the argument now holds the argument's code; it returns
                // the value, first converted to Any when the parameter expects Any.
                paremeterMethod = methodsStack.pop(MethodStackState.ASMMethodType.ASSIGNMENT); // method with argument
                if (Any.class.equals(function.getJavaParamType(i)))
                    cast2Any(paremeterMethod, paremeterMethod.getOnStackType());
                paremeterMethod.returnObject();
            } else {
                paremeterMethod = null;
            }
            paremter = null;
        }
        functionCallState.addParameterValue(paremter, paremeterMethod);

        Class<?> paramType;
        // With no Java type or no known stack type there is nothing to convert, but the
        // inside-parameter state pushed before the argument must still be popped.
        if ((paramType = function.getJavaParamType(i)) == null) {
            popIsInsideConstantParam("ASM handleAfterParameter", Type.PARAMETER, ErrorHolder.VOID);
            return;
        }
        Class<?> onStackType;
        if ((onStackType = methodsStack.peek().getOnStackType()) == null) {
            popIsInsideConstantParam("ASM handleAfterParameter", Type.PARAMETER, ErrorHolder.VOID);
            return;
        }
        // Conversions act on whatever method is on top now, which for constant and constructor
        // arguments is the caller again.
        if (paramType.equals(int.class) && onStackType.equals(double.class))
            ASMHelper.putOperationDouble2Int(methodsStack.peek());
        if (paramType.equals(boolean.class) && methodsStack.peek().getOnStackType().equals(double.class))
            DOUBLE_2_BOOLEAN.finish(methodsStack.peek());

        if (Any.class.equals(paramType)) {
            ASMMethod methodCast = methodsStack.peek();
            Class<?> onStack = methodsStack.peek().getOnStackType();
            // For such functions the value stays raw, and its real type is kept in
            // actualTypeOfAnyParameter for later use.
            if (function.isDoNotCastAny()) {
                functionCallState.actualTypeOfAnyParameter = onStack;
            } else {
                cast2Any(methodCast, onStack);
            }
        }

        if (SymbolType.class.equals(paramType)) {
            ASMMethod methodCast = methodsStack.peek();
            Class<?> onStack = methodsStack.peek().getOnStackType();
            cast2Symbol(methodCast, onStack);
        }

        popIsInsideConstantParam("ASM handleAfterParameter", Type.PARAMETER, ErrorHolder.VOID);

        // Completes the FunctionParameterWrapper started before the argument: the value is boxed
        // if its type needs it, then passed to the constructor from createWrappedParameter.
        if (function.isWrappedParameter(i)) {
            ASMMethod m = methodsStack.peek();
            ASMBoxingUtils.boxIfNeeded(paramType).put(m);
            asm.constantLogic.createWrappedParameter(parent, i).finish(m);
        }
    }

    /**
     * Only double and String are converted; a double needs the core object pushed first, because
     * double2any takes (double, ScriptCoreApi). Any other type stays as it is.
     */
    private void cast2Any(ASMMethod methodCast, Class<?> onStack) {
        if (double.class.equals(onStack)) {
            methodCast.pushInvocationTarget(asm.getCore());
            D_2_ANY.finish(methodCast);
        } else if (String.class.equals(onStack))
            STRING_2_ANY.finish(methodCast);
    }

    private void cast2Symbol(ASMMethod methodCast, Class<?> onStack) {
        if (String.class.equals(onStack))
            STRING_2_SYMBOL.finish(methodCast);
    }

    /**
     * Finds the position j of the constructor argument whose index equals i plus the prefix
     * length. It returns initConstants when the constant logic marks that slot as constant, else
     * initCoreApiConstants. For example, prefix 1, i = 2 and argument indexes [1, 3] give j = 1;
     * with no match, j ends as args.length.
     */
    private ASMMethod getMethodForConstant(FunctionCallState functionCallState, int i) {
        FunctionImpl function = functionCallState.getFunction();
        int prefix = function.getPrefixLength();
        ArgToConstructor[] args = function.getConstructorArgs();
        int j;
        for (j = 0; j < args.length && args[j].getIndex() != i + prefix; j++) {
            // just increment j
        }
        return asm.constantLogic.isConstant(functionCallState.getActionKey(), j) ? asm.initConstants : asm.initCoreApiConstants;
    }

    /**
     * Runs before argument i's code is generated and pushes onto the method stack the target that
     * handleAfterParameter pops.
     */
    public void handleBeforeParameter(int i, Token parameterName, ActionKey parent) {
        final FunctionCallState functionCallState = functionState.peek();
        if (functionCallState == null)
            return;
        final FunctionImpl function = functionCallState.getFunction();
        if (parameterName != null && function.getNamedParameterIndex(parameterName.image) == -1)
            return;
        asm.pastOffsetHelper.getOffsets().registerStart(function, asm.getCurrentIndex(), i, functionCallState);
        Class<?> paramType = function.getJavaParamType(i);
        boolean isConstantParam = function.isConstantParam(i);
        String scriptParameterName = function.getParameterName(i + function.getPrefixLength());
        // This is pushed before the null-type return, so the after step can pop it even for
        // untyped parameters.
        pushIsInsideConstantParam(isConstantParam, isConstantParam ? String.format(ASM_CONSTANT_FUNCTION_PARAMETER, scriptParameterName) : ASM_NOT_CONSTANT_PARAM, Type.PARAMETER);
        if (paramType == null)
            return;
        if (function.isDataHolderParam(i)) {
            if (needToWrapValue(parent, reverseGraph, asm.logic)) {
                ASMFieldReference functionDataSource
                    = asm.createFunctionDataSource(PARAM_PREFIX, false);
                // The data source becomes the call target in the current method, and a new
                // function is started to compute the argument's value.
                asm.methodsStack.peek().pushInvocationTarget(functionDataSource);
                asm.startFunction(functionDataSource, MethodStackState.ASMMethodType.DH_FUNC_PARAM);
            }
        } else if (isConstantParam) {
            String name = function.getParameterName(i + function.getPrefixLength());
            // For example, script method "my avg" and parameter "length" give
            // _const_my_avg_length, which is then passed to nextFuncName.
            String constName = PREFIX_CONST + fixName(function.getScriptMethodName()) + "_" + fixName(name);
            ASMFieldReference m = asm.fieldsMap.createField(asm.nextFuncName(constName), paramType, true);
            // The caller loads the field here; its value is assigned later, inside the init method
            // pushed below.
            m.put(methodsStack.peek());
            complexParamField.push(m);
            ASMMethod initC = getMethodForConstant(functionCallState, i);
            initC.preAssignField();
            methodsStack.push(initC, MethodStackState.ASMMethodType.INIT_CONSTANTS);
        } else if (function.isConstructorArg(i)) {
            String name = function.getParameterName(i + function.getPrefixLength());
            // The parent's id keeps method names apart between separate calls of the same
            // function.
            String methodName = fixName(function.getScriptMethodName() + "_" + name + "_" + parent.getId());
            ASMMethod m = ASMHelper.startMethod(asm.getASMClass(), methodName, paramType, int.class, int.class);
            // The caller invokes the new method on this, passing on its own first two int
            // parameters.
            ASMInvokeVirtual.getInvokeVirtual(asm.getASMClass().getFullClassName(),
                ASMHelper.getMethodSignature(paramType, int.class, int.class), paramType,
                new ASMTypedThis(asm.getASMClass().getBaseClass()), methodName,
                new ASMsomething[]{new ASMParameterReference(0, int.class),
                    new ASMParameterReference(1, int.class)},
                int.class, int.class).put(methodsStack.peek());
            methodsStack.push(m, MethodStackState.ASMMethodType.ASSIGNMENT);
        }
        if (function.isWrappedParameter(i)) {
            ASMNewStatement.start(methodsStack.peek(), ASMHelper.className(FunctionParameterWrapper.class));
        }
    }

    /**
     * The value is passed as is only when the tuple element has exactly two children, the
     * expression and its end marker, and that expression reads a numeric variable; anything else
     * returns true and is wrapped.
     */
    static boolean needToWrapValue(ActionKey parent, ActionRecordReverseGraph reverseGraph,
        IScriptLogic logic) {
        HashSetWithValidation.assertElement(ActionKey.TUPLE_ELEMENT, parent); // element in tuple
        final List<ActionRecord> recordChildren
            = reverseGraph.getRecordChildren(parent); // tuple
        if (recordChildren.size() != 2)
            return true;
        assert recordChildren.get(1).getKey().getType() == ActionKey.Type.TUPLE_ELEMENT_END;
        final ActionRecord c = recordChildren.get(0); // expression
        final ActionKey child = c.getKey();
        final Token variableName = c.getToken();
        final boolean result = child.getType() != ActionKey.Type.VARIABLE_ACCESS || !logic.isNumericVariable(variableName); // protect from accessing var
        if (!result && UnitTestState.testMode)
            noParameterWrappingForTest.add(variableName.image);
        return result;
    }

    /**
     * Makes a name usable in identifiers, for example "my avg" becomes "my_avg".
     */
    private static String fixName(String name) {
        return name.replace(' ', '_');
    }

    @Override
    public void verifyAfterProcessing() {
        ASMClassGenerator.verifyStacks(stacksForValidation);
    }


}
