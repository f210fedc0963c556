/*
 * Builds a one-line quote strip for the order editor: a symbol description followed by bid, ask,
 * last and volume values, each shown as a key label beside a value label. Every part shares the
 * ContextDescriptor. Each LabeledValue passes it to its own FullQuoteDisplayModel, whose listener
 * rewrites the value text and color scheme when the model changes. LabeledValue shows the model's
 * value, or the NA_DOUBLE placeholder when no symbol is set. VolumeLabeledValue instead reads the
 * raw volume and formats it as a grouped integer.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteDisplayModel;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

class QuoteStringComponent extends CustomPanel {

    private static final String BID_LABEL = LocalizerHook.getString_u("userbase.oeditor.QuoteStringComponent.BidLabel", "Bid:");
    private static final String ASK_LABEL = LocalizerHook.getString_u("userbase.oeditor.QuoteStringComponent.AskLabel", "Ask:");
    private static final String LAST_LABEL = LocalizerHook.getString_u("userbase.oeditor.QuoteStringComponent.LastLabel", "Last:");
    private static final String VOLUME_LABEL = LocalizerHook.getString_u("userbase.oeditor.QuoteStringComponent.VolumeLabel", "Volume:");

    private static final float GAP = LAFUtil.fontSizeFromPixels(22);
    private static final float LABEL_VALUE_GAP = LAFUtil.fontSizeFromPixels(3);
    private static final float LEFT_INSET = LAFUtil.fontSizeFromPixels(3);

    /**
     * Shared by the description selector and every quote model. It must be assigned before the
     * components below are created, since the inner classes read it during their own construction.
     */
    private final ContextDescriptor cd;

    public QuoteStringComponent(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(new SeahorseHorizontalLineLayout(GAP, HorizontalAlign.LEFT));
        setBorder(new SeahorseEmptyBorder(0f, LEFT_INSET, 0f, 0f));

        add(createDescriptionComponent());

        add(new LabeledValue(BID_LABEL, FullQuoteColoring.COLORING_BID));
        add(new LabeledValue(ASK_LABEL, FullQuoteColoring.COLORING_ASK));
        add(new LabeledValue(LAST_LABEL, FullQuoteColoring.COLORING_LAST));
        add(new VolumeLabeledValue(VOLUME_LABEL));
    }

    /**
     * Only the description label of a new DescriptiveSymbolSelector is shown. It gets a fixed
     * font-size scheme and no border, and is wrapped in a BorderLayout panel whose preferred width
     * is clipped.
     */
    private JComponent createDescriptionComponent() {
        DescriptiveSymbolSelector symbolSelector = new DescriptiveSymbolSelector(cd);

        CustomLabel description = symbolSelector.getDescriptionComponent();
        description.setLayoutSizeSchemeGetter(new FixedResourceGetter(
            new LayoutSizeSchemeImpl(null, null, new FontSizeDimension(27f, null))
        ));

        description.setBorder(BorderFactory.createEmptyBorder());
        // preferred width is capped at the description's maximum width
        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                // Takes the smaller of the label's maximum and preferred widths, so a preferred
                // 420 with a maximum 300 gives 300. The height stays whatever the BorderLayout
                // panel itself reports.
                int width = Math.min(
                    description.getMaximumSize().width,
                    description.getPreferredSize().width
                );
                return new Dimension(width, super.getPreferredSize().height);
            }
        };
        panel.add(description, BorderLayout.CENTER);
        return panel;
    }

    /**
     * One label/value pair bound to its own FullQuoteDisplayModel, built with the given coloring;
     * the value label's text and color scheme follow each listener call.
     */
    private class LabeledValue extends JPanel {
        private final FullQuoteDisplayModel quoteModel;
        private final CustomLabel valueLabel;

        public LabeledValue(String label, FullQuoteColoring coloring) {
            this.quoteModel = new FullQuoteDisplayModel(cd, coloring, false);
            quoteModel.addListener(this::quoteModelChanged);

            setLayout(new SeahorseBorderLayout(LABEL_VALUE_GAP, 0f));

            add(new KeyLabel(label), BorderLayout.WEST);
            add(valueLabel = new CustomLabel(), BorderLayout.CENTER);

            // Sets the initial text and color scheme directly, without waiting for a model event.
            quoteModelChanged();
        }

        /**
         * Returns NA_DOUBLE's text when the quote's symbol is null or empty, and otherwise the
         * model value's text. The model arrives as a parameter because the first call happens
         * inside the LabeledValue constructor, before a subclass's own fields would be set.
         */
        protected String getValueText(FullQuoteDisplayModel quoteModel) {
            String symbol = quoteModel.getFullQuote().getSymbol();
            if (symbol == null || symbol.isEmpty()) {
                return FormattedValue.NA_DOUBLE.toString();
            }
            return quoteModel.getValue().toString();
        }

        private void quoteModelChanged() {
            valueLabel.setText(getValueText(quoteModel));
            valueLabel.setColorSchemeGetter(quoteModel.getColorScheme());
        }
    }


    /**
     * Volume uses COLORING_NONE and ignores the model's formatted value.
     */
    private class VolumeLabeledValue extends LabeledValue {

        public VolumeLabeledValue(String label) {
            super(label, FullQuoteColoring.COLORING_NONE);
        }

        @Override
        protected String getValueText(FullQuoteDisplayModel quoteModel) {
            // Finite volumes are cast to long, which drops any fraction (1234.9 becomes 1234), and
            // are shown with grouping separators. NaN or infinite volume falls back to NA_DOUBLE.
            // Unlike the base class, this path does not check for an empty symbol.
            double value = quoteModel.getFullQuote().getVolume();
            FormattedValue formattedValue = Double.isFinite(value)
                ? FormattedValue.getLong((long) value, DoubleFormat.INTEGER_SEPARATORS)
                : FormattedValue.NA_DOUBLE;
            return formattedValue.getString();
        }
    }
}
