/*
 * Builds one fixed set of chart look-and-feel helpers for the thinkScript IDE from a Seahorse look
 * and feel and a chart color scheme, and hands them out through getters. Every helper is created
 * once in the constructor and held in a final field, so each getter returns the same instance for
 * the life of the owner. The thinkScript look and feel is a private subclass that takes the editor
 * color scheme, palette and dialog look and feel from the passed color scheme, plus the current
 * UIManager defaults. Only the change-history panel color is looked up afresh on each call instead
 * of being fixed at construction.
 */
package com.fenvetro.tos.ui.user.thinkscriptide;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartAggregationLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartBaseIconsLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartBorderFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartComponentFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartDialogComponentFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartFontSizeConverter;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartSettingsLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartStudiesLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartThinkScriptLaf;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.ThinkScriptEditorColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class TosChartThinkScriptIdeLafOwner implements ThinkScriptLafOwner {

    private final StyleSettingsLookAndFeel styleSettingsLookAndFeel;
    private final StudiesLookAndFeel studiesLookAndFeel;
    private final AggregationLookAndFeel aggregationLookAndFeel;
    private final ThinkScriptLaf thinkScriptLaf;
    private final BaseIconsLookAndFeel baseIconsLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final ComponentFactory componentFactory;
    private final DialogComponentFactory dialogComponentFactory;
    private final ChartBorderFactory chartBorderFactory;

    public TosChartThinkScriptIdeLafOwner(ContextDescriptor cd, SeahorseLookAndFeel seahorseLaf, TosChartLafColorScheme tosChartLafColorScheme) {
        // UIManager.getDefaults() is read here, at construction, so the thinkScript look and feel
        // gets whatever defaults are installed when this owner is created.
        thinkScriptLaf = new TosChartThinkScriptIdeLaf(seahorseLaf, tosChartLafColorScheme, tosChartLafColorScheme.getThinkScriptEditorColorScheme(), UIManager.getDefaults(),
            tosChartLafColorScheme.getPaletteLookAndFeel(), tosChartLafColorScheme.getDialogLookAndFeel());

        styleSettingsLookAndFeel = new TosChartSettingsLookAndFeel();
        studiesLookAndFeel = new TosChartStudiesLookAndFeel();
        aggregationLookAndFeel = new TosChartAggregationLookAndFeel(seahorseLaf);
        baseIconsLookAndFeel = new TosChartBaseIconsLookAndFeel();

        fontSizeConverter = new TosChartFontSizeConverter(seahorseLaf.getFontSizeResolver());
        componentFactory = new TosChartComponentFactory(cd, seahorseLaf);
        // The dialog factory gets its own TosChartFontSizeConverter built from the same resolver,
        // not the instance stored in fontSizeConverter.
        dialogComponentFactory = new TosChartDialogComponentFactory(tosChartLafColorScheme.getDialogLookAndFeel(),
            new TosChartFontSizeConverter(seahorseLaf.getFontSizeResolver()));
        chartBorderFactory = new TosChartBorderFactory(seahorseLaf.getFontSizeResolver());
    }

    /**
     * The returned object is the TosChartThinkScriptIdeLaf subclass built in the constructor, so
     * callers also get its change-history color lookup.
     */
    public ThinkScriptLaf getThinkScriptLaf() {
        return thinkScriptLaf;
    }

    @Override
    public AggregationLookAndFeel getAggregationLookAndFeel() {
        return aggregationLookAndFeel;
    }

    public BaseIconsLookAndFeel getBaseIconsLookAndFeel() {
        return baseIconsLookAndFeel;
    }

    public ChartBorderFactory getBorderFactory() {
        return chartBorderFactory;
    }

    public DialogComponentFactory getDialogComponentFactory() {
        return dialogComponentFactory;
    }

    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    public StudiesLookAndFeel getStudiesLookAndFeel() {
        return studiesLookAndFeel;
    }

    public StyleSettingsLookAndFeel getStyleSettingsLookAndFeel() {
        return styleSettingsLookAndFeel;
    }

    /**
     * Extends the chart thinkScript look and feel only to add the IDE change-history panel color;
     * all other behavior comes from the superclass built with the same arguments.
     */
    private static class TosChartThinkScriptIdeLaf extends TosChartThinkScriptLaf {

        /**
         * Kept so the color scheme can be resolved from the Seahorse look and feel on each call
         * rather than from the scheme passed to the constructor.
         */
        private final SeahorseLookAndFeel laf;

        TosChartThinkScriptIdeLaf(SeahorseLookAndFeel laf, TosChartLafColorScheme tosChartLafColorScheme,
            ThinkScriptEditorColorScheme thinkScriptEditorColorScheme, UIDefaults defaults,
            PaletteLookAndFeel paletteLookAndFeel, DialogLookAndFeel dialogLookAndFeel)
        {
            super(laf, tosChartLafColorScheme, thinkScriptEditorColorScheme, defaults, paletteLookAndFeel, dialogLookAndFeel);
            this.laf = laf;
        }

        /**
         * Resolves the chart color scheme through LAFUtil.resolve on every call and reads the
         * editor scheme's IDE change-history background, so the color follows whatever scheme that
         * lookup yields at call time.
         */
        public Color getChangesHistoryPanelColor() {
            return LAFUtil.resolve(laf, TosChartLookAndFeel.TOS_CHART_LAF_COLOR_SCHEME_GETTER)
                .getThinkScriptEditorColorScheme().getIdeChangeHistoryBackgroundColor();
        }
    }
}
