package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.enums.Routing;

import java.util.Set;

/**
 * The implementation of Dictionary class for routing types
 */
public class RoutingDictionary extends Dictionary<Routing, RoutingDictionaryItem> {

	private static final long serialVersionUID = -8986146283102198580L;

	/**
	 * Cache of routing types weight sum. Initialized with zero value.
	 */
	private int sumWeight;
	
	/**
	 * RoutingDictionary constructor
	 * @param key - dictionary key
	 * @param items - dictionary items
	 */
	public RoutingDictionary(DictionaryKey key, Set<RoutingDictionaryItem> items) {
		super(key, items);
	}
	
	/**
	 * Picks a random routing type, weighted by the weight of each routing.
	 * @return routing 
	 */
	public Routing getProbableRouting(){
		// r falls in [0, sum). Running totals pick the first routing whose total reaches r.
		// Example: weights 1 and 3 give sum 4, and r=2.5 picks the second.
		double r = Math.random() * getSumWeight();
		double w = 0;
		for(Routing routing: valueToItems.keySet()){
			w += valueToItems.get(routing).getWeight();
			if(r <= w){
				return routing; 
			}
		}
		// Reached only when the dictionary has no items.
		return null;
	}

	@Override
	public void verify() throws InvalidStructureException {
		super.verify();
		// Summed as a long so that totals too large for the int cache in getSumWeight are caught
		// here.
		long sumWeight = 0;
		for(RoutingDictionaryItem item: valueToItems.values()){
			sumWeight += item.getWeight();
			if(sumWeight >= Integer.MAX_VALUE) {
				throw new InvalidStructureException("Routing dictionary contains too large weights");
			}
		}
	}
	
	/**
	 * Calculates sum weight.
	 * Uses cached value when it is non-zero.
	 * @return sum weight of routings
	 */
	private int getSumWeight(){
		// Zero means not yet computed, so all-zero weights are summed again on every call.
		int sumWeight = this.sumWeight;
		if(sumWeight != 0){
			return sumWeight;
		}
		for(RoutingDictionaryItem item: valueToItems.values()){
			sumWeight += item.getWeight();
		}
		this.sumWeight = sumWeight;
		return sumWeight;
	}
}
