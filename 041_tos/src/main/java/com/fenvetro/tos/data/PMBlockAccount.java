/*
 * Account subclass for PMBlockAccountSummary: the constructor passes its arguments to Account
 * unchanged, and getSummary narrows the inherited result by a cast.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountSystem;

import java.util.Map;

public class PMBlockAccount extends Account {
	private static final long serialVersionUID = 3041256611125657981L;

	public PMBlockAccount(PMBlockAccountSummary as, OrderBook orderBook,
			Map<AccountSystem, Map<String, Position>> systemPositions) {
		super(as, orderBook, systemPositions);
	}
	
	/**
	 * The cast throws ClassCastException if the summary held by Account is not a
	 * PMBlockAccountSummary.
	 */
	@Override
	public PMBlockAccountSummary getSummary(){
		return (PMBlockAccountSummary)super.getSummary();
	}

}
