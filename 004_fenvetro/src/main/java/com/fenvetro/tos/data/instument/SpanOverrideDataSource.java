/*
 * Maps each span override source to a table name; NGOMS has none, so getTableName throws
 * InvalidUsageException for it, and getTOSValues returns only the two sources that have tables.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.tos.api.InvalidUsageException;

import java.util.Arrays;
import java.util.List;

public enum SpanOverrideDataSource {

	TOSML("SPAN_OVERRIDES"),
	TDAML("SPAN_OVERRIDES_TDA"),
	NGOMS(null);

	private String tableName;

	SpanOverrideDataSource(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		if (tableName == null)
			throw new InvalidUsageException();
		return tableName;
	}

	public static List<SpanOverrideDataSource> getTOSValues() {
		return Arrays.asList(TOSML, TDAML);
	}

}
