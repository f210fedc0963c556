/*
 * Cell editor with spinner support that also reports whether text entry is in progress.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

public interface TwoStageCellEditor extends TableCellWithSpinner {

    boolean isTextInputInProgress();
}
