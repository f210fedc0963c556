/*
 * Lists the declare keywords a study script may use, each with a help text, a case flag and a
 * hidden flag. findByName maps text to a visible constant, and getDeclares hands out a subset
 * sorted case-insensitively by display name.
 */
package com.fenvetro.tos.thinkscript.functions;

import java.util.Arrays;
import java.util.Comparator;

public enum Declare {
	NO_CACHING("uses less memory but more CPU", false, true),

	LOWER("Places study on a separate subgraph.",false),
	UPPER("Places study on the base subgraph or on the volume subgraph (if only `volume` values are used).\n" +
			"This declaration is applied by default to all studies which do not have `lower` and `on_volume` declares.", false),
	ON_VOLUME("Places study on the volume subgraph.",false),
	HIDE_ON_INTRADAY("Hides study on intraday charts.",false),
	HIDE_ON_DAILY("Hides study on daily charts.",false),
	ONCE_PER_BAR("Do not recalculate study on bar update", false),
	FULLRANGE("Changes study recalculation mode. By default only last study values are recalculated when new tick arrives. This declaration forces study to recalculate values for all bars, but only when new bar appears.", false, true),
	ZEROBASE("Sets minimal value on study axis to zero (if study doesn't have negative values).", false),
	WEAK_VOLUME_DEPENDENCY("Places study on the volume subgraph when at least one `volume` or `open_interest` value is used.", false),
	REAL_SIZE("Forces study to use axis of either base subgraph or volume subgraph (if only `volume` values are used).",false),
	NOT_REAL_SIZE("Forces study to use own axis", false, true);

	/**
	 * findByName rejects hidden constants; NO_CACHING, FULLRANGE and NOT_REAL_SIZE are the ones
	 * marked hidden.
	 */
	private final boolean hidden;
	private String description;
	private boolean isUpperCase;

	Declare(String description,boolean isUpperCase) {
		this(description,isUpperCase,false);//by default not hidden
	}

	Declare(String description, boolean isUpperCase, boolean hidden) {
		this.description = description;
		this.isUpperCase = isUpperCase;
		this.hidden = hidden;
	}

	/**
	 * Omits NO_CACHING and NOT_REAL_SIZE but includes the hidden FULLRANGE; the static block below
	 * reorders it.
	 */
	private static final Declare[] USED_DECLARATIONS = {
			UPPER,LOWER,ON_VOLUME,WEAK_VOLUME_DEPENDENCY,HIDE_ON_INTRADAY,HIDE_ON_DAILY,ONCE_PER_BAR,REAL_SIZE,ZEROBASE,FULLRANGE,
	};

	private static final Comparator<Declare> CASE_INSENSITIVE_ORDER = new Comparator<Declare>() {
		public int compare(Declare o1, Declare o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};
	static {
		// Runs after the constants and this array exist, so getDeclares always returns the sorted
		// order, e.g. fullrange before hide_on_daily.
		Arrays.sort(USED_DECLARATIONS, CASE_INSENSITIVE_ORDER);
	}

	public static Declare[] getDeclares() {
		return USED_DECLARATIONS;
	}

	/**
	 * Every constant is built with isUpperCase false, so this yields the lowercase form, e.g.
	 * ON_VOLUME gives on_volume.
	 */
	public String getName() {
		return isUpperCase ? name() : name().toLowerCase();
	}

	public String getDescription() {
		return description;
	}

	public boolean isEqualsTo(String value) {
		return name().equalsIgnoreCase(value);
	}

	/**
	 * Upper-cases the text and looks it up by constant name, returning null for unknown names and
	 * for hidden ones; e.g. "Lower" gives LOWER and "no_caching" gives null. The name must not be
	 * null.
	 */
	public static Declare findByName(String name) {
		try {
			Declare declare = Declare.valueOf(name.toUpperCase());
			if (!declare.isHidden()) {
				return declare;
			}
		} catch (IllegalArgumentException e) {
			//do nothing
		}
		return null;
	}

	public boolean isHidden() {
		return hidden;
	}
}
