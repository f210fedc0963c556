/*
 * Sizes a table with a caller-chosen row height and tight flag, and fixed row and column margins
 * of 0.1.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;

/**
 * Sample {@link TableSizeScheme} implementation.
 */
public class TableSizeSchemeImpl implements TableSizeScheme {

    /**
     * Both fields are set once in the constructor and returned unchanged by their getters.
     */
    private final float rowHeight;
    private final boolean tightSizeScheme;

    public TableSizeSchemeImpl(float rowHeight, boolean tightSizeScheme) {
        this.rowHeight = rowHeight;
        this.tightSizeScheme = tightSizeScheme;
    }

    @Override
    public float getRowHeight() {
        return rowHeight;
    }

    /**
     * Row and column margins are both 0.1 and do not change with the row height passed in.
     */
    @Override
    public float getRowMargin() {
        return 0.1f;
    }

    @Override
    public float getColumnMargin() {
        return 0.1f;
    }

    /**
     * Returns the flag given at construction unchanged.
     */
    @Override
    public boolean isTightSizeScheme() {
        return tightSizeScheme;
    }

}
