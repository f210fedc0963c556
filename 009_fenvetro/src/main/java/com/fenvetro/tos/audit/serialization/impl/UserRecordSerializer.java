/*
 * Flattens a user record into seven prefixed string entries (login, name, status, domain, support,
 * two phones). A null record yields an empty map.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.data.IUserRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserRecordSerializer implements Serializer<IUserRecord> {

	@Override
	public Map<String, String> serialize(String prefix, IUserRecord value) {
		if (value == null) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new HashMap<>(4);
		result.put(prefix + ".loginName", value.getQualifiedLogin());
		result.put(prefix + ".userName", value.getFullName());
		// Enum fields are stored by name, or as a null value when unset, so the key is present
		// either way.
		result.put(prefix + ".status", value.getStatus() == null ? null : value.getStatus().name());
		// The domain id is written in decimal, so domain 3 gives "3".
		result.put(prefix + ".domain", Integer.toString(value.getDomainId()));
		result.put(prefix + ".supportedBy", value.getSupportedBy() == null ? null : value.getSupportedBy().name());
		result.put(prefix + ".officePhone", value.getPhone());
		result.put(prefix + ".homePhone", value.getHomePhone());		
		return result;
	}

}
