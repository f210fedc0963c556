/*
 * Read-only view of a balance adjustment: amount, cost, transfer type and time.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.TransferType;

public interface AbstractBalanceAdjustment {

	double getAmount();

	double getCost();

	TransferType getType();

	long getTime();

}
