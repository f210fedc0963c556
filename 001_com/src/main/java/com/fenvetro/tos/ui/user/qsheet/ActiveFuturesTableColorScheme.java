/*
 * Wraps a default table color scheme and overrides only the row color: a row whose quote entity is
 * an active future gets the look-and-feel's in-the-money color, and any other row keeps the
 * default color.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.TableColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;

import java.awt.Color;
import java.util.function.IntFunction;

/**
 * Highlights rows of active futures with the in-the-money color.
 */
public class ActiveFuturesTableColorScheme extends TableColorSchemeAdapter {

    private final IntFunction<FullQuoteEntity> entityProvider;

    private final Color activeColor;

    public ActiveFuturesTableColorScheme(TableColorScheme defaultScheme, SeahorseLookAndFeel laf, IntFunction<FullQuoteEntity> entityProvider) {
        super(defaultScheme);
        this.entityProvider = entityProvider;
        // The color is resolved once and kept in a final field.
        this.activeColor = LAFUtil.resolve(laf, OptionsTablePanel.ITM_COLOR_GETTER);
    }

    @Override
    public Color getRowColor(int row) {
        // The provider must return a non-null entity for each row index, because the result is
        // used directly.
        FullQuoteEntity entity = entityProvider.apply(row);
        if (entity.isActiveFuture()) return activeColor;
        return super.getRowColor(row);
    }
}
