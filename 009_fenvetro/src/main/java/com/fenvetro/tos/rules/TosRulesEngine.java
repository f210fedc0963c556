package com.fenvetro.tos.rules;

import com.fenvetro.tos.rules.impl.RuleImpl;
import com.fenvetro.tos.rules.impl.RulesCompiler;
import com.fenvetro.tos.rules.impl.RulesCompilerImpl;
import com.fenvetro.tos.rules.impl.elements.DefaultKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.tos.rules.impl.elements.operations.DefaultOperatorsInfo;
import com.fenvetro.tos.rules.impl.englishextension.BetweenOperation;
import com.fenvetro.tos.rules.impl.englishextension.MatchesOperation;
import com.fenvetro.tos.rules.impl.parse.Lexer;
import com.fenvetro.tos.rules.impl.parse.LexerImpl;
import com.fenvetro.tos.rules.impl.parse.ResolveBracketsLexerDecorator;
import com.fenvetro.tos.rules.impl.parse.ResolveStringConstantsDecorator;
import com.fenvetro.tos.rules.impl.parse.ScriptParser;
import com.fenvetro.tos.rules.impl.parse.ScriptParserImpl;
import com.fenvetro.tos.rules.impl.symbols.CompoundKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.ComputationOperator;
import com.fenvetro.tos.rules.impl.symbols.ComputationOperatorImpl;
import com.fenvetro.tos.rules.impl.symbols.ScriptConstantsResolver;

import java.util.Map;

/**
 * Entry point of the TOS rules language: the default script language plus the English extension
 * operators "between" (time within an interval, e.g. {@code time between (09h30m00s, 16h00m00s)})
 * and "matches" (string against wildcard templates, e.g. {@code symbol matches ["AB*", "C*"]}).
 */
public final class TosRulesEngine {

    public static final ComputationOperator BETWEEN = new ComputationOperatorImpl("BETWEEN", "between");
    public static final ComputationOperator MATCHES_OPERATOR = new ComputationOperatorImpl("MATCHES_OPERATOR", "matches");

    public static final ComputationOperator GT_OPERATOR = DefaultOperatorsInfo.GT_OPERATOR;
    public static final ComputationOperator LT_OPERATOR = DefaultOperatorsInfo.LT_OPERATOR;
    public static final ComputationOperator GTOE_OPERATOR = DefaultOperatorsInfo.GTOE_OPERATOR;
    public static final ComputationOperator LTOE_OPERATOR = DefaultOperatorsInfo.LTOE_OPERATOR;
    public static final ComputationOperator EQ_OPERATOR = DefaultOperatorsInfo.EQ_OPERATOR;

    /**
     * Default operators plus the extension ones, which bind like "in". Declared after the operators
     * it reads.
     */
    private static final DefaultOperatorsInfo OPERATORS_INFO = createOperatorsInfo();

    private TosRulesEngine() {
    }

    private static DefaultOperatorsInfo createOperatorsInfo() {
        DefaultOperatorsInfo info = DefaultOperatorsInfo.createDefaultOperatorsInfo();
        Integer priority = info.getPriorityMap().get(DefaultOperatorsInfo.IS_IN_OPERATOR);
        info.getPriorityMap().put(BETWEEN, priority);
        info.getPriorityMap().put(MATCHES_OPERATOR, priority);
        info.getOperationsMap().put(BETWEEN, BetweenOperation.INSTANCE);
        info.getOperationsMap().put(MATCHES_OPERATOR, MatchesOperation.INSTANCE);
        // Spacing out "<" and ">" would also split "<=" and ">=", whichever is spaced out first, so
        // those two are written between spaces, as "and" is.
        Map<String, String> replaces =
            ((DefaultKeySymbolsInfo<ComputationOperator>) info.getKeySymbolsInfo()).getReplacesOnPrepareMap();
        replaces.remove(LT_OPERATOR.getCode());
        replaces.remove(GT_OPERATOR.getCode());
        return info;
    }

    /**
     * Lexer of the default key symbols and the extension operators. Like "and" and "in", the
     * extension operators are words and must stand between spaces.
     */
    public static Lexer createLexer() {
        DefaultKeySymbolsInfo<ComputationOperator> extensionInfo =
            new DefaultKeySymbolsInfo<>(DefaultKeySymbolsInfo.createSymbolsMap(BETWEEN, MATCHES_OPERATOR));
        return new ResolveBracketsLexerDecorator(new ResolveStringConstantsDecorator(new LexerImpl(
            new CompoundKeySymbolsInfo(OPERATORS_INFO.getKeySymbolsInfo(), extensionInfo, ScriptConstantsResolver.INSTANCE,
                DefaultKeySymbolsInfo.STRUCTURE_WORDS_INFO, DefaultKeySymbolsInfo.EXPRESSION_SYMBOL_INFO))));
    }

    public static ScriptParser createParser() {
        return new ScriptParserImpl(OPERATORS_INFO);
    }

    /**
     * Compiles a boolean condition.
     *
     * @throws RuleExecutionException if the text is not one valid expression
     */
    public static Rule createRule(String expression) {
        return new RuleImpl(createCompiler().compileExpression(expression));
    }

    /**
     * Compiles an expression whose value is read by the caller.
     *
     * @throws RuleExecutionException if the text is not one valid expression
     */
    public static ScriptExpression compileScriptExpression(String expression) {
        return createCompiler().compileExpression(expression).getExpression();
    }

    private static RulesCompiler createCompiler() {
        return new RulesCompilerImpl(createLexer(), createParser());
    }
}
