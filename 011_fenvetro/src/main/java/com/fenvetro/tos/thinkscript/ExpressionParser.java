/*
 * Turns an alert formula into an AlertExpression describing one script call. The formula is parsed
 * into a list of action records, which is rejected unless it holds exactly one function call and
 * no INVALID record. The call's name, plot, bracketed argument text and arguments are then read
 * from those records. Arguments are gathered by replaying the records through ParameterContext,
 * which pairs each argument name (null when positional) with its single value and flags any shape
 * it cannot represent. Every failed check makes parse return null.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.OperationLinker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ExpressionParser {
    private ExpressionParser() {
    }

    /**
     * Null input gives AlertExpression.EMPTY rather than null; a formula with two script calls
     * gives a count of 2 and so null.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static AlertExpression parse(String expressionWithAP) {
        if (expressionWithAP == null) {
            return AlertExpression.EMPTY;
        }
        ThinkScriptRequest request = ThinkScriptRequest.parse(expressionWithAP);
        String expression = request.getFormula();
        ListActionRecord list = getActionList(expression);
        int count = count(list, IContext.Action.AFTER_FUNCTION_CALL);
        if (count != 1)
            return null;   // should be exactly one script call in the expression
        if (count(list, IContext.Action.INVALID) > 0)
            return null;   // should be everything else supported by ThinkScript
        // The after-call record supplies the script name, the closing bracket and the plot token.
        // The before-call record supplies the opening bracket and, in token3, a token whose mere
        // presence becomes a boolean of the result.
        ActionRecord beforeFunctionCall = find(list, IContext.Action.BEFORE_FUNCTION_CALL);
        ActionRecord afterFunctionIndexer = find(list, IContext.Action.AFTER_FUNCTION_CALL);
        String scriptName = afterFunctionIndexer.getToken().image;
        Token plotToken = afterFunctionIndexer.getToken3();
        // The plot part is optional, so removeQuotes may receive null here.
        String plot = IdentifierUtils.removeQuotes(plotToken == null ? null : plotToken.image);
        List<InspectorParameter> unnamedParameters = extractUnnamedParameters(list);
        if (unnamedParameters == null) {
            return null;
        }
        // Needs no null check: it replays the same list that extractUnnamedParameters already
        // found valid.
        Map<String, InspectorParameter> parameters = extractNamedParameters(list);
        String parametersString = "";
        Token leftBracket = beforeFunctionCall.getToken5();
        Token rightBracket = afterFunctionIndexer.getToken2();
        // The raw argument text is cut from the formula between the two brackets; without both it
        // stays empty.
        if (leftBracket != null && rightBracket != null) {
            LinesHelper lh = new LinesHelper(expression);
            parametersString = lh.getSubText(leftBracket, rightBracket);
        }
        return new AlertExpression(scriptName, plot, unnamedParameters, parameters, request.getAggregationPeriod(), expression,
            beforeFunctionCall.getToken3() != null, parametersString
        );
    }

    /**
     * The checks in parse run on the list as rewritten by OperationLinker, not on the raw parse
     * output.
     */
    private static ListActionRecord getActionList(String body) {
        IParsingResult po = CompileUtils.plainParse(body);
        ListActionRecord list = po.getList();
        list = OperationLinker.process(list);
        return list;
    }

    /**
     * Tracks one argument at a time: beforeFunctionParameter opens it, one value callback fills
     * it, afterFunctionParameter closes it. Names and values sit in parallel lists, one entry per
     * value seen, so index i of each belongs together. isValid only ever goes from true to false.
     */
    private static class ParameterContext extends EchoContext {
        String currentParameterName;
        boolean isInsideParameter;
        boolean isWaitingForValue;
        List<String> parameterName = new ArrayList<>();
        List<InspectorParameter> parameterValue = new ArrayList<>();
        boolean isValid = true;

        private void addParameter(String name, InspectorParameter value) {
            parameterName.add(name);
            parameterValue.add(value);
        }

        @Override
        public void beforeUnary(Token unaryMinus, Unary _unary, ActionKey key) {
            // Minus toggles, so "--5" records 5 and "-5" records -5; any other unary operator
            // invalidates the expression.
            if (_unary == Unary.MINUS) {
                withMinus = !withMinus;     // two unary minuses cancel each other
            } else {
                isValid = false;
            }
        }

        @Override
        public void onConstReference(Token dotToken, Token symbolLeft, Token symbolRight, ActionKey key) {
            // A value that arrives outside an argument, or as a second value of the same argument,
            // marks the context invalid but is still recorded. For X.Y only Y is kept.
            if (!isWaitingForValue) {
                isValid = false;
            }
            isWaitingForValue = false;
            addParameter(currentParameterName, InspectorParameter.createForConstant(symbolRight.image));
        }

        @Override
        public void onVariableAccess(Token identifierToken, ActionKey key) {
            if (!isWaitingForValue) {
                isValid = false;
            }
            isWaitingForValue = false;
            addParameter(currentParameterName, InspectorParameter.createForVariable(identifierToken.image));
        }

        private boolean withMinus;

        @Override
        public void onNumber(Token numToken, double value, ActionKey key) {
            if (!isWaitingForValue) {
                isValid = false;
            }
            isWaitingForValue = false;
            String str = numToken.image;
            // Only numbers consume a pending minus, prefixing it to the token text so the literal
            // keeps its spelling.
            if (withMinus) {
                withMinus = false;
                str = "-" + str;
            }
            addParameter(currentParameterName, InspectorParameter.createForNumber(str));
        }

        @Override
        public void beforeFunctionParameter(Token funcNameToken, int paramNumber, Token commaOrLeftBracketToken, Token leftSymbolOrIdentifierToken, Token tokenAfterEqualsIfNamed, Token equalsToken, ActionKey key, boolean hasDefaultValue) {
            // A null token means a positional argument, whose null name later routes its value to
            // the unnamed list.
            currentParameterName = leftSymbolOrIdentifierToken == null ? null : leftSymbolOrIdentifierToken.image;
            isInsideParameter = true;
            isWaitingForValue = true;
            withMinus = false;
        }

        @Override
        public void afterFunctionParameter(Token funcNameToken, int paramIndex, Token parameterEndToken, ActionKey key) {
            // Only onNumber clears withMinus, so a minus still pending here preceded some other
            // value and invalidates the context.
            if (withMinus) {
                isValid = false;    // unary minus can be only before consts or numbers
            }
            isInsideParameter = false;
        }

        /**
         * Each call replays the whole list into a fresh context, so nothing carries over between
         * the two extract methods.
         */
        private static ParameterContext create(ListActionRecord list) {
            ParameterContext c = new ParameterContext();
            Context.processRecords(c, list);
            return c;
        }
    }

    @Nullable
    private static List<InspectorParameter> extractUnnamedParameters(ListActionRecord list) {
        // Positional values keep their order of appearance; null reports an invalid context.
        List<InspectorParameter> result = new ArrayList<>();
        ParameterContext c = ParameterContext.create(list);
        if (!c.isValid) {
            return null;
        }
        for (int i = 0; i < c.parameterName.size(); i++) {
            String name = c.parameterName.get(i);
            if (name == null) {
                result.add(c.parameterValue.get(i));
            }
        }
        return result;
    }

    private static Map<String, InspectorParameter> extractNamedParameters(ListActionRecord list) {
        Map<String, InspectorParameter> result = new HashMap<>();
        ParameterContext c = ParameterContext.create(list);
        if (!c.isValid) {
            return null;
        }
        for (int i = 0; i < c.parameterName.size(); i++) {
            String name = c.parameterName.get(i);
            // A repeated name overwrites the earlier value in the map.
            if (name != null) {
                result.put(name, c.parameterValue.get(i));
            }
        }
        return result;
    }

    private static ActionRecord find(ListActionRecord list, IContext.Action action) {
        for (ActionRecord record : list) {
            if (record.getAction() == action)
                return record;
        }
        return null;
    }

    private static int count(ListActionRecord list, IContext.Action action) {
        int result = 0;
        for (ActionRecord actionRecord : list) {
            if (actionRecord.getAction() == action)
                result++;
        }
        return result;
    }
}
