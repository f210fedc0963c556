package com.fenvetro.tos.data.dict;

import java.util.Set;

/**
 * Dictionary of rep codes
 * with rep codes names in it's values
 */
public class RepCodeDictionary
	extends Dictionary<String, RepCodeDictionaryItem>
{
	/**
	 * Only fixes the item type to String-valued rep codes; everything else comes from Dictionary.
	 */
	public RepCodeDictionary(DictionaryKey key, Set<RepCodeDictionaryItem> items) {
		super(key, items);
	}
}
