/*
 * Decorator over a TableColorScheme that forwards every call, along with its row, column or size
 * scheme argument, to the wrapped default scheme. Subclasses override single methods to alter
 * chosen colors and keep the rest. Unlike the slider adapters, the default scheme is supplied by
 * the caller instead of being resolved from the look and feel.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;

import java.awt.Color;

public class TableColorSchemeAdapter implements TableColorScheme {

    /**
     * Protected so subclass overrides can start from, or fall back to, the wrapped scheme's
     * answer.
     */
    protected final TableColorScheme defaultScheme;

    public TableColorSchemeAdapter(TableColorScheme defaultScheme) {
        // Stored as given with no null check; a null here makes each getter throw
        // NullPointerException when it is called.
        this.defaultScheme = defaultScheme;
    }

    @Override
    public ComponentColorScheme getSelectionColorScheme() {
        return defaultScheme.getSelectionColorScheme();
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return defaultScheme.getFocusColorScheme();
    }

    @Override
    public Color getHoverColor() {
        return defaultScheme.getHoverColor();
    }

    @Override
    public Color getRowColor(int row) {
        return defaultScheme.getRowColor(row);
    }

    @Override
    public Color getDefaultGridColor(TableSizeScheme sizeScheme) {
        return defaultScheme.getDefaultGridColor(sizeScheme);
    }

    @Override
    public Color getHGridColor(int row) {
        return defaultScheme.getHGridColor(row);
    }

    @Override
    public Color getVGridColor(int column) {
        return defaultScheme.getVGridColor(column);
    }

    @Override
    public Color getBackgroundColor() {
        return defaultScheme.getBackgroundColor();
    }

    @Override
    public Color getForegroundColor() {
        return defaultScheme.getForegroundColor();
    }

    @Override
    public Color getDisabledColor() {
        return defaultScheme.getDisabledColor();
    }
}
