/*
 * Read-only view of fees: a display name and an amount per fee type.
 */
package com.fenvetro.tos.data;

import java.util.List;

public interface Fees<T> {

	String getFeeName(T feeType);

	double getFee(T feeType);

	List<T> getNonZeroFeeTypes();
}
