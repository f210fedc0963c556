package com.fenvetro.tos.audit.utils;

import com.fenvetro.tos.audit.AuditRecord;
import com.fenvetro.tos.audit.MetaDataKey;
import com.fenvetro.tos.audit.filters.TypeName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accumulates utilities used to generate description for AuditRecord
 */
public class DescriptionHelper {

	/**
	 * When more fields than this changed, the description gives only the count.
	 */
	private static final int MAX_CHANGES_IN_DESCRIPTION = 10;

	private static final String EMPTY_VALUE = "<empty>";

	private static final Map<TypeName, String> AUDIT_ELEMENT_MAP;

	public static final String ADDED_TAG = " was added";

	public static final String REMOVED_TAG = " was removed";

	public static final char SEPARATOR = ',';

	static {
		AUDIT_ELEMENT_MAP = new EnumMap<>(TypeName.class);
		AUDIT_ELEMENT_MAP.put(TypeName.USERS, "User");
		AUDIT_ELEMENT_MAP.put(TypeName.ROUTING, "Routing");
		AUDIT_ELEMENT_MAP.put(TypeName.DICTIONARIES, "Dictionary");
		AUDIT_ELEMENT_MAP.put(TypeName.ACCOUNT_RISKS_REVIEWERS, "Account Risks Reviewer");
		AUDIT_ELEMENT_MAP.put(TypeName.DISCLOSURES_EDITING, "Disclosure Document");
		AUDIT_ELEMENT_MAP.put(TypeName.AUTO_LIQUIDATION_RULE_EDITING, "Auto Liquidation Rule");
	}

	private DescriptionHelper() {}

	/**
	 * Builds a human readable and brief description for the difference between given <code>AuditRecord</code>s
	 * 
	 * @param oldRecord
	 *            a <code>AuditRecord</code> containing old information before updating
	 * @param newRecord
	 *            a <code>AuditRecord</code> containing newly provided information
	 * @return <code>String</code> presentation for the changes
	 * @throws IllegalArgumentException
	 *             if oldRecord and newRecord are not <code>null</code> and have different types
	 */
	public static String buildDescription(AuditRecord oldRecord, AuditRecord newRecord) {
		// Either record may be null for an add or a remove, but not both. If both are null, this
		// line throws NullPointerException.
		AuditRecord notNullState = oldRecord == null ? newRecord : oldRecord;
		String collectionPrefix = notNullState.getMetaData().get(MetaDataKey.COLLECTION_FIELD);
		if (oldRecord == null) {
			return getAuditElementName(newRecord.getType()) + ADDED_TAG;
		} else if (newRecord == null) {
			return getAuditElementName(oldRecord.getType()) + REMOVED_TAG;
		}
		if (oldRecord.getType() != newRecord.getType()) {
			throw new IllegalArgumentException("Both records shall have one type");
		}
		int changedParameters = 0;
		StringBuilder result = new StringBuilder();
		Map<String, String> oldValues = oldRecord.getValues();
		Map<String, String> newValues = newRecord.getValues();
		// The keys from both sides are merged and sorted, so fields are listed alphabetically.
		Set<String> keyNames = new HashSet<>(oldValues.keySet());
		keyNames.addAll(newValues.keySet());
		List<String> sortedKeys = new ArrayList<>(keyNames);
		Collections.sort(sortedKeys);
		for (String keyName : sortedKeys) {
			// Null and empty values both show as <empty>. A change from null to "" is therefore
			// not reported.
			String oldValue = encodeNullValue(oldValues.get(keyName));
			String newValue = encodeNullValue(newValues.get(keyName));
			// Keys under the collection prefix are skipped entirely: they are neither listed nor
			// counted.
			if (collectionPrefix != null && keyName.startsWith(collectionPrefix)) {
				continue;
			}
			// The counter keeps growing past the limit so the final total is exact. Only the first
			// ten changes are appended.
			if (different(oldValue, newValue) && ++changedParameters <= MAX_CHANGES_IN_DESCRIPTION) {
				if (result.length() != 0) {
					result.append(SEPARATOR).append(' ');
				}
				// The type code and one separator character are cut from the key. With a 3-letter
				// code, "USR.name" shows as "name(<empty>->Bob)".
				result.append(keyName.substring(oldRecord.getType().getCode().length() + 1)).append('(')
						.append(oldValue).append('-').append('>').append(newValue).append(')');
			}
		}
		// When nothing visibly differs, the result is null rather than an empty string.
		if (changedParameters == 0) {
			return null;
		}
		if (changedParameters > MAX_CHANGES_IN_DESCRIPTION) {
			return changedParameters + " parameters were changed";
		}
		return result.toString();
	}

	/**
	 * Builds a human readable and brief description for the difference between two collections
	 * 
	 * @param oldValues
	 *            collection containing old information before updating
	 * @param newValues
	 *            collection containing newly provided information
	 * @return <code>String</code> presentation for the changes or <code>null</code> if the collections contain equal
	 *         values
	 * @param <T>
	 *            any type supporting <code>hashCode()</code> and <code>equals()</code> methods
	 */
	public static <T> String buildDescriptionFromCollections(Collection<T> oldValues, Collection<T> newValues) {
		return buildDescriptionFromCollections("", oldValues, newValues);
	}

	/**
	 * Builds a human readable and brief description for the difference between two collections
	 * 
	 * @param prefix
	 *            a prefix used in produced description for the changes in collections
	 * @param oldValues
	 *            collection containing old information before updating
	 * @param newValues
	 *            collection containing newly provided information
	 * @return <code>String</code> presentation for the changes or <code>null</code> if the collections contain equal
	 *         values
	 * @param <T>
	 *            any type supporting <code>hashCode()</code> and <code>equals()</code> methods
	 */
	public static <T> String buildDescriptionFromCollections(String prefix, Collection<T> oldValues,
			Collection<T> newValues) {
		if (oldValues == null) {
			oldValues = Collections.emptyList();
		}
		if (newValues == null) {
			newValues = Collections.emptyList();
		}
		// Two null or empty collections count as no change.
		if (oldValues.isEmpty() && newValues.isEmpty()) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		// Counts come from set differences, so duplicates and order are ignored. Going from [a, a,
		// b] to [b, c] gives "added: 1, removed: 1".
		Set<T> added = new HashSet<>(newValues);
		Set<T> removed = new HashSet<>(oldValues);
		added.removeAll(oldValues);
		removed.removeAll(newValues);
		if (!added.isEmpty() || !removed.isEmpty()) {
			result.append(prefix).append("added: ").append(added.size()).append(", removed: ").append(removed.size());
		} else {
			return null;
		}
		return result.toString();
	}

	/**
	 * @param value
	 *            string
	 * @return either original <code>value</code> or {@value #EMPTY_VALUE}, if a <code>value</code> is
	 *         <code>null</code> or empty
	 */
	private static String encodeNullValue(String value) {
		return value == null || value.length() == 0 ? EMPTY_VALUE : value;
	}

	/**
	 * Inputs are already encoded here and are not null. Null is treated as different from any
	 * string.
	 */
	private static boolean different(String s1, String s2) {
		if (s1 == null) {
			return s2 != null;
		}
		return s2 == null ? true : s1.compareTo(s2) != 0;
	}

	/**
	 * Types not listed in the map fall back to their GUI name.
	 */
	private static String getAuditElementName(TypeName typeName) {
		if (AUDIT_ELEMENT_MAP.containsKey(typeName)) {
			return AUDIT_ELEMENT_MAP.get(typeName);
		}
		return typeName.getGuiName();
	}

}
