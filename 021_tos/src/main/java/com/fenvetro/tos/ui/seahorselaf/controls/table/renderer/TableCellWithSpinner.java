/*
 * Lets a table cell component supply the SeahorseSpinnerUI to use for a given table row and
 * column.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;

import javax.swing.JTable;

public interface TableCellWithSpinner {

    SeahorseSpinnerUI getSpinnerUI(JTable table, int rowIndex, int columnIndex);
}
