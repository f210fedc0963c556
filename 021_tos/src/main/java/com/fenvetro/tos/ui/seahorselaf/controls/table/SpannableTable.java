/*
 * Lets code obtain a table's span layout through a common interface.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

public interface SpannableTable {

    SpanConfig getSpanConfig();
}
