package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.table.RowPaintStrategy;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

/**
 * Contract for tables styled through scheme getters; CustomTableImpl implements it.
 */
public interface CustomTable {
    ResourceGetter<TableColorScheme> getColorSchemeGetter();
    void setColorSchemeGetter(ResourceGetter<TableColorScheme> colorSchemeGetter);

    FontSettings getFontSettings();
    void setFontSettings(FontSettings fontSettings);

    ResourceGetter<TableSizeScheme> getSizeSchemeGetter();
    void setSizeSchemeGetter(ResourceGetter<TableSizeScheme> sizeSchemeGetter);

    /**
     * @param row the row of the cell to check.
     * @param column the column of the cell to check.
     * @return true if the cell at the specified row and column is hoverable, false otherwise.
     */
    boolean isCellHoverable(int row, int column);

    /**
     * Implementations may ignore the flag; CustomTableImpl does.
     */
    void setIntermediateEditing(boolean isEditing);

    /**
     * CustomTableImpl returns null here until setRowPaintStrategy has been called.
     */
    RowPaintStrategy getRowPaintStrategy();
}
