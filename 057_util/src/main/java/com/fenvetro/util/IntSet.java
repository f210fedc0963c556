package com.fenvetro.util;

import java.util.Set;

/**
 * A set of int values, such as user or account ids.
 */
public interface IntSet extends Set<Integer> {
}
