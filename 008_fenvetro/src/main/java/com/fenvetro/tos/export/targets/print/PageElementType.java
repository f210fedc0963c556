/*
 * Kinds of printed element, passed to the text wrapper when measuring or wrapping text.
 */
package com.fenvetro.tos.export.targets.print;

enum PageElementType {
	PAGE_HEADER,
	PAGE_FOOTER,
	TABLE_TITLE,
	TABLE_HEADER,
	TABLE_CELL,
	PLAINT_TEXT
}
