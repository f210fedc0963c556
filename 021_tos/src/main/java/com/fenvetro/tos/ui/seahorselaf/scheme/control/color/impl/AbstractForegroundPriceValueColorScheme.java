/*
 * Price-value scheme that shows a value's state through its text colour. Each of the seven states
 * (up, down, neutral, stale and three update variants) gets its own foreground, and all states
 * share one background. Subclasses supply the colours from the palette. The
 * AbstractPriceValueColorScheme constructor calls the seven factory methods once each, and each
 * wraps the colours as suppliers in ComponentColorSchemeImpl.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public abstract class AbstractForegroundPriceValueColorScheme extends AbstractPriceValueColorScheme {

    protected AbstractForegroundPriceValueColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Foreground colour for each state, read from the palette that was passed to the constructor.
     */
    protected abstract Color getUpColor(ColorPalette colorPalette);
    protected abstract Color getDownColor(ColorPalette colorPalette);
    protected abstract Color getNeutralColor(ColorPalette colorPalette);
    protected abstract Color getStaleColor(ColorPalette colorPalette);
    protected abstract Color getUpdateUpColor(ColorPalette colorPalette);
    protected abstract Color getUpdateDownColor(ColorPalette colorPalette);
    protected abstract Color getUpdateNeutralColor(ColorPalette colorPalette);

    /**
     * One background shared by every state, so only the text colour tells the states apart.
     */
    protected abstract Color getBackgroundColor(ColorPalette colorPalette);

    /**
     * Background supplier comes first and the state's foreground second. The getters are not
     * called here: the lambdas only capture the palette.
     */
    @Override
    protected ComponentColorScheme createUpColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getUpColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createDownColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getDownColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createNeutralColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getNeutralColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createStaleColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getStaleColor(colorPalette)
        );
    }

    /**
     * For example, update-up gets the shared getBackgroundColor behind getUpdateUpColor text,
     * whereas plain up gets getUpColor text.
     */
    @Override
    protected ComponentColorScheme createUpdateUpColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getUpdateUpColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createUpdateDownColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getUpdateDownColor(colorPalette)
        );
    }

    @Override
    protected ComponentColorScheme createUpdateNeutralColorScheme(ColorPalette colorPalette) {
        return new ComponentColorSchemeImpl(
                () -> getBackgroundColor(colorPalette),
                () -> getUpdateNeutralColor(colorPalette)
        );
    }
}
