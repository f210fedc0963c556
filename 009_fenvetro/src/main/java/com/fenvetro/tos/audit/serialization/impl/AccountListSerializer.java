/*
 * Flattens an account list into three prefixed string entries: its id, its name and all its
 * entries joined into one string. A null list yields an empty map.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.data.AccountList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AccountListSerializer implements Serializer<AccountList> {

	@Override
	public Map<String, String> serialize(String prefix, AccountList value) {
		if (value == null) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new HashMap<>(4);
		result.put(prefix + ".id", String.valueOf(value.getId()));
		// getName never returns null, because an unnamed list falls back to its synthetic
		// anonymous name.
		result.put(prefix + ".name", value.getName());
		// Entries print as their account codes, so a list holding two entries gives one value such
		// as "A1, B2".
		result.put(prefix + ".enties", value.listAllAccounts());
		return result;
	}

}
