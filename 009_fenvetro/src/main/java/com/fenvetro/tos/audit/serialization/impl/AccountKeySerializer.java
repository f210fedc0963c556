/*
 * Flattens an account key into four string entries, each keyed by the given prefix, a dot and a
 * field name. A null key yields an empty map rather than entries with null values.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.data.AccountKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AccountKeySerializer implements Serializer<AccountKey> {

	@Override
	public Map<String, String> serialize(String prefix, AccountKey accountKey) {
		if (accountKey == null) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new HashMap<>(4);
		result.put(prefix + ".accountCode", accountKey.getAccountCode());
		// The numeric id is written in decimal, so id 42 under prefix "acct" becomes the pair
		// "acct.accountId" -> "42".
		result.put(prefix + ".accountId", Integer.toString(accountKey.getAccountId()));
		result.put(prefix + ".forexAccount", accountKey.getForexAccount());
		result.put(prefix + ".futuresAccount", accountKey.getFuturesAccount());
		return result;
	}

}
