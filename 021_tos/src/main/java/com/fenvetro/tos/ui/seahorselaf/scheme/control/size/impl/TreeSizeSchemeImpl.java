/*
 * Sizes a tree with a caller-chosen row height and fixed integer child indent, cell left inset and
 * row gap.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;

import java.awt.Insets;

/**
 * Sample {@link TreeSizeScheme} implementation.
 */
public class TreeSizeSchemeImpl implements TreeSizeScheme {

    /**
     * The indent and inset are ints, used directly as an int and in java.awt.Insets, while the row
     * gap stays a float.
     */
    private static final int RIGHT_CHILD_INDENT = 4;
    private static final int LEFT_BORDER_INSET = 3;
    private static final float ROW_GAP = 0.1f;

    private final float rowHeight;

    /**
     * The row height is stored as given, with no check; the row gap stays at 0.1 whatever height
     * is passed.
     */
    public TreeSizeSchemeImpl(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    @Override
    public int getRightChildIndent() {
        return RIGHT_CHILD_INDENT;
    }

    /**
     * Builds a new Insets on every call. Insets has public mutable fields, so a caller changing
     * one does not affect later results. The constructor order is top, left, bottom, right, so
     * only the left side is 3.
     */
    @Override
    public Insets getCellBorder() {
        return new Insets(0, LEFT_BORDER_INSET, 0, 0);
    }

    @Override
    public float getRowHeight() {
        return rowHeight;
    }

    @Override
    public float getRowGap() {
        return ROW_GAP;
    }

}
