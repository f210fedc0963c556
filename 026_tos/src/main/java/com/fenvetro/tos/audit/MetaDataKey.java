package com.fenvetro.tos.audit;

/**
 * Keys of AuditRecord metadata; a record holds at most one value per key.
 */
public enum MetaDataKey {
	DICTIONARY_TYPE,
	/**
	 * Prefix used to extract values from {@link AuditRecord#values} as a whole collection,
	 * for example:
	 * field1 : value1
	 * field2.1 : value2
	 * field2.2 : value3
	 * field3 : value4
	 * in this case, you should set "field2." to be able to get value2 and value3
	 */
	COLLECTION_FIELD
}
