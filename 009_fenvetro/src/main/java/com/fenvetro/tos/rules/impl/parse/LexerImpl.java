package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.symbols.CompoundKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.KeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.UserSymbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Lexical analyser based on provided key symbols info.
 * 
 */
public class LexerImpl implements Lexer {

	private final KeySymbolsInfo<?> keySymbolsInfo;

	/**
	 * Lexical analyser based on provided configuration. If symbol provided by <code>keySymbolsInfo</code> equals word
	 * it will be returned instead of {@link UserSymbol}.
	 * 
	 * @param keySymbolsInfo determines which words corresponds to what symbols
	 */
	public LexerImpl(KeySymbolsInfo<?> keySymbolsInfo) {
		this.keySymbolsInfo = keySymbolsInfo;
	}

	/**
	 * Default lexer {@link LexerImpl#LexerImpl(KeySymbolsInfo)} with
	 * {@link CompoundKeySymbolsInfo#DEFAULT_KEY_SYM_INFO default key symbols info}.
	 */
	public LexerImpl() {
		this(CompoundKeySymbolsInfo.DEFAULT_KEY_SYM_INFO);
	}

	@Override
	public List<ScriptSymbol> getSymbols(String code) {
		List<ScriptSymbol> result = new ArrayList<ScriptSymbol>();
		code = keySymbolsInfo.prepareCode(code);
		// This splits on single spaces only. Runs of spaces give empty tokens, which are skipped,
		// and an empty script yields an empty list. Tabs stay inside tokens.
		for (String token : code.split(" ")) {
			if (token.length() != 0) {
				// Key symbols are returned as keySymbolsInfo gives them, and any other word
				// becomes a UserSymbol.
				if (keySymbolsInfo.isKeySymbol(token)) {
					result.add(keySymbolsInfo.getSymbol(token));
				} else {
					result.add(new UserSymbol(token));
				}
			}
		}
		return result;
	}
}
