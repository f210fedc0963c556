/*
 * Maps each symbol to an offset group id, where the id of a group is the first element its Set
 * yields on iteration. The map is built once in the constructor, so later changes to the sets or
 * to the passed list are not reflected in getOffsetGroupId. Empty sets produce no entries, and a
 * symbol found in several groups takes the id of the last of them.
 */
package com.fenvetro.tos.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class UmdrOffsetParameters {

    private final List<Set<String>> offsetGroups;

    private Map<String, String> symbolsMapping;

    public UmdrOffsetParameters(List<Set<String>> entities) {
        // unmodifiableList wraps the caller's list without copying it, so changes to that list
        // still show through getOffsetGroups.
        this.offsetGroups = Collections.unmodifiableList(entities);
        fillSymbolsMap();
    }

    public List<Set<String>> getOffsetGroups() {
        return offsetGroups;
    }

    public String getOffsetGroupId(String symbol) {
    	// Returns null for a symbol that belongs to no group.
    	return symbolsMapping.get(symbol);
	}

	private void fillSymbolsMap() {
    	Map<String, String> result = new HashMap<>();
    	for (Set<String> entity: offsetGroups) {
    		Optional<String> firstSymbol = entity.stream().findFirst();
    		if (firstSymbol.isPresent()) {
    			String groupId = firstSymbol.get();
    			for(String symbol : entity){
    				result.put(symbol, groupId);
				}
			}

		}
    	this.symbolsMapping = result;
	}
}
