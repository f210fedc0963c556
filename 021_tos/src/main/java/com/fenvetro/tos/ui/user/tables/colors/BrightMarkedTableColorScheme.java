/*
 * Colours table rows in the bright theme so that rows the supplied predicate accepts use the
 * marked-row palette colour, while all other rows keep the inherited row colouring.
 */
package com.fenvetro.tos.ui.user.tables.colors;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;

import java.awt.Color;
import java.util.function.IntPredicate;

/**
 * {@link BrightTableColorScheme} used for table components which uses rows background colors based on row index.
 */
public class BrightMarkedTableColorScheme extends BrightTableColorScheme {

    /**
     * Decides per row index whether a row is marked; it is asked again on every getRowColor call.
     */
    private final IntPredicate isMarkedRow;

    /**
     * The selection and focus sub-schemes come from the look-and-feel's current colour scheme when
     * this object is built.
     */
    public BrightMarkedTableColorScheme(final SeahorseLookAndFeel laf, final IntPredicate isMarkedRow) {
        super(laf.getColorPalette(),
            laf.getColorScheme().getTableSelectionColorScheme(),
            laf.getColorScheme().getFocusColorScheme());
        this.isMarkedRow = isMarkedRow;
    }

    @Override
    public Color getRowColor(final int row) {
        // A marked row overrides whatever the parent would return for that index.
        if (isMarkedRow.test(row)) {
            return colorPalette.getColor(ColorKey.B_MARKED_TABLE_ROW);
        }
        return super.getRowColor(row);
    }
}
