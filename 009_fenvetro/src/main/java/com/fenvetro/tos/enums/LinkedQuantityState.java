/*
 * Maps linked-quantity states to one-letter ids, with NONE using the empty string.
 */
package com.fenvetro.tos.enums;

public enum LinkedQuantityState implements KeyId<String> {

	NONE(""),
	ACTIVATED("Y"),
	BASE_ACTIVATED("B"),
	PENDING("N"),
	;

	private final String id;

	LinkedQuantityState(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Case-sensitive match: a null id returns defValue, while "" returns NONE.
	 */
	public static LinkedQuantityState findByKey(String id, LinkedQuantityState defValue) {
		for (LinkedQuantityState ql : values()) {
			if (ql.getId().equals(id)) {
				return ql;
			}
		}

		return defValue;
	}
}
