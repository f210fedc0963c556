/*
 * A PieChart subclass that adds three bound styling references: font settings, a color-scheme
 * getter and a size-scheme getter. The constructors only forward their arguments to PieChart. Each
 * setter returns early on the same instance; otherwise it stores the new one and fires a
 * PropertyChangeEvent, with the font change announced under the name fontScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChart;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartModel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PieChartSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class CustomPieChart extends PieChart {

    private FontSettings fontSettings;
    private ResourceGetter<PieChartColorScheme> colorSchemeGetter;
    private ResourceGetter<PieChartSizeScheme> sizeSchemeGetter;

    public CustomPieChart(PieChartModel model) {
        super(model);
    }

    /**
     * The flag is passed straight to the two-argument PieChart constructor, and its effect is
     * decided there.
     */
    public CustomPieChart(PieChartModel model, boolean drawNoneSelectedAsAllActive) {
        super(model, drawNoneSelectedAsAllActive);
    }

    /**
     * Both flags are forwarded unchanged, in the same order, to the three-argument PieChart
     * constructor.
     */
    public CustomPieChart(PieChartModel model,
                           boolean drawNoneSelectedAsAllSelected,
                           boolean outsideAreaClickable) {
        super(model, drawNoneSelectedAsAllSelected, outsideAreaClickable);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings)
            return;

        var oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<PieChartColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<PieChartColorScheme> colorSchemeGetter) {

        // Identity guard: setting the instance already held does nothing. Any other instance,
        // including null after a non-null getter, is stored and announced.
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<PieChartSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<PieChartSizeScheme> sizeSchemeGetter) {

        if (this.sizeSchemeGetter == sizeSchemeGetter)
            return;

        var oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

}
