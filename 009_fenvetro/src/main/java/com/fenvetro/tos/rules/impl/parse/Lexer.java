package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;

import java.util.List;

/**
 * Lexical analyser. Produces list of {@link ScriptSymbol Symbols} from
 * string representation.
 *
 */
public interface Lexer {

	/**
	 * Analyze script and returns list of {@link ScriptSymbol}. For example
	 * <pre>
	 * for (i in 2;5) {
	 * }
	 * </pre>
	 * contains <tt>for</tt>, <tt>i</tt>, <tt>in</tt>, '(', 2, ';', 5, ')', '{', '}' symbols.
	 * 
	 * @param script script, which will be analyzed on symbols
	 * @return list of symbols
	 */
	public List<ScriptSymbol> getSymbols(String script);

	/**
	 * Lexer with default configuration.
	 */
	public static final Lexer DEFAULT_LEXER =
			new ResolveBracketsLexerDecorator(new ResolveStringConstantsDecorator(new LexerImpl()));
}
