// Stand-in for the chart engine (com.fenvetro.toschart): the look of the economic data chart, made
// of the looks of its parts.
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.SubgraphBorderLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

/**
 * Holds the looks it is given.
 */
public class DefaultFredLookAndFeel implements FredLookAndFeel {
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final ZoomingLookAndFeel zoomingLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final FredPanelLaf fredLaf;
    private final FontLookAndFeel fontLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final ComponentFactory componentFactory;
    private final ChartBorderFactory borderFactory;
    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final SubgraphBorderLaf subgraphBorderLaf;

    public DefaultFredLookAndFeel(XAxisLookAndFeel xAxisLookAndFeel, YAxisLookAndFeel yAxisLookAndFeel,
            ZoomingLookAndFeel zoomingLookAndFeel, CrosshairLookAndFeel crosshairLookAndFeel,
            PaletteLookAndFeel paletteLookAndFeel, FredPanelLaf fredLaf, FontLookAndFeel fontLookAndFeel,
            FontSizeConverter fontSizeConverter, ComponentFactory componentFactory, ChartBorderFactory borderFactory,
            BackgroundLookAndFeel backgroundLookAndFeel, FractionalPipsLookAndFeel fractionalPipsLookAndFeel,
            DataBoxLookAndFeel dataBoxLookAndFeel, SubgraphBorderLaf subgraphBorderLaf) {
        this.xAxisLookAndFeel = xAxisLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.zoomingLookAndFeel = zoomingLookAndFeel;
        this.crosshairLookAndFeel = crosshairLookAndFeel;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.fredLaf = fredLaf;
        this.fontLookAndFeel = fontLookAndFeel;
        this.fontSizeConverter = fontSizeConverter;
        this.componentFactory = componentFactory;
        this.borderFactory = borderFactory;
        this.backgroundLookAndFeel = backgroundLookAndFeel;
        this.fractionalPipsLookAndFeel = fractionalPipsLookAndFeel;
        this.dataBoxLookAndFeel = dataBoxLookAndFeel;
        this.subgraphBorderLaf = subgraphBorderLaf;
    }

    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLookAndFeel;
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    @Override
    public FredPanelLaf getFredLaf() {
        return fredLaf;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public ChartBorderFactory getBorderFactory() {
        return borderFactory;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    public SubgraphBorderLaf getSubgraphBorderLaf() {
        return subgraphBorderLaf;
    }
}
