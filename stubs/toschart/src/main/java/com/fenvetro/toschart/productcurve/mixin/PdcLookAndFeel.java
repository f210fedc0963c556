// Stand-in for the chart engine (com.fenvetro.toschart): the look of the product depth chart, which
// draws the prices of a future's contracts against their months.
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

public interface PdcLookAndFeel {
    BackgroundLookAndFeel getBackgroundLookAndFeel();

    CrosshairLookAndFeel getCrosshairLookAndFeel();

    DataBoxLookAndFeel getDataBoxLookAndFeel();

    NotificationLookAndFeel getNotificationLookAndFeel();

    StubLookAndFeel getStubLookAndFeel();

    XAxisLookAndFeel getXAxisLookAndFeel();

    YAxisLookAndFeel getYAxisLookAndFeel();

    ZoomingLookAndFeel getZoomingLookAndFeel();

    FractionalPipsLookAndFeel getFractionalPipsLookAndFeel();

    ComponentFactory getComponentFactory();

    FontLookAndFeel getFontLookAndFeel();

    DialogComponentFactory getDialogComponentFactory();

    SubgraphBorderLaf getSubgraphBorderLaf();
}
