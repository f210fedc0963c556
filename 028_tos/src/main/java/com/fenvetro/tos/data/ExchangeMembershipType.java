/*
 * Three exchange membership categories whose toString gives a fixed label, here identical to each
 * constant's name.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public enum ExchangeMembershipType implements Serializable {
	CUSTOMER("CUSTOMER"),
	MEMBER("MEMBER"),
	LESSEE("LESSEE");

	private final String name;

	ExchangeMembershipType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
