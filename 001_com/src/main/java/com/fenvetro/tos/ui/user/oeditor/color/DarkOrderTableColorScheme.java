/*
 * Colors order-table rows in the dark theme by the sign of each row entity's quantity, using one
 * palette key for positive and another for negative quantities. Zero quantity yields null, meaning
 * no row-specific color. Horizontal grid lines get the same sign color, but only where the
 * following row's offset in the table is positive. There is no graying support, unlike the bright
 * variant.
 */
package com.fenvetro.tos.ui.user.oeditor.color;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;

import java.awt.Color;

/**
 * Dark color scheme implementation for orders.
 * Row colors are red/green depending on buy/sell.
 */

public class DarkOrderTableColorScheme<T extends NodeTable<? extends OrderBookEntity>> extends DarkTableColorScheme {

    private final T table;

    public DarkOrderTableColorScheme(ColorPalette colorPalette, ComponentColorScheme selectionColorScheme,
                                       FocusColorScheme focusColorScheme, T table) {
        super(colorPalette, selectionColorScheme, focusColorScheme);
        this.table = table;
    }

    @Override
    public Color getRowColor(int row) {
        // The entity must exist for the row, because it is dereferenced without a check.
        OrderBookEntity entity = table.getEntity(row);
        double quantity = entity.getQuantity();
        if (quantity > 0) {
            return colorPalette.getColor(ColorKey.D_120);
        } else if (quantity < 0) {
            return colorPalette.getColor(ColorKey.D_124);
        } else {
            return null;
        }
    }

    public Color getHGridColor(int row) {
        // The grid line is colored only when the next row's offset is positive; a zero quantity,
        // or a non-positive offset, falls through to null.
        if (table.getOffset(row + 1) > 0) {
            OrderBookEntity entity = table.getEntity(row);
            double quantity = entity.getQuantity();
            if (quantity > 0) {
                return colorPalette.getColor(ColorKey.D_120);
            }
            else {
                if (quantity < 0) {
                    return colorPalette.getColor(ColorKey.D_124);
                }
            }
        }
        return null;
    }
}
