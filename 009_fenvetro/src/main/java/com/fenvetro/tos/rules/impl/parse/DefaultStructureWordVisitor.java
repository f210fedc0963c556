/*
 * Builds the command for an if structure. The condition expression is parsed from the context's
 * symbol stream, and the guarded command is then parsed by the configured command strategy. The
 * constructors chain down to the default operators and to a strategy built from them.
 */
package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.elements.IfCommand;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.tos.rules.impl.elements.operations.DefaultOperatorsInfo;
import com.fenvetro.tos.rules.impl.elements.operations.OperatorsInfo;
import com.fenvetro.tos.rules.impl.symbols.StructureWordVisitor;

/**
 * Parse commands for TOS rules.
 *
 */
public class DefaultStructureWordVisitor implements StructureWordVisitor {

	protected final OperatorsInfo operatorsInfo;

	protected final ParseCommandStrategy parseCommandStrategy;

	public DefaultStructureWordVisitor(OperatorsInfo operatorsInfo, ParseCommandStrategy parseCommandStrategy) {
		this.operatorsInfo = operatorsInfo;
		this.parseCommandStrategy = parseCommandStrategy;
	}

	public DefaultStructureWordVisitor(OperatorsInfo operatorsInfo) {
		this(operatorsInfo, ScriptParserImpl.createStrategy(operatorsInfo));
	}

	public DefaultStructureWordVisitor() {
		this(DefaultOperatorsInfo.INSTANCE);
	}

	@Override
	public CommandElement visitIfStructure(ParseProcessContext ppContext) {
		SymbolsStream symbolsStream = ppContext.getSymbolsStream();
		ParseExpressionProcess parseExpr = new ParseExpressionProcess(symbolsStream, operatorsInfo);
		// The condition must be consumed first, because the sub-command strategy reads from the
		// same stream, starting where the condition ends.
		ScriptExpression ifConditionExpression = parseExpr.parse();
		CommandElement subCommand = parseCommandStrategy.parseCommand(ppContext);

		return new IfCommand(ifConditionExpression, subCommand);
	}
}
