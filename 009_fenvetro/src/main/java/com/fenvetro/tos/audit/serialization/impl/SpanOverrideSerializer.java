/*
 * Turns a span override into ordered label/value pairs, with each label built by
 * DefaultSerializer.generateLabel from the prefix and a readable field name. Global overrides
 * begin with their clearing firm, and every override then adds code, target type, override type
 * and value. Individual overrides end with one pair per account in their list.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.span.SpanOverride;
import com.fenvetro.tos.data.AccountListEntry;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpanOverrideSerializer implements Serializer<SpanOverride> {

	public static final String ACCOUNT_PREFIX = "accounts.";

	@Override
	public Map<String, String> serialize(String prefix, SpanOverride spanOverride) {
		// LinkedHashMap keeps the pairs in the order they are added, and a capacity of 5 with load
		// factor 1 holds the five fixed fields without resizing.
		Map<String, String> result = new LinkedHashMap<>(5, 1);
		String clearingFirmText = "Clearing Firm/Account(s)";

		if (spanOverride.getKind() == SpanOverride.OverrideKind.GLOBAL) {
			addValue(prefix, result, clearingFirmText, spanOverride.getClearingFirm().name());
		}
		addValue(prefix, result, "Code", spanOverride.getCode());
		addValue(prefix, result, "Target Type", spanOverride.getTargetType().name());
		addValue(prefix, result, "Override Type", spanOverride.getType().name());
		addValue(prefix, result, "Value", spanOverride.getValue());

		if (spanOverride.getKind() == SpanOverride.OverrideKind.INDIVIDUAL) {
			for (AccountListEntry entry : spanOverride.getAccountList().getAccountEntries()) {
				// Each account is keyed "accounts." plus its numeric id, with its code as the
				// value, so a repeated id overwrites the earlier pair.
				addValue(prefix, result, ACCOUNT_PREFIX + entry.getAccountId(), entry.getAccountCode());
			}
		}
		return result;
	}

	private static void addValue(String prefix, Map<String, String> dest, String field, String value) {
		dest.put(DefaultSerializer.generateLabel(prefix, field), value);
	}

}
