/*
 * Splits a labeled price cell into two parts: the price on the left, aligned right, and the label
 * on the right, centered. Both are sized from the font metrics, with the label reserved the width
 * of "WWW" and the price given the rest.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.ValueSplitter;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.FontMetrics;
import java.io.Serializable;

import javax.swing.SwingConstants;

public class LabeledPriceSplitter implements ValueSplitter<LabeledPrice>, Serializable {

    public static final LabeledPriceSplitter DEFAULT = new LabeledPriceSplitter();

    private static final long serialVersionUID = -773639213416106126L;

    @Override
    public int getValueCount(LabeledPrice value) {
        // The count is always two, even for a null value.
        return 2;
    }

    @Override
    public Object getValue(LabeledPrice value, int index) {
        if (value == null) {
            return null;
        }
        return index == 0 ? value.getPrice() : value.getLabel();
    }

    @Override
    public int getAlignment(LabeledPrice value, int index) {
        return index == 0
            ? SwingConstants.RIGHT
            : SwingConstants.CENTER;
    }

    @Override
    public int getWidth(LabeledPrice value, int index, int totalWidth, FontMetrics fontMetrics) {
        // The label width is capped at half the cell. With "WWW" 30 px wide and a 100 px cell, the
        // price gets 70 and the label 30; in a 40 px cell each gets 20.
        int labelWidth = Math.min(getWidthForLabel(fontMetrics), totalWidth >> 1);
        return index == 0
            ? totalWidth - labelWidth // left
            : labelWidth; // right
    }

    @Override
    public int getPreferredWidth(LabeledPrice value, FontMetrics fontMetrics) {
        // A null value reserves only the label width.
        int priceWidth = value == null
            ? 0
            : Util.stringWidthForLabel(fontMetrics, value.getPriceString());
        int labelWidth = getWidthForLabel(fontMetrics);
        return priceWidth + labelWidth;
    }

    @Override
    public boolean isRightMelted(LabeledPrice value, int index) {
        return index == 1;
    }

    private static int getWidthForLabel(FontMetrics fontMetrics) {
        return Util.stringWidthForLabel(fontMetrics, "WWW");
    }
}
