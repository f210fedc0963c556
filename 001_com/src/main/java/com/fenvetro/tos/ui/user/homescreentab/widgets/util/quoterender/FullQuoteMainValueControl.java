/*
 * Binds a MainValueControl to a FullQuoteDisplayModel on the given context: each model change
 * rewrites the value text, direction arrow and color scheme, and the constructor runs the same
 * update once so the control starts filled.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteDisplayModel;

public class FullQuoteMainValueControl extends MainValueControl {
    private static final FullQuoteColoring COLOR_INDEX = FullQuoteColoring.COLORING_LAST;

    private final FullQuoteDisplayModel model;

    public FullQuoteMainValueControl(ContextDescriptor cd, FontSize[] valueFontSizes, FontSettings defaultValueFontSettings, FontSettings directionFontSettings) {
        super(valueFontSizes, defaultValueFontSettings, directionFontSettings);
        this.model = new FullQuoteDisplayModel(cd, COLOR_INDEX, false);
        this.model.addListener(this::modelChanged);
        modelChanged();
    }

    private void modelChanged() {
        setValue(model.getValue().toString());
        setDirection(getDirection(model.getFullQuote()));
        setColor(model.getColorScheme());
    }

    /**
     * A missing, snapshot or stale quote shows no arrow; otherwise the sign of the last-price
     * coloring direction picks the up or down arrow.
     */
    private static int getDirection(FullQuote fullQuote) {
        if (fullQuote == null || fullQuote.isSnapshotOrStaleQuote()) {
            return 0;
        }

        return fullQuote.getColoring(COLOR_INDEX).getDirection();
    }
}
