/*
 * Holds a single table header height given at construction.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;

/**
 * Sample {@link TableHeaderSizeScheme} implementation.
 */
public class TableHeaderSizeSchemeImpl implements TableHeaderSizeScheme {
    private final float headerHeight;

    /**
     * Stores the value as given, with no range check.
     */
    public TableHeaderSizeSchemeImpl(float headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    public float getHeaderHeight() {
        return headerHeight;
    }

}
