/*
 * Declares one shouldEmpty check for each input type, so callers holding only an account, summary,
 * identity, properties or order management system can each get a yes or no answer.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountProperties;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.OrderManagementSystem;

/**
 * Helper for filtering not desired accounts
 */
public interface SchwEmptyAccountHelper {
	boolean shouldEmpty(Account account);

	boolean shouldEmpty(AccountSummary as);
	
	boolean shouldEmpty(AccountIdentity ai);

	boolean shouldEmpty(AccountProperties ap);

	boolean shouldEmpty(OrderManagementSystem oms);
}
