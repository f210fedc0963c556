/*
 * Holds the chart look-and-feel objects for a product curve: background, crosshair, both axes and
 * the data box. The constructor builds them all once from the palette of the given look and feel,
 * and the getters hand back those same instances. Subclasses choose the palette keys and the data
 * box by implementing the abstract hooks. The constructor calls these hooks before any subclass
 * constructor body has run, so an override must not read the subclass's own instance fields.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartXAxisLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartYAxisLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosCrosshairLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.laf.DefaultBackgroundLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import java.awt.Color;

/**
 * The color scheme for chart and related components. Defines a set of color keys
 * to be used in product curve.
 *
 */
public abstract class TosProductCurveLookAndFeelColorScheme {

    private final DefaultBackgroundLookAndFeel backgroundLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;

    protected final ColorPalette colorPalette;

    protected TosProductCurveLookAndFeelColorScheme(SeahorseLookAndFeel laf) {
        // colorPalette is assigned first because every hook result below is resolved through it,
        // and subclasses can also reach it from createDataBoxLookAndFeel.
        colorPalette = laf.getColorPalette();
        backgroundLookAndFeel = new DefaultBackgroundLookAndFeel(colorPalette.getColor(getBackgroundColorKey()));
        crosshairLookAndFeel = new TosCrosshairLookAndFeel(colorPalette.getColor(getCrosshairColorKey(), 0.65f));

        // XAxis & YAxis
        Color axisColor = colorPalette.getColor(getAxisTextColorKey());
        // The x and y axes share one text color and one scale-line color, so both keys are looked
        // up once and passed to each axis.
        Color scaleColor = colorPalette.getColor(getScaleLinesColorKey());
        xAxisLookAndFeel = new TosChartXAxisLookAndFeel(axisColor, scaleColor);
        yAxisLookAndFeel = new TosChartYAxisLookAndFeel(axisColor, scaleColor);

        // The data box is built last, once the palette field is set, so a subclass hook can use
        // colorPalette.
        dataBoxLookAndFeel = createDataBoxLookAndFeel();
    }

    public DefaultBackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    protected abstract ColorKey getBackgroundColorKey();

    protected abstract ColorKey getCrosshairColorKey();

    protected abstract DataBoxLookAndFeel createDataBoxLookAndFeel();

    protected abstract ColorKey getAxisTextColorKey();

    protected abstract ColorKey getScaleLinesColorKey();
}
