/*
 * Contract for the overnight rate table model: set the account, day and quantity, then build or
 * recalculate to refresh the rows.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;

public interface OvernightRateEntityList {
	void recalculate();

	double getQuantity();

	void setQuantity(double quantity);

	EntityList<OvernightRateEntity> getEntityList();

	void buildEntityList();

	void setAccount(Account account);

	void setDayId(int dayId);
}
