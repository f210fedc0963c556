/*
 * Dictionary item whose value is a rep code string. Verification adds rules that require a
 * non-null, non-empty value of at most REP_CODE_VALUE_MAX_LENGTH characters.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.data.InvalidStructureException;

/**
 * simple extension of Dictionary item for rep codes dictionary
 */
public class RepCodeDictionaryItem extends DictionaryItem<String> {
	
	private static final long serialVersionUID = -1154062092624937712L;
	
	public static final int REP_CODE_VALUE_MAX_LENGTH = 60;
	
	public RepCodeDictionaryItem(String value) {
		super(value);
	}

	@Override
	public void verify() throws InvalidStructureException {
		// The base checks run first, so their failures are reported before the rep code rules.
		super.verify();
		if (value == null)
			throw new InvalidStructureException("rep code is null");
		if (value.isEmpty())
			throw new InvalidStructureException("rep code is empty");
		// A value of exactly 60 characters passes; 61 fails.
		if (value.length() > REP_CODE_VALUE_MAX_LENGTH)
			throw new InvalidStructureException("rep code is too long");
	}
}
