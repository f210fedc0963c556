package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.tos.rules.impl.elements.VarAssignmentImpl;
import com.fenvetro.tos.rules.impl.elements.VariableExpression;
import com.fenvetro.tos.rules.impl.elements.operations.DefaultOperatorsInfo;
import com.fenvetro.tos.rules.impl.elements.operations.OperatorsInfo;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.UserSymbol;

/**
 * Parse strategy for assignment operation.
 * 
 */
public class ParseAssignmengStrategy implements ParseCommandStrategy {

	private final OperatorsInfo operatorsInfo;
	private final ScriptSymbol assignOperator;

	/**
	 * Constructs strategy for assignment operations.
	 * @param operatorsInfo operators used to parse the assigned expression
	 * @param assignOperator symbol which denotes assignment
	 */
	public ParseAssignmengStrategy(OperatorsInfo operatorsInfo, ScriptSymbol assignOperator) {
		this.operatorsInfo = operatorsInfo;
		this.assignOperator = assignOperator;
	}

	/**
	 * Constructs strategy for assignment operations with the default assignment operator
	 * {@link DefaultOperatorsInfo#ASSIGN_OPERATOR}.
	 */
	public ParseAssignmengStrategy(OperatorsInfo operatorsInfo) {
		this(operatorsInfo, DefaultOperatorsInfo.ASSIGN_OPERATOR);
	}

	/**
	 * Constructs strategy for assignment operations with default {@link DefaultOperatorsInfo default operators}.
	 */
	public ParseAssignmengStrategy() {
		this(DefaultOperatorsInfo.INSTANCE);
	}


	@Override
	public boolean acceptsInput(ParseProcessContext ppContext) {
		// This looks one symbol ahead: for x = 5 the symbol at offset 1 must be the assignment
		// operator. The check uses ==, so the lexer must produce that same symbol instance.
		return ((ppContext.getSymbolsStream().remaindSymbols() > 1) &&
					(ppContext.getSymbolsStream().nextSymbol(1) == assignOperator));
	}

	@Override
	public CommandElement parseCommand(ParseProcessContext ppContext) {
		// The check is repeated because parseCommand may be called without acceptsInput.
		if (!acceptsInput(ppContext)) {
			throw new RuleExecutionException("Can't parse" + ppContext + "call acceptsInput first");
		}
		// This consumes the target name, and only a UserSymbol can be assigned to.
		ScriptSymbol symbol = ppContext.getSymbolsStream().nextSymbol();
		if (symbol instanceof UserSymbol) {
			ppContext.getSymbolsStream().nextSymbol(); // skip assignment operator
			VariableExpression leftVariable = new VariableExpression((UserSymbol)symbol);
			// The expression after the operator is parsed from the shared stream and becomes the
			// assigned value.
			ParseExpressionProcess parseExpr = new ParseExpressionProcess(ppContext.getSymbolsStream(), operatorsInfo);
			ScriptExpression expression = parseExpr.parse();
			return new VarAssignmentImpl(leftVariable, expression);
		} else {
			throw new RuleExecutionException("Can't parse variable assignment: expected variable but was "
					+ symbol);
		}
	}
}
