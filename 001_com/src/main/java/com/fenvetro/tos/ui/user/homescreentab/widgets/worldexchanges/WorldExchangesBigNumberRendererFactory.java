/*
 * Builds the renderers for the world-exchanges big-number widget. Titles pass through unchanged,
 * and values show ExchangeValue text. Both the single-value and the multi-value renderer
 * reconfigure their label so the text sits left of the icon, with gaps of 1 and 0.5. After each
 * update they set or clear an "open" SVG indicator according to the value's open flag. Each
 * renderer creates its own indicator icon, sized from the font size that renderer uses: its height
 * equals that font size rounded to whole pixels, and its width is twice the height.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.CachingResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiValueRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.kitfox.svg.SVGDiagram;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

/**
 * Renderer factory for big numbers of world exchanges widget. Provides renderers displaying
 * the exchange title and the current time of the exchange timezone. If the
 * exchange is open, the time text is followed by an open icon indicator.
 */
public class WorldExchangesBigNumberRendererFactory extends
        DefaultBigNumberRendererFactory<String, ExchangeValue> {

    @NonNls
    private static final String OPEN_INDICATOR_FILENAME = "open";
    private static final ResourceGetter<Color> OPEN_INDICATOR_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_125, ColorKey.B_218);

    public WorldExchangesBigNumberRendererFactory() {
        // The identity function passes each exchange title string through unchanged.
        super(t -> t, null);
    }

    @Override
    public BigNumberRenderer<ExchangeValue> createSingleValueRenderer() {
        return new DefaultSingleValueRenderer<ExchangeValue>(ExchangeValue::getText) {
            // Sized to DEFAULT_FONT_SIZE to match the single-value label, and created once per
            // renderer so every update reuses the same icon.
            private final Icon openIndicator = createOpenIndicator(DEFAULT_FONT_SIZE);

            @Override
            protected CustomLabel createLabel() {
                return reconfigureLabel(super.createLabel(), 1f);
            }

            @Override
            public void update(ExchangeValue data) {
                super.update(data);
                // super.update sets the time text first, then the icon is set or cleared on the
                // same label.
                updateOpenIndicator(data, label, openIndicator);
            }
        };
    }

    @Override
    public BigNumberRenderer<ExchangeValue> createMultiValueRenderer() {
        return new DefaultMultiValueRenderer<ExchangeValue>(ExchangeValue::getText) {
            // The multi-value renderer sizes its indicator from FONT_SETTINGS instead of the
            // default font size, so the icon tracks that renderer's smaller or different text.
            private final Icon openIndicator = createOpenIndicator(FONT_SETTINGS.getFontSize());

            @Override
            protected CustomLabel createLabel() {
                return reconfigureLabel(super.createLabel(), 0.5f);
            }

            @Override
            public void update(ExchangeValue data) {
                super.update(data);
                updateOpenIndicator(data, label, openIndicator);
            }
        };
    }

    /**
     * Wraps the look-and-feel's label size scheme and overrides only the icon-text gap with the
     * given value. The scheme is resolved through the getter each time, so a change of look and
     * feel builds a fresh scheme.
     */
    private static CustomLabel reconfigureLabel(CustomLabel label, float iconTextGapFs) {
        // Text is placed left of the icon, so the open indicator appears after the time.
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setSizeSchemeGetter(new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl(laf.getControlsSizeScheme().getLabelSizeScheme()) {
            @Override
            public Float getIconTextGap() {
                return iconTextGapFs;
            }
        }));
        return label;
    }

    private static Icon createOpenIndicator(FontSize fontSize) {
        CachingResourceGetter<SVGDiagram> svgGetter = TosResourceGetterProvider.SVG.get(OPEN_INDICATOR_FILENAME);
        ResourceGetter<FontSizeDimension> sizeGetter = new SingleResourceGetter<>(
                laf -> {
                    FontSizeResolver resolver = laf.getFontSizeResolver();
                    // The font size is converted to pixels, rounded, and converted back, so the
                    // height lands on a whole pixel. For example, 11.6 px rounds to 12 px and
                    // converts back to the font size that gives 12 px. The width is set to 2 ×
                    // that height.
                    float heightFs = resolver.convertPixelsToFontSize(
                                Math.round(resolver.getFontSizeValue(fontSize)));
                    return new FontSizeDimension(2f * heightFs, heightFs);
                }
        );
        return new SeahorseSVGIcon(svgGetter, sizeGetter, OPEN_INDICATOR_COLOR_GETTER, null);
    }

    private static void updateOpenIndicator(ExchangeValue data, CustomLabel label, Icon openIndicator) {
        // A null value leaves whatever icon was shown before. A closed exchange clears the icon.
        if (data != null) {
            label.setIcon(data.isOpen() ? openIndicator : null);
        }
    }

}
