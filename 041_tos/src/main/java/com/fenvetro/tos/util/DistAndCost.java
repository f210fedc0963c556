/*
 * Declares a pairwise int distance to another instance and a per-instance int cost.
 */
package com.fenvetro.tos.util;

public interface DistAndCost<T extends DistAndCost<T>> {

	int dist(T other);

	int cost();
	
}
