package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.elements.CommandElement;

/**
 * Parses command by context.
 * 
 */
public interface ParseCommandStrategy {

	/**
	 * Creates {@link CommandElement} from parsable context.
	 * 
	 * @param ppContext parsable context
	 * @return command element
	 */
	public CommandElement parseCommand(ParseProcessContext ppContext);

	/**
	 * Check that strategy can parse current context.
	 * 
	 * @return <tt>true</tt> if strategy can parse current context
	 */
	public boolean acceptsInput(ParseProcessContext ppContext);
}
