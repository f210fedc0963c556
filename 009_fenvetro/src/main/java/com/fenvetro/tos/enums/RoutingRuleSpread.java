/*
 * Defines the spread kinds a routing rule can name: one MULTILEG entry with no Spread, plus one
 * entry per Spread constant named by its id. All of them are gathered into VALUES, which both find
 * methods search by name.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.FinalEnumerableSet64;

public final class RoutingRuleSpread extends Enumerable<RoutingRuleSpread> {
	private static final long serialVersionUID = 7415151793222807750L;

	public static final RoutingRuleSpread MUTLILEG = new RoutingRuleSpread("MULTILEG", null);

	public static final EnumerableSet<RoutingRuleSpread> VALUES;

	static {
		// Runs after MUTLILEG is created, so VALUES is built with that entry already in place.
		for (Spread spread : Spread.values())
			new RoutingRuleSpread(spread.getId(), spread);

		VALUES = new FinalEnumerableSet64<RoutingRuleSpread>(values(RoutingRuleSpread.class));
	}

	private final transient Spread spread;

	private RoutingRuleSpread(String name, Spread spread) {
		super(name);
		this.spread = spread;
	}

	/**
	 * Returns null for MUTLILEG.
	 */
	public Spread getSpread() {
		return spread;
	}

	public static RoutingRuleSpread find(String name, RoutingRuleSpread def_val) {
		return VALUES.findByName(name, def_val);
	}

	public static RoutingRuleSpread find(String name) {
		return VALUES.findByName(name);
	}
}
