package com.fenvetro.tos.data;

/**
 * This interface is used to identify entity that could be complementary or not.
 */
public interface Complementarable {
	/**
	 * Returns true when this entity is complementary.
	 */
	boolean isComplementary();
}
