package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.elements.CommandElement;

/**
 * Chain parse command strategy.
 * 
 */
public class ChainParseCommandStrategy implements ParseCommandStrategy {

	private final ParseCommandStrategy[] subStrats;

	/**
	 * Constructs strategy which tries all specified strategies until any strategy
	 * return <tt>true</tt> in {@link #acceptsInput(ParseProcessContext)} method.
	 * 
	 * @param subStrats list of substitute strategies
	 */
	public ChainParseCommandStrategy(ParseCommandStrategy... subStrats) {
		this.subStrats = subStrats;
	}

	@Override
	public CommandElement parseCommand(ParseProcessContext ppContext) {
		// Strategies are tried in constructor order and the first one that accepts wins, so a
		// catch-all strategy must come last.
		for (ParseCommandStrategy substrat : subStrats) {
			if (substrat.acceptsInput(ppContext)) {
				return substrat.parseCommand(ppContext);
			}
		}
		// This is also reached when the chain is empty.
		throw new UnsupportedOperationException("Can't parse: " + ppContext + " no appropriate strategies found");
	}

	@Override
	public boolean acceptsInput(ParseProcessContext ppContext) {
		for (ParseCommandStrategy substrat : subStrats) {
			if (substrat.acceptsInput(ppContext)) {
				return true;
			}
		}
		return false;
	}
}
