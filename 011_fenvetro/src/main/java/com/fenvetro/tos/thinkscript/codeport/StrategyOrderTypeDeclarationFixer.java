/*
 * Rewrites a strategy order call as AddOrder, picking the order type from missing-declaration
 * errors and carrying over a color taken from the old script's SetColor calls. appendFunction
 * first runs a SetColorLookup over the port's old action records and formats what it collected
 * into a color expression. It then maps the NoSuchDeclareException declarations through the type
 * table. When a type is found it becomes the first argument. Otherwise the arguments are only
 * copied, with the trade size name normalized. The color is added as both tickColor and arrowColor
 * unless the call already has a color.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchDeclareException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.CodeFormatter;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class StrategyOrderTypeDeclarationFixer extends AbstractFunctionFixer {

    /**
     * Keys are upper-case declaration names, matching the upper-cased declarations taken from the
     * errors.
     */
    private static final Map<String, StrategyType> strategyTypeToTokenMapping = new HashMap<>();

    private static final String ARROW_COLOR_PROPERTY_NAME = "arrowColor";
    private static final String TICK_COLOR_PROPERTY_NAME = "tickColor";

    /**
     * Six slots are read, and slots 4 and 5 are the positional arrow and tick colors.
     */
    private static final int PARAMETERS_AMOUNT = 6;
    private static final int TICK_COLOR_PARAMETER_INDEX = 5;
    private static final int ARROW_COLOR_PARAMETER_INDEX = 4;

    private static final String TRADE_SIZE_FIELD_NAME = "tradeSize";

    static {
        strategyTypeToTokenMapping.put("ENTRY", StrategyType.BUY_AUTO);
        strategyTypeToTokenMapping.put("LONG_ENTRY", StrategyType.BUY_AUTO);
        strategyTypeToTokenMapping.put("SHORT_ENTRY", StrategyType.SELL_AUTO);
        strategyTypeToTokenMapping.put("EXIT", StrategyType.SELL_TO_CLOSE);
        strategyTypeToTokenMapping.put("LONG_EXIT", StrategyType.SELL_TO_CLOSE);
        strategyTypeToTokenMapping.put("SHORT_EXIT", StrategyType.BUY_TO_CLOSE);
    }

    /**
     * Returns a new set, so callers may change it without touching the map.
     */
    public static Set<String> getAllDeclarationToRemove() {
        return new HashSet<>(strategyTypeToTokenMapping.keySet());
    }

    @Override
    public void appendFunction(PortFunctionArgs args, MutableCharSequence result, String plotName) {
        CodePort port = args.getCodePort();
        SetColorLookup colorLookup = new SetColorLookup();
        // Runs the lookup over the old action records, and it keeps the records that form the
        // color of a SetColor call.
        Context.processRecords(colorLookup, port.getOldActionRecords());
        ListActionRecord codeToFormat = colorLookup.getCodeToFormat();
        String colors = null;
        // colors stays null when nothing was collected, and then no color parameters are added.
        if (!codeToFormat.isEmpty()) {
            colors = CodeFormatter.format(port.getLangStrategy(), port.getOriginalText(), codeToFormat, port.getScriptCollection());
        }
        ListScriptingException portErrors = port.getErrorsToFix();
        Queue<String> missedDeclarations = new ArrayDeque<>();
        for (ScriptingException error : portErrors.values()) {
            if (error instanceof NoSuchDeclareException) {
                missedDeclarations.add(((NoSuchDeclareException) error).getDeclaration().toUpperCase());
            }
        }
        // Every declaration is polled, and type is overwritten each time. So the last one decides.
        // For example, errors for ENTRY and then an unmapped name leave type null.
        StrategyType type = null;
        while (!missedDeclarations.isEmpty()) {
            type = strategyTypeToTokenMapping.get(missedDeclarations.poll());
        }
        if (type != null) {
            appendCorrectTypeToParameter(args, type, result, colors);
        } else {
            changeOnlyColorAndParameterName(args, result, colors);
        }
    }

    /**
     * No type constant is written first, so a separator goes before a parameter only once
     * something has already been written.
     */
    private static void changeOnlyColorAndParameterName(PortFunctionArgs args, MutableCharSequence result, String colors) {
        String functionName = "AddOrder";
        result.append(functionName).append("(");
        boolean isAddedSomeThing = false;
        for (int i = 0; i < PARAMETERS_AMOUNT; i++) {
            // appendParameter reports whether it wrote a name or a value. Slots where both are
            // null add nothing.
            if (appendParameter(result, args.getName(i), args.getValue(i), isAddedSomeThing)) {
                isAddedSomeThing = true;
            }
        }
        if (colors != null && !hasArrowOrTickColor(args)) {
            // colors is non-null here, so this append writes and returns true, which puts a
            // separator before arrowColor.
            isAddedSomeThing = appendParameter(result, TICK_COLOR_PROPERTY_NAME, colors, isAddedSomeThing);
            appendParameter(result, ARROW_COLOR_PROPERTY_NAME, colors, isAddedSomeThing);
        }
    }

    /**
     * The type constant is always the first argument, so every later parameter is written with a
     * leading ", ".
     */
    private static void appendCorrectTypeToParameter(PortFunctionArgs args, StrategyType type, MutableCharSequence result, String colors) {
        String functionName = "AddOrder";
        result.append(functionName).append("(").append(type.getConstantName());
        for (int i = 0; i < PARAMETERS_AMOUNT; i++) {
            appendParameter(result, args.getName(i), args.getValue(i), true);
        }
        if (colors != null && !hasArrowOrTickColor(args)) {
            appendParameter(result, TICK_COLOR_PROPERTY_NAME, colors, true);
            appendParameter(result, ARROW_COLOR_PROPERTY_NAME, colors, true);
        }
    }

    /**
     * True when any slot is named arrowColor or tickColor, ignoring case. It is also true when
     * slot 4 or slot 5 holds a value, even a positional one.
     */
    private static boolean hasArrowOrTickColor(PortFunctionArgs args) {
        boolean hasArrowOrTickColor = false;
        int i = 0;
        while (i < PARAMETERS_AMOUNT && !hasArrowOrTickColor) {
            String name = args.getName(i);
            hasArrowOrTickColor = ARROW_COLOR_PROPERTY_NAME.equalsIgnoreCase(name) ||
                    TICK_COLOR_PROPERTY_NAME.equalsIgnoreCase(name);
            i++;
        }
        hasArrowOrTickColor |= args.getValue(TICK_COLOR_PARAMETER_INDEX) != null || args.getValue(ARROW_COLOR_PARAMETER_INDEX) != null;
        return hasArrowOrTickColor;
    }

    /**
     * Writes nothing and returns false when both name and value are null. A name equal to
     * tradeSize ignoring case, or to the quoted "trade size", becomes tradeSize. For example, name
     * "\"Trade Size\"" with value " 100 ", not first, appends ", tradeSize = 100".
     */
    private static boolean appendParameter(MutableCharSequence result, String name, String value, boolean isNotFirstStatement) {
        boolean isAddedSomeThing = false;
        if (name != null || value != null) {
            if (name != null) {
                if (name.equalsIgnoreCase(TRADE_SIZE_FIELD_NAME)) {
                    name = TRADE_SIZE_FIELD_NAME;
                } else if ("\"trade size\"".equalsIgnoreCase(name)) {
                    name = TRADE_SIZE_FIELD_NAME;
                }
            }
            if (isNotFirstStatement) {
                result.append(", ");
            }
            if (name != null) {
                result.append(name + " = ");
                isAddedSomeThing = true;
            }
            if (value != null) {
                result.append(value.trim());
                isAddedSomeThing = true;
            }
        }
        return isAddedSomeThing;
    }

    @Override
    public boolean shouldFix(ListScriptingException errors) {
        // This fixer applies whatever errors are present.
        return true;
    }

    @Override
    public int getSize() {
        return PARAMETERS_AMOUNT;
    }

    /**
     * Collects the records that belong to the color of a {@code SetColor} function call.
     */
    private static class SetColorLookup extends EchoContext {
        private final ListActionRecord codeToFormat = new ArrayListActionRecord();
        /**
         * While true, afterAction collects every record. It is switched on inside SetColor and
         * switched off at a direct child of the call or when the call ends.
         */
        private boolean isRecordOn;
        /**
         * The key of the SetColor call in progress, or null outside one.
         */
        private ActionKey functionKey;

        @Override
        public void beforeFunctionCall(Token onObject, Token dot,
                                   Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
            // A new SetColor clears records gathered from an earlier one, so only the last
            // SetColor's color is kept.
            if ("SetColor".equalsIgnoreCase(functionNameToken.image)) {
                if (functionKey != null)
                    throw new IllegalStateException("Can't resolve nested functions.");
                functionKey = key;
                codeToFormat.clear();
            }
        }

        @Override
        public void afterFunctionParameter(Token functionName, int index, Token parameterName, ActionKey key) {
            if (functionKey != null) {
                // Inside SetColor, a parameter named color switches collection on.
                if (parameterName != null && "color".equalsIgnoreCase(parameterName.image)) {
                    isRecordOn = true;
                }
            }
        }

        @Override
        public void afterFunctionCall(Token functionNameToken,
                                       int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key,
                                       boolean functionStatement) {
            // The parent of the finished call's key is compared by identity with the tracked
            // SetColor key. A match ends collection for that call.
            ActionKey f = key.getParent();
            assert ActionKeyImpl.FUNCTION_CALL_KEY.isAcceptable(f);
            if (functionKey != null && f == functionKey) {
                isRecordOn = false;
                functionKey = null;
            }
        }


        @Override
        public void beforeOperation(ActionKey key) {
            // Any operation inside SetColor switches collection on, including one in an unnamed
            // argument.
            if (functionKey != null) {
                isRecordOn = true;
            }
        }

        @Override
        public void afterAction(ActionRecord record) {
            if (isRecordOn) {
                codeToFormat.add(record);
            }
        }

        @Override
        public void beforeAction(ActionRecord record, int index) {
            // A record whose key sits directly under the SetColor call stops collection before
            // afterAction sees it.
            if (functionKey != null) {
                ActionKey key = record.getKey();
                ActionKey parent = key != null ? key.getParent() : null;
                if (parent != null && functionKey == parent) {
                    isRecordOn = false;
                }
            }
        }

        /**
         * Returns a sequence of action records which belong to a
         * {@code SetColor} function that was processed by the Context. The sequence is ordered in the same way as records
         * were created.
         *
         * @return A sequence of action records which belong to a {@code SetColor} function.
         */
        public ListActionRecord getCodeToFormat() {
            return codeToFormat;
        }
    }

}
