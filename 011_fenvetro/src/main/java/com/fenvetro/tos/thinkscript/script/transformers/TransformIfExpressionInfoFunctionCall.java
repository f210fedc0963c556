package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException2;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ConstantLogic;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.StackWithValidation;

import java.util.Map;
import java.util.Stack;

/**
 * Transforms if expressions into calls of the internal if function with three parameters:
 * the condition, the then part and the else part.
 * The double or the object variant of the function is chosen depending on the expression type.
 */
public class TransformIfExpressionInfoFunctionCall extends ThinkScriptTransformerWithSubstitution {
    /**
     * Debug output from this transformer is switched off for every instance.
     */
    private static final Logging log = Logging.getLogging(TransformIfExpressionInfoFunctionCall.class);

    private final ConstantLogic logic;
    /**
     * The three parameter-key maps and the name map are keyed by the if expression key.
     * beforeIfExpression fills them, and the later callbacks read them through the parent of the
     * then or else part key.
     */
    private final Map<ActionKey, ActionKey> ifExpressionToFirstParameterKey = new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.IF);
    private final Map<ActionKey, ActionKey> ifExpressionToSecondParameterKey = new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.IF);
    private final Map<ActionKey, ActionKey> ifExpressionToThirdParameterKey = new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.IF);
    private final Map<ActionKey, Token> functionNameByKey = new HashMapWithValidation<ActionKey, Token>(ActionKey.IF);
    /**
     * Innermost key that newly inserted function calls must hang under. beforeFunctionCall and
     * each if part push onto it, and the matching end callback pops, so pushes and pops must stay
     * balanced.
     */
    private final Stack<ActionKey> nestingKey = new StackWithValidation<ActionKey>(ActionKey.NESTING_KEY);

    private final LanguageStrategy languageStrategy;

    static {
        log.configureDebugEnabled(false);
    }

    private TransformIfExpressionInfoFunctionCall(IListScriptingException2 errors, ListActionRecord source, LanguageStrategy languageStrategy) {
        super(errors, source);
        this.languageStrategy = languageStrategy;
        // Constant analysis runs over the whole source before any callback fires, because
        // getIfExpressionFunction queries its result for each if expression.
        logic = new ConstantLogic(languageStrategy, ErrorHolder.VOID);
        logic.process(source);
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean isFunctionStatement) {
        copy();
        // Pushed so that an if expression inside this call's arguments creates its function key
        // under this call. afterFunctionCall pops it.
        nestingKey.push(target.get(target.size() - 1).getKey()); // key of the record just copied
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean isFunctionStatement) {
        copy();
        nestingKey.pop();
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey beforeThen) {
        assert beforeThen.getType() == ActionKey.Type.IF_EXPRESSION_PART;
        ActionKey key = beforeThen.getParent();
        FunctionImpl function = getIfExpressionFunction(key);

        ActionKey functionKey; // beginning of the new if expression
        // With an empty stack or a null top, the if expression is not inside any call or part, so
        // the new call hangs off the if expression's own parent. Otherwise it nests under the
        // innermost open key.
        if (nestingKey.empty() || nestingKey.peek() == null) {
            functionKey = ActionKeyImpl.create(key.getParent(), ActionKey.Type.BEFORE_FUNCTION_CALL);
        } else {
            functionKey = ActionKeyImpl.create(nestingKey.peek(), ActionKey.Type.BEFORE_FUNCTION_CALL);
        }
        Token functionName = new VirtualToken(function.getScriptMethodName());
        insertActionRecord(ActionRecord.createBeforeFunctionCall(functionKey, functionName));
        // Only the after-indexer record is inserted, with the flag false, so the new call has the
        // same record shape as a call written without an indexer.
        ActionKey indexerKey = ActionKeyImpl.create(functionKey, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        ActionKey afterFunctionIndexerKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_FUNCTION_INDEXER);
        insertActionRecord(ActionRecord.createAfterFunctionIndexer(afterFunctionIndexerKey, functionName, false));

        functionNameByKey.put(key, functionName);

        // References to the if expression key now resolve to the new call's key.
        keySubstitution.setSubstitution(key, functionKey);
        // make first parameter of the new function be an original expression
        ActionKey firstParameterKey = ActionKeyImpl.create(functionKey, ActionKey.Type.TUPLE_ELEMENT);
        ifExpressionToFirstParameterKey.put(key, firstParameterKey);
        keySubstitution.setSubstitution(beforeThen, firstParameterKey);
        // assume that the next record corresponds to the expression computing the first argument
        // of the transformed function and push this key as nesting marker since it triggers
        // other inner function calls and if expressions creating their own records, which must
        // be nested into this record.
        nestingKey.push(firstParameterKey);

        // prepare substitution for second parameter of if expression
        ActionKey secondParameterKey = ActionKeyImpl.create(functionKey, ActionKey.Type.TUPLE_ELEMENT);
        ifExpressionToSecondParameterKey.put(key, secondParameterKey);
        // prepare substitution for third parameter of if expression
        ActionKey thirdParameterKey = ActionKeyImpl.create(functionKey, ActionKey.Type.TUPLE_ELEMENT);
        ifExpressionToThirdParameterKey.put(key, thirdParameterKey);

        // add before parameter record
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(firstParameterKey, functionName, 0));
    }

    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        // key is the then part key, and its parent is the if expression key used by
        // beforeIfExpression.
        ActionKey first = ifExpressionToFirstParameterKey.get(key.getParent());
        ActionKey second = ifExpressionToSecondParameterKey.get(key.getParent());
        // substitute the then key with the second parameter of the new function
        keySubstitution.setSubstitution(key, second);

        Token functionName = functionNameByKey.get(key.getParent());
        // Parameter indexes 0, 1 and 2 are the condition, the then part and the else part. Each
        // parameter must be closed before the next one opens.
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(first), functionName, null, 0));
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(second, functionName, 1));
        // exit nesting
        nestingKey.pop();
        // then enter nesting
        nestingKey.push(second);
    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {
        ActionKey second = ifExpressionToSecondParameterKey.get(key.getParent());
        ActionKey third = ifExpressionToThirdParameterKey.get(key.getParent());
        // substitute the else key with the third parameter of the new function
        keySubstitution.setSubstitution(key, third);

        Token functionName = functionNameByKey.get(key.getParent());
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(second), functionName, null, 1));
        insertActionRecord(ActionRecord.createBeforeFunctionParameter(third, functionName, 2));

        // now exiting then part
        nestingKey.pop();
        // now entering third parameter into nesting key algorithm
        nestingKey.push(third);
    }

    @Override
    public void afterIfExpression(ActionKey key) {
        // Here key is the if expression key itself, not a part key.
        ActionKey third = ifExpressionToThirdParameterKey.get(key);
        Token functionName = functionNameByKey.get(key);
        // insert after parameter record for the else part
        insertActionRecord(ActionRecord.createAfterFunctionParameter(wafp(third), functionName, null, 2));
        // insert after function call record
        ActionKey beforeFunctionKey = third.getParent();
        // The parameter keys are children of the function key created in beforeIfExpression, which
        // must be a before-function-call key.
        ActionKey.Type.BEFORE_FUNCTION_CALL.assertType(beforeFunctionKey);
        // The parameter count is 3: condition, then part and else part.
        insertActionRecord(ActionRecord.createAfterFunctionCall(
                ActionRecord.wafc(beforeFunctionKey),
                functionName,
                3));
        // now exiting else expression
        nestingKey.pop();
    }

    /**
     * Picks the double variant when constant analysis reports a double if expression, and the
     * object variant otherwise.
     */
    private FunctionImpl getIfExpressionFunction(ActionKey key) {
        Token functionToken;
        if(logic.isDoubleIfExpression(key)) {
            functionToken = BaseFunctions.IF_DOUBLE_SCRIPT_NAME;
        } else {
            functionToken = BaseFunctions.IF_OBJECT_SCRIPT_NAME;
        }
        return languageStrategy.getFunctionProvider().getFunctionRecord(ErrorHolder.VOID, functionToken);
    }

    /**
     * Transforms if expressions to calls of the internal if function,
     * passing the condition, the then part and the else part as its parameters.
     */
    public static ListActionRecord process(ListActionRecord code, LanguageStrategy languageStrategy) {
        return new TransformIfExpressionInfoFunctionCall(ListScriptingException.VOID, code, languageStrategy).process();
    }
}
