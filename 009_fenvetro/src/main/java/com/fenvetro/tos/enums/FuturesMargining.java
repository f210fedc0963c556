/*
 * Maps futures margining modes to string ids, with strict and defaulted parsing.
 */
package com.fenvetro.tos.enums;

public enum FuturesMargining implements KeyId<String> {

	REGULAR("REGULAR"),
	INTRADAY("INTRADAY");

	private final String id;

	FuturesMargining(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * A null or unknown id makes the defaulted form return null, which is turned into
	 * IllegalArgumentException.
	 */
	public static FuturesMargining parseString(String id) {
		FuturesMargining res = parseString(id, null);
		if (res != null) {
			return res;
		} else {
			throw new IllegalArgumentException("Can't parse '" + id + "' to FuturesMargining");
		}
	}

	public static FuturesMargining parseString(String id, FuturesMargining def) {
		for (FuturesMargining fm : values()) {
			if (fm.id.equals(id)) {
				return fm;
			}
		}
		return def;
	}
}
