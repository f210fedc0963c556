/*
 * Builds a SeahorseTable that implements CustomTable. It stores font settings, colour and size
 * scheme getters and a row paint strategy, installs CustomTableHeaderImpl as its default header,
 * and decides per-cell hover from drag state and editability. The scheme setters fire property
 * changes only for new references. The row paint strategy setter repaints without firing an event.
 * The constructors forward their arguments unchanged to SeahorseTable.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.table.RowPaintStrategy;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SeahorseTable;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CustomTableImpl extends SeahorseTable implements CustomTable {
    private FontSettings fontSettings;
    private ResourceGetter<TableColorScheme> colorSchemeGetter;
    private ResourceGetter<TableSizeScheme> sizeSchemeGetter;
    /**
     * Null until setRowPaintStrategy is called, because no constructor sets it.
     */
    private RowPaintStrategy rowPaintStrategy;

    public CustomTableImpl() {
    }

    public CustomTableImpl(TableModel dm) {
        super(dm);
    }

    public CustomTableImpl(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    public CustomTableImpl(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public CustomTableImpl(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public CustomTableImpl(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // JTable calls this to build its default header, so each table gets a
        // CustomTableHeaderImpl on its current column model unless setTableHeader later replaces
        // it.
        return new CustomTableHeaderImpl(getColumnModel());
    }

    @Override
    public ResourceGetter<TableColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<TableColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<TableColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    @Override
    public FontSettings getFontSettings() {
        return fontSettings;
    }

    @Override
    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) {
            return;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    @Override
    public ResourceGetter<TableSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    @Override
    public void setSizeSchemeGetter(ResourceGetter<TableSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<TableSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    @Override
    public boolean isCellHoverable(int row, int column) {
        // don't highlight hover if drag and drop is in progress
        if (isDragAndDropRowInProgress()) {
            return false;
        }

        // Row and column go straight to isCellEditable, which in JTable takes view indices. With
        // no drag active, a read-only cell such as (2, 0) returns false, because hover follows
        // editability.
        return isCellEditable(row, column);
    }

    @Override
    public void setIntermediateEditing(boolean isEditing) {
        /* intentionally empty */
    }

    @Override
    public RowPaintStrategy getRowPaintStrategy() {
        return rowPaintStrategy;
    }

    public void setRowPaintStrategy(RowPaintStrategy rowPaintStrategy) {
        // There is no same-value check and no property change event, and null is stored as given.
        // repaint schedules a full repaint so rows are drawn with the new strategy.
        this.rowPaintStrategy = rowPaintStrategy;
        repaint();
    }
}
