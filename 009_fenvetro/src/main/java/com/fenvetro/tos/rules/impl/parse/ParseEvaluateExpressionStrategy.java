package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.elements.EvaluateExpressionCmd;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;
import com.fenvetro.tos.rules.impl.elements.operations.DefaultOperatorsInfo;
import com.fenvetro.tos.rules.impl.elements.operations.OperatorsInfo;

/**
 * Parses expression, which can be evaluated to some. Can be used as last parse strategy.
 * 
 */
public class ParseEvaluateExpressionStrategy implements ParseCommandStrategy {

	/**
	 * Singleton for {@link DefaultOperatorsInfo default symbols info} parse strategy.
	 */
	public static final ParseCommandStrategy DEFAULT_INSTANCE =
			new ParseEvaluateExpressionStrategy(DefaultOperatorsInfo.INSTANCE);

	private final OperatorsInfo operatorsInfo;

	/**
	 * Constructs instance of strategy based on custom {@link OperatorsInfo operators info}.
	 * 
	 * @param operatorsInfo custom operators info
	 */
	public ParseEvaluateExpressionStrategy(OperatorsInfo operatorsInfo) {
		this.operatorsInfo = operatorsInfo;
	}

	/**
	 * Constructs instance of strategy based on {@link DefaultOperatorsInfo default operators info}.
	 */
	public ParseEvaluateExpressionStrategy() {
		this(DefaultOperatorsInfo.INSTANCE);
	}

	@Override
	public boolean acceptsInput(ParseProcessContext ppContext) {
		// This accepts every input, so in a ChainParseCommandStrategy it must come last, or the
		// strategies after it are never tried.
		return true;
	}

	@Override
	public CommandElement parseCommand(ParseProcessContext ppContext) {
		// The next expression in the stream is parsed and wrapped in a command that evaluates it.
		ParseExpressionProcess parseExpr = new ParseExpressionProcess(ppContext.getSymbolsStream(), operatorsInfo);
		ScriptExpression expression = parseExpr.parse();
		return new EvaluateExpressionCmd(expression);
	}

}
