package com.fenvetro.tos.data.mrp;

/**
 * All possible types of margining profile.
 */
public enum MarginProfileType {
	REGULAR,
	FOREX,
	FUTURES,
	/**
	 * Appending a new kind before UNDEFINED shifts its ordinal.
	 */
	UNDEFINED
}
