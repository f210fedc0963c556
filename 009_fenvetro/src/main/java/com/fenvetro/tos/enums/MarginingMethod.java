package com.fenvetro.tos.enums;

/**
 * Margining policy (TOSML/TDAML/NONE).
 */
public enum MarginingMethod {
	/**
	 * DEFAULT is the TOSML policy according to isTOSML(). NONE satisfies none of the three
	 * predicates.
	 */
	DEFAULT,
	NONE,
	TDAML;

	/**
	 * A null name, or a name that is not an exact constant name, yields defaultType instead of
	 * throwing.
	 */
	public static MarginingMethod find(String name, MarginingMethod defaultType) {
		if (name == null) {
			return defaultType;
		}
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return defaultType;
		}
	}

	/**
	 * @return {@code true} if TDAML; {@code false} otherwise
	 */
	public boolean isTDAML() {
		return this == TDAML;
	}

	/**
	 * @return {@code true} if TDAML; {@code false} otherwise
	 */
	public boolean isOrdersPostValidation() {
		return this == TDAML;
	}

	/**
	 * @return {@code true} if DEFAULT; {@code false} otherwise
	 */
	public boolean isTOSML() {
		return this == DEFAULT;
	}
}
