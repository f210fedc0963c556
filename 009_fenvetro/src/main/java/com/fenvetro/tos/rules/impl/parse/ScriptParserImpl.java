/*
 * Builds command-parsing strategies and drives them over a symbol list. parse wraps the list in
 * one stream and one context, repeatedly asks the strategy for a command, and collects the
 * commands in order into a commands chain, requiring a line separator between them. The default
 * strategy is a chain combining, in that order, assignment, structure-word and
 * expression-evaluation strategies.
 */
package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.DefaultKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.elements.ScriptCommandsChain;
import com.fenvetro.tos.rules.impl.elements.ScriptElement;
import com.fenvetro.tos.rules.impl.elements.operations.DefaultOperatorsInfo;
import com.fenvetro.tos.rules.impl.elements.operations.OperatorsInfo;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.StructureWordVisitor;

import java.util.List;

/**
 * Default implementation of script parser contains information about language.
 */
public class ScriptParserImpl implements ScriptParser {
    /**
     * Set in a static block placed before DEFAULT_PARSER. Static fields initialise in textual
     * order, so the no-argument constructor used there sees this value; moving DEFAULT_PARSER
     * above it would pass null.
     */
    public final static ParseCommandStrategy DEFAULT_PARSE_CMD_STRATEGY;
    static {
        DEFAULT_PARSE_CMD_STRATEGY = createStrategy(DefaultOperatorsInfo.INSTANCE);
    }

    public static final ScriptParserImpl DEFAULT_PARSER = new ScriptParserImpl();

    /**
     * Using for parsing commands
     */
    private final ParseCommandStrategy parseCommandStrategy;

    /**
     * Create default parse strategy for custom operations info implementations.
     * @param operatorsInfo language operators info
     */
    public static ParseCommandStrategy createStrategy(OperatorsInfo operatorsInfo) {
        // This strategy starts without a visitor because the visitor needs the finished chain,
        // which contains this strategy. setVisitor closes that cycle, so the visitor can reach the
        // whole chain.
        VisitStructureStrategy visitStructureStrat = new VisitStructureStrategy(null);
        ChainParseCommandStrategy result =
            new ChainParseCommandStrategy(
                new ParseAssignmengStrategy(operatorsInfo, DefaultOperatorsInfo.ASSIGN_OPERATOR),
                visitStructureStrat,
                new ParseEvaluateExpressionStrategy(operatorsInfo));

        StructureWordVisitor structureVisitor = new DefaultStructureWordVisitor(operatorsInfo, result);
        visitStructureStrat.setVisitor(structureVisitor);
        return result;
    }

    public ScriptParserImpl(ParseCommandStrategy parseCommandStrategy) {
        this.parseCommandStrategy = parseCommandStrategy;
    }

    /**
     * Construct parse script strategy using default.
     * @param operatorsInfo operators info
     * @see #createStrategy(OperatorsInfo)
     */
    public ScriptParserImpl(OperatorsInfo operatorsInfo) {
        this(createStrategy(operatorsInfo));
    }

    /**
     * Create parser instance
     */
    public ScriptParserImpl() {
        this(DEFAULT_PARSE_CMD_STRATEGY);
    }

    @Override
    public ScriptElement parse(List<ScriptSymbol> symbols) {
        SymbolsStream symbolsStream = new SymbolsStream(symbols);
        ScriptCommandsChain result = new ScriptCommandsChain();

        ParseProcessContext ppContext = new ParseProcessContextImpl(symbolsStream);
        while (symbolsStream.hasNext()) {
            result.getCommandsList().add(parseCommandStrategy.parseCommand(ppContext));
            // After each command, the next symbol, if any, is consumed and must be the line
            // separator. A final command with no separator is accepted because the stream is then
            // empty.
            if (symbolsStream.hasNext()
                && symbolsStream.nextSymbol() != DefaultKeySymbolsInfo.LINE_SEPARATOR)
            {
                throw new RuleExecutionException("Inner error: " + DefaultKeySymbolsInfo.LINE_SEPARATOR +
                    " was expected after " + result.getCommandsList());
            }
        }
        return result;
    }
}
