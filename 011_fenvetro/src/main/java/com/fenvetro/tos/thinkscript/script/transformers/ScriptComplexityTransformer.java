/*
 * Works out a complexity rating for a script by replaying its parsed action records through
 * callbacks that feed a ScriptComplexityAnalyzer. The analyzer gathers fold loops and their
 * numeric bounds, the "length" argument of Statistical functions, input defaults, assignments and
 * arithmetic operators. updateComplexity is the entry point: it builds a transformer, runs
 * process() so the callbacks fill the analyzer, and only then writes the analyzer's result to the
 * ScriptDefinition. All state lives in the one analyzer per transformer, so each instance handles
 * a single list.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Objects;

public class ScriptComplexityTransformer extends ThinkScriptTransformer {

    /**
     * Holds every piece of state the callbacks share; a new transformer starts with a fresh
     * analyzer, so results never leak between scripts.
     */
    private final ScriptComplexityAnalyzer scriptComplexityAnalyzer = new ScriptComplexityAnalyzer();
    private final ScriptDefinition scriptDefinition;
    private final LanguageStrategy languageStrategy;

    public ScriptComplexityTransformer(ScriptDefinition scriptDefinition, ListActionRecord source,
                                       LanguageStrategy languageStrategy) {
        super(source);
        this.scriptDefinition = scriptDefinition;
        this.languageStrategy = languageStrategy;
    }

    public static void updateComplexity(ScriptDefinition scriptDefinition, ListActionRecord source,
                                        LanguageStrategy languageStrategy) {
        ScriptComplexityTransformer transformer
            = new ScriptComplexityTransformer(scriptDefinition, source, languageStrategy);
        // Must run before updateScriptDefinition, because the complexity is read from analyzer
        // state that only these callbacks build.
        transformer.process();
        transformer.updateScriptDefinition(source);
    }

    private void updateScriptDefinition(ListActionRecord source) {
        // The result depends on both the state gathered during process() and the source list
        // handed in here.
        scriptDefinition.setComplexityType(scriptComplexityAnalyzer.getComplexity(source));
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        // Record the loop bounds while inside a fold.
        if (scriptComplexityAnalyzer.isWithinLoop()) {
            // A number is taken as a loop bound only between beforeFolding and afterFolding, and
            // only once a from/to flag is armed; the begin flag is checked first, so if both are
            // set the number becomes the begin count.
            if (scriptComplexityAnalyzer.isRecordBeginCount()) {
                // Capture the loop begin value
                scriptComplexityAnalyzer.setLoopBeginCount(value);
            } else if (scriptComplexityAnalyzer.isRecordEndCount()) {
                // Capture the loop end value
                scriptComplexityAnalyzer.setLoopEndCount(value);
            }
        }
        // Runs for every number, inside a loop or not, so the analyzer sees each numeric literal
        // in order.
        scriptComplexityAnalyzer.resetLastFunctionParamCount(value);
        scriptComplexityAnalyzer.saveNumber(value);
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        // Possible entry point for a for loop.
        scriptComplexityAnalyzer.setStartLoop();
    }

    @Override
    public void afterFolding(ActionKey key, Token index, Token accumulator) {
        // Exit point for a for loop.
        scriptComplexityAnalyzer.setEndLoop();
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        // Arms begin-count capture only when beforeFolding has already marked a loop, so a
        // following onNumber call stores the value after "from" as the loop start.
        if (scriptComplexityAnalyzer.isWithinLoop()) {
            scriptComplexityAnalyzer.setRecordBeginCount();
        }
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        if (scriptComplexityAnalyzer.isWithinLoop()) {
            scriptComplexityAnalyzer.setRecordEndCount();
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken,
                                   Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        // Functions the provider does not know return null and are ignored, so only known
        // functions are offered to the analyzer.
        FunctionImpl record = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionNameToken);
        if (record == null) {
            return;
        }
        scriptComplexityAnalyzer.checkAndAddFunctionToMonitor(record);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index, Token comma, Token parameterName,
                                        Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        FunctionImpl record = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionName);
        if (record == null) {
            return;
        }
        // Only the argument at the index of the "length" parameter of a function in the
        // Statistical group is bracketed with markParamStart; markParamEnd in
        // afterFunctionParameter closes the same bracket, so both checks must stay identical.
        if (Objects.equals(record.getGroup(), "Statistical") &&
            index == record.getNamedParameterIndex("length")) {
            // Lengths need to be determined
            scriptComplexityAnalyzer.markParamStart();
        }
    }

    @Override
    public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
        FunctionImpl record = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionName);
        if (record == null) {
            return;
        }
        if (Objects.equals(record.getGroup(), "Statistical") &&
            index == record.getNamedParameterIndex("length")) {
            // Lengths need to be determined
            scriptComplexityAnalyzer.markParamEnd();
        }
    }

    @Override
    public void onVariableAccess(Token token, ActionKey key) {
        // When the name is handled as a parameter value the variable check is skipped, so a name
        // is never counted both ways.
        if (scriptComplexityAnalyzer.checkParameterValue(token.image)) {
            return;
        }
        scriptComplexityAnalyzer.checkVariableValue(token.image);
    }

    @Override
    public void onInputDeclaration(Token identifier, double initialValue,
                                   boolean isInteger, Token sign, Token digits) {
        // The base handling runs first; the input's default value is then stored under its name
        // exactly as written, for later variable lookups.
        super.onInputDeclaration(identifier, initialValue, isInteger, sign, digits);
        // Keep track of all inputs as you scan
        scriptComplexityAnalyzer.addToVariableMap(identifier.image,initialValue);
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        // beginAssignment and endAssignment bracket the assigned expression by variable name, so
        // values seen in between belong to that variable.
        scriptComplexityAnalyzer.beginAssignment(varName.image);
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        scriptComplexityAnalyzer.endAssignment(varToken.image);
    }

    @Override
    public void beforeOperation(ActionKey key) {
        ActionKey.Type type = key.getType();
        // Only algebraic and multiplicative expressions are tracked: the start comes here, each
        // operator is pushed in preOperation on the MEMBER key, and analysis happens in
        // afterOperation on the END key.
        if (type == ActionKey.Type.EXPR_ALGEBRAIC || type == ActionKey.Type.EXPR_MULT) {
            scriptComplexityAnalyzer.startOperation(key);
        }
    }

    @Override
    public void afterOperation(ActionKey key, Token token, IContext.Operator operator) {
        ActionKey.Type type = key.getType();
        if (type == ActionKey.Type.EXPR_ALGEBRAIC_END || type == ActionKey.Type.EXPR_MULT_END) {
            // Passes the token kind along with the operator so the analyzer can judge the finished
            // operation.
            scriptComplexityAnalyzer.postOperatorAnalysis(operator, token.getKind());
        }
    }

    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
        ActionKey.Type type = key.getType();
        if (type == ActionKey.Type.EXPR_ALGEBRAIC_MEMBER || type == ActionKey.Type.EXPR_MULT_MEMBER) {
            scriptComplexityAnalyzer.pushOperator(operator);
        }
    }
}
