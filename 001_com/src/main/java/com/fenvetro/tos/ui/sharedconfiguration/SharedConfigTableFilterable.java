/*
 * Contract for a table that exposes its lineage filter and an update call.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

public interface SharedConfigTableFilterable {
    public SharedConfigLineageFilter getFilter();
    public void update();
}
