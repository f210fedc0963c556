/*
 * Dictionary of symbol items that answers two lookups: the description of an exactly matching
 * symbol, and whether any mask item matches a symbol. Mask items are picked out of the given item
 * set once, in the constructor, and kept in maskItems for the second lookup.
 */
package com.fenvetro.tos.data.dict;

import java.util.HashSet;
import java.util.Set;

/**
 * Dictionary for symbols in TOS
 */
public class SymbolDictionary
		extends Dictionary<String, SymbolDictionaryItem>
{
	private static final long serialVersionUID = -2452123487454883045L;

	/**
	 * Filled only by the constructor from its items argument.
	 */
	private final Set<SymbolDictionaryItem> maskItems = new HashSet<SymbolDictionaryItem>();
	
	public SymbolDictionary(DictionaryKey key, Set<SymbolDictionaryItem> items) {
		super(key, items);
		for(SymbolDictionaryItem item : items){
			if(item.isMask()){
				maskItems.add(item);
			}
		}
	}
	
	public String getDescription(String symbol){
		SymbolDictionaryItem item = valueToItems.get(symbol);
		// Gives null both when the symbol is absent and when the found item has a null
		// description.
		return item == null ? null : item.getDescription();
	}

	/**
	 * Returns false when there are no mask items; otherwise stops at the first mask whose matches
	 * call returns true.
	 */
	public boolean containsMasked(String symbol){
		boolean contains = false;
		for(SymbolDictionaryItem item : maskItems){
			contains = item.matches(symbol);
			if(contains){
				break;
			}
		}
		return contains;
	}
}
