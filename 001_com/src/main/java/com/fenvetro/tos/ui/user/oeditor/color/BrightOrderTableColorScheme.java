/*
 * Colors order-table rows in the bright theme by the sign of each row entity's quantity: one
 * palette key for positive, another for negative, and none for zero. When a RowGrayingProvider is
 * supplied and reports a row as grayed, that row gets the two-argument getColor variants of the
 * same keys, and a fixed key for zero quantity. Horizontal grid lines reuse the row's sign color
 * only where the following row has a positive offset. The border color is taken from getRowColor,
 * so it follows the same graying rules and falls back to a neutral key when the row has no color.
 */
package com.fenvetro.tos.ui.user.oeditor.color;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;

import java.awt.Color;

/**
 * {@link com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme} specialized for orders.
 * Row colors are red/green depending on buy/sell.
 *
 * @see com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme
 */

public class BrightOrderTableColorScheme<T extends NodeTable<? extends OrderBookEntity>> extends BrightTableColorScheme {

    /**
     * May be null; getRowColor then skips the graying branch entirely.
     */
    private final RowGrayingProvider rowGrayingProvider;

    private final T table;

    public BrightOrderTableColorScheme(ColorPalette colorPalette, ComponentColorScheme selectionColorScheme,
                                       FocusColorScheme focusColorScheme, T table, RowGrayingProvider rowGrayingProvider) {
        super(colorPalette, selectionColorScheme, focusColorScheme);
        this.table = table;
        this.rowGrayingProvider = rowGrayingProvider;
    }

    @Override
    public Color getRowColor(int row) {
        // The entity is dereferenced without a null check, so every row index passed in must map
        // to an entity in the table.
        OrderBookEntity entity = table.getEntity(row);
        double quantity = entity.getQuantity();
        // Graying takes precedence over the plain sign colors and, unlike the plain path, a zero
        // quantity still yields a color (B_252), so a grayed row never returns null.
        if (rowGrayingProvider != null && rowGrayingProvider.isRowGrayed(row)) {
            if (quantity > 0) {
                return colorPalette.getColor(ColorKey.B_216, 0.2f);
            } else if (quantity < 0) {
                return colorPalette.getColor(ColorKey.B_247, 0.3f);
            } else {
                return colorPalette.getColor(ColorKey.B_252);
            }
        }
        if (quantity > 0) {
            return colorPalette.getColor(ColorKey.B_216);
        } else if (quantity < 0) {
            return colorPalette.getColor(ColorKey.B_247);
        } else {
            // Null signals that the row has no color of its own; getBorderColor relies on this to
            // substitute B_201.
            return null;
        }
    }

    public Color getHGridColor(int row) {
        // Only rows whose successor has a positive offset in the table get a colored grid line;
        // otherwise, or when the quantity is zero, the default null is returned. Graying is not
        // consulted here.
        if (table.getOffset(row + 1) > 0) {
            OrderBookEntity entity = table.getEntity(row);
            double quantity = entity.getQuantity();
            if (quantity > 0) {
                return colorPalette.getColor(ColorKey.B_216);
            } else if (quantity < 0) {
                return colorPalette.getColor(ColorKey.B_247);
            }
        }
        return null;
    }

    public Color getBorderColor(int row) {
        // For example, a non-grayed row with quantity 0 gets null here and so a B_201 border,
        // while the same row when grayed gets the B_252 row color as its border.
        Color rowColor = getRowColor(row);
        if (rowColor != null) {
            return rowColor;
        }
        return colorPalette.getColor(ColorKey.B_201);
    }

}
