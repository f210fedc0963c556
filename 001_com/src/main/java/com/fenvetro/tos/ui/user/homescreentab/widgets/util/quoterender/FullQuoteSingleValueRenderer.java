/*
 * Quote renderer that shows the full quote of whatever symbol the extractor derives from each
 * row's data. It keeps a child context in which SymbolProperty.KEY is bound, and doUpdate writes
 * the extracted symbol there. The main value and both minor controls are created on that child
 * context and redraw from it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteControl;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.util.function.Function;

import javax.swing.JComponent;

public class FullQuoteSingleValueRenderer<V> extends AbstractQuoteSingleValueRenderer<V> {

    private final ContextDescriptor localCd;
    private final Function<V, String> symbolExtractor;

    public FullQuoteSingleValueRenderer(ContextDescriptor parentCd, Function<V, String> symbolExtractor, boolean showChanges) {
        // The context must exist and bind the symbol key before initialize runs, because
        // initialize creates the controls on localCd.
        this.localCd = new ContextDescriptor(parentCd);
        this.symbolExtractor = symbolExtractor;
        this.localCd.bind(SymbolProperty.KEY);

        initialize(showChanges);
    }

    public FullQuoteSingleValueRenderer(ContextDescriptor parentCd, Function<V, String> symbolExtractor) {
        // Defaults to showing the change line.
        this(parentCd, symbolExtractor, true);
    }

    @Override
    protected JComponent createValueComponent() {
        return UIName.set(new FullQuoteMainValueControl(localCd, DefaultSingleValueRenderer.FONT_SIZES, VALUE_FONT_SETTINGS, DIRECTION_FONT_SETTINGS),
                "FullQuoteSingleValueRenderer.2");
    }

    @Override
    protected JComponent createChangeComponent() {
        return new FullQuoteSingleValueRenderer.MinorValueControl(localCd, FullQuoteColoring.COLORING_NET_CHANGE);
    }

    @Override
    protected JComponent createPercentChangeComponent() {
        return new FullQuoteSingleValueRenderer.MinorValueControl(localCd, FullQuoteColoring.COLORING_PERCENT_CHANGE);
    }

    @Override
    public void doUpdate(V data) {
        // Also called for null data, so the extractor must handle null.
        SymbolProperty.KEY.setValue(localCd, symbolExtractor.apply(data));
    }

    /**
     * Change and percent-change cells in the big bold font, with a truncated-value tooltip on the
     * main label.
     */
    private static class MinorValueControl extends FullQuoteControl {
        public MinorValueControl(ContextDescriptor parentCd, FullQuoteColoring colorIndex) {
            super(parentCd, colorIndex, false, false);
            setFontSettings(AbstractQuoteSingleValueRenderer.CHANGE_FONT_SETTINGS);
            new TruncatedValueTooltip(mainLabel);
        }
    }
}
