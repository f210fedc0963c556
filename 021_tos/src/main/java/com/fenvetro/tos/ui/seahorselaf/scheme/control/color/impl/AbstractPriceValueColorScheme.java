/*
 * Base for price-value colour schemes. The constructor builds one component scheme for each of
 * seven states through abstract factory methods, and the public getters return those instances.
 * Subclasses decide how each state's background and foreground are filled.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PriceValueColorScheme;

public abstract class AbstractPriceValueColorScheme implements PriceValueColorScheme {

    /**
     * Assigned once, in the constructor. Every call to a getter returns the same instance.
     */
    protected final ComponentColorScheme upScheme;
    protected final ComponentColorScheme downScheme;
    protected final ComponentColorScheme neutralScheme;
    protected final ComponentColorScheme staleScheme;
    protected final ComponentColorScheme updateUpScheme;
    protected final ComponentColorScheme updateDownScheme;
    protected final ComponentColorScheme updateNeutralScheme;

    /**
     * The factory methods run inside this constructor, before any subclass field initializer or
     * constructor body. Implementations must therefore use only the palette argument and not
     * subclass instance fields. Each state's scheme is built in the order listed.
     */
    protected AbstractPriceValueColorScheme(ColorPalette colorPalette) {
        upScheme = createUpColorScheme(colorPalette);
        downScheme = createDownColorScheme(colorPalette);
        neutralScheme = createNeutralColorScheme(colorPalette);
        staleScheme = createStaleColorScheme(colorPalette);
        updateUpScheme = createUpdateUpColorScheme(colorPalette);
        updateDownScheme = createUpdateDownColorScheme(colorPalette);
        updateNeutralScheme = createUpdateNeutralColorScheme(colorPalette);
    }

    /**
     * Each factory receives the palette the constructor got and returns the scheme for one state.
     * The background- and foreground-based subclasses differ only in which side varies per state.
     */
    protected abstract ComponentColorScheme createUpColorScheme(ColorPalette colorPalette);
    protected abstract ComponentColorScheme createDownColorScheme(ColorPalette colorPalette);
    protected abstract ComponentColorScheme createNeutralColorScheme(ColorPalette colorPalette);
    protected abstract ComponentColorScheme createStaleColorScheme(ColorPalette colorPalette);
    protected abstract ComponentColorScheme createUpdateUpColorScheme(ColorPalette colorPalette);
    protected abstract ComponentColorScheme createUpdateDownColorScheme(ColorPalette colorPalette);
    protected abstract ComponentColorScheme createUpdateNeutralColorScheme(ColorPalette colorPalette);

    /**
     * Returns the scheme built in the constructor. No new scheme is created per call.
     */
    @Override
    public ComponentColorScheme getUpColorScheme() {
        return upScheme;
    }

    @Override
    public ComponentColorScheme getDownColorScheme() {
        return downScheme;
    }

    @Override
    public ComponentColorScheme getNeutralColorScheme() {
        return neutralScheme;
    }

    @Override
    public ComponentColorScheme getStaleColorScheme() {
        return staleScheme;
    }

    @Override
    public ComponentColorScheme getUpdateUpColorScheme() {
        return updateUpScheme;
    }

    @Override
    public ComponentColorScheme getUpdateDownColorScheme() {
        return updateDownScheme;
    }

    @Override
    public ComponentColorScheme getUpdateNeutralColorScheme() {
        return updateNeutralScheme;
    }
}
