/*
 * Price-value scheme that shows a value's state through its background. Each of the seven states
 * (up, down, neutral, stale and three update variants) gets its own background, and all states
 * share one foreground. Subclasses supply the colours from the palette. The
 * AbstractPriceValueColorScheme constructor calls the seven factory methods once each, and each
 * wraps the colours as suppliers in ComponentColorSchemeImpl.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public abstract class AbstractBackgroundPriceValueColorScheme extends AbstractPriceValueColorScheme {

    protected AbstractBackgroundPriceValueColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Background colour for each state, read from the palette that was passed to the constructor.
     */
    protected abstract Color getUpColor(ColorPalette colorPalette);
    protected abstract Color getDownColor(ColorPalette colorPalette);
    protected abstract Color getNeutralColor(ColorPalette colorPalette);
    protected abstract Color getStaleColor(ColorPalette colorPalette);
    protected abstract Color getUpdateUpColor(ColorPalette colorPalette);
    protected abstract Color getUpdateDownColor(ColorPalette colorPalette);
    protected abstract Color getUpdateNeutralColor(ColorPalette colorPalette);

    /**
     * One foreground shared by every state, so only the fill tells the states apart.
     */
    protected abstract Color getForegroundColor(ColorPalette colorPalette);

    /**
     * Background supplier comes first and foreground second, the same order the foreground-based
     * sibling uses. The getters are not called here: the lambdas only capture the palette.
     */
    @Override
    protected ComponentColorScheme createUpColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getUpColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createDownColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getDownColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createNeutralColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getNeutralColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createStaleColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getStaleColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }

    /**
     * For example, update-up gets getUpdateUpColor as its background and the same
     * getForegroundColor as plain up.
     */
    @Override
    protected ComponentColorScheme createUpdateUpColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getUpdateUpColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createUpdateDownColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getUpdateDownColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createUpdateNeutralColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getUpdateNeutralColor(colorPalette),
                () -> getForegroundColor(colorPalette)
        );
    }
}
