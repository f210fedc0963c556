/*
 * Compiles source text in two steps: the lexer turns it into symbols and the parser builds a tree
 * from them. The tree's root must be a command chain. compile returns that whole chain, while
 * compileExpression narrows it further to a single expression command.
 */
package com.fenvetro.tos.rules.impl;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.elements.EvaluateExpressionCmd;
import com.fenvetro.tos.rules.impl.elements.ScriptCommandsChain;
import com.fenvetro.tos.rules.impl.elements.ScriptElement;
import com.fenvetro.tos.rules.impl.parse.Lexer;
import com.fenvetro.tos.rules.impl.parse.ScriptParser;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;

import java.util.List;

public class RulesCompilerImpl implements RulesCompiler {

    private final ScriptParser parser;
    private final Lexer lexer;

    public RulesCompilerImpl(Lexer lexer, ScriptParser parser) {
        this.lexer = lexer;
        this.parser = parser;
    }

    @Override
    public EvaluateExpressionCmd compileExpression(String expression) {
        // Accepts only source that parses to exactly one command, and that command must be an
        // EvaluateExpressionCmd. Empty source, two command lines, or an assignment or if-command
        // each throw RuleExecutionException with the source in the message.
        ScriptCommandsChain commands = compileInternal(expression);
        if (commands.getCommandsList().isEmpty()) {
            throw new RuleExecutionException("No expressions were defined here: " + expression);
        }
        if (commands.getCommandsList().size() > 1) {
            throw new RuleExecutionException("Too many command lines were defined here: " + expression);
        }
        CommandElement command = commands.getCommandsList().get(0);

        if (!(command instanceof EvaluateExpressionCmd)) {
            throw new RuleExecutionException(expression + " is not an expression command");
        }
        EvaluateExpressionCmd evalExpr = (EvaluateExpressionCmd) command;

        return evalExpr;
    }

    private ScriptCommandsChain compileInternal(String code) {
        // Lexing has to come first because the parser works only on the symbol list, not on raw
        // text.
        List<ScriptSymbol> symbols = lexer.getSymbols(code);
        ScriptElement scriptRoot = parser.parse(symbols);

        // Any root that is not a ScriptCommandsChain makes both public methods fail.
        if (!(scriptRoot instanceof ScriptCommandsChain)) {
            throw new RuleExecutionException("Unknown script element: " + code);
        }

        return (ScriptCommandsChain) scriptRoot;
    }

    @Override
    public CommandElement compile(String code) {
        // The chain is itself a CommandElement, so executing it runs every parsed line in order.
        return compileInternal(code);
    }

}
