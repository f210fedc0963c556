/*
 * Source kinds for an offset method argument, one per OffsetMethodParameter factory.
 */
package com.fenvetro.tos.thinkscript.functions;

public enum OffsetType {
	PARAM,
	CONST,
	CHART
}
