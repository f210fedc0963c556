// Stand-in for the chart engine (com.fenvetro.toschart): the look of the product depth chart, made
// of the looks of its parts.
package com.fenvetro.toschart.productcurve.mixin;

import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.SubgraphBorderLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

/**
 * Holds the looks it is given.
 */
public class DefaultPdcLookAndFeel implements PdcLookAndFeel {
    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final ZoomingLookAndFeel zoomingLookAndFeel;
    private final NotificationLookAndFeel notificationLookAndFeel;
    private final StubLookAndFeel stubLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final ComponentFactory componentFactory;
    private final FontLookAndFeel fontLookAndFeel;
    private final DialogComponentFactory dialogComponentFactory;
    private final SubgraphBorderLaf subgraphBorderLaf;

    public DefaultPdcLookAndFeel(BackgroundLookAndFeel backgroundLookAndFeel, DataBoxLookAndFeel dataBoxLookAndFeel,
            CrosshairLookAndFeel crosshairLookAndFeel, YAxisLookAndFeel yAxisLookAndFeel,
            XAxisLookAndFeel xAxisLookAndFeel, ZoomingLookAndFeel zoomingLookAndFeel,
            NotificationLookAndFeel notificationLookAndFeel, StubLookAndFeel stubLookAndFeel,
            FractionalPipsLookAndFeel fractionalPipsLookAndFeel, ComponentFactory componentFactory,
            FontLookAndFeel fontLookAndFeel, DialogComponentFactory dialogComponentFactory,
            SubgraphBorderLaf subgraphBorderLaf) {
        this.backgroundLookAndFeel = backgroundLookAndFeel;
        this.dataBoxLookAndFeel = dataBoxLookAndFeel;
        this.crosshairLookAndFeel = crosshairLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.xAxisLookAndFeel = xAxisLookAndFeel;
        this.zoomingLookAndFeel = zoomingLookAndFeel;
        this.notificationLookAndFeel = notificationLookAndFeel;
        this.stubLookAndFeel = stubLookAndFeel;
        this.fractionalPipsLookAndFeel = fractionalPipsLookAndFeel;
        this.componentFactory = componentFactory;
        this.fontLookAndFeel = fontLookAndFeel;
        this.dialogComponentFactory = dialogComponentFactory;
        this.subgraphBorderLaf = subgraphBorderLaf;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    @Override
    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    @Override
    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    @Override
    public NotificationLookAndFeel getNotificationLookAndFeel() {
        return notificationLookAndFeel;
    }

    @Override
    public StubLookAndFeel getStubLookAndFeel() {
        return stubLookAndFeel;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    @Override
    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLookAndFeel;
    }

    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    @Override
    public DialogComponentFactory getDialogComponentFactory() {
        return dialogComponentFactory;
    }

    @Override
    public SubgraphBorderLaf getSubgraphBorderLaf() {
        return subgraphBorderLaf;
    }
}
