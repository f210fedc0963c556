/*
 * Table colours: selection and focus sub-schemes, a colour per row index, and grid colours chosen
 * from a size scheme, a row height or a column width.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;

import java.awt.Color;

public interface TableColorScheme extends TableRelatingComponentColorScheme {

    ComponentColorScheme getSelectionColorScheme();

    FocusColorScheme getFocusColorScheme();

    Color getRowColor(int rowIndex);

    Color getDefaultGridColor(TableSizeScheme tableSizeScheme);

    Color getHGridColor(int rowHeight);

    Color getVGridColor(int columnWidth);

    /**
     * By default a row's border uses the same colour getRowColor returns for that index. Override
     * this to draw borders that differ from the row fill.
     */
    default Color getBorderColor(int row) {
        return getRowColor(row);
    }
}
