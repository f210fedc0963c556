package com.fenvetro.tos.export;

/**
 * Stored by beginTable in table_style and cleared by endTable.
 */
public enum TableStyle {
	NORMAL;
}
