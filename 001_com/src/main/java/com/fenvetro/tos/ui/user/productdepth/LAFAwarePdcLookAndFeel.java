/*
 * Implements PdcLookAndFeel by forwarding every getter to a TosProductCurveLookAndFeel that is
 * rebuilt on each look-and-feel update. This lets one instance handed to the chart follow theme
 * changes. Every getter dereferences current, so lookAndFeelUpdated must run at least once before
 * any getter is called. The controller calls LAFAwareUtil.updateToSeahorseIfNeeded on it right
 * after construction.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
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
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

public class LAFAwarePdcLookAndFeel implements LAFAware, PdcLookAndFeel {

  /**
   * Replaced wholesale by lookAndFeelUpdated and assigned nowhere else; it is null until that
   * method first runs.
   */
  private PdcLookAndFeel current;

  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel lookAndFeel) {
    // A new delegate is built on each update rather than the old one being changed. Getters called
    // afterwards return parts for the new look-and-feel, while parts fetched earlier still belong
    // to the old one.
    current = new TosProductCurveLookAndFeel(null, lookAndFeel);
  }

  @Override
  public BackgroundLookAndFeel getBackgroundLookAndFeel() {
    // This getter and every one below simply forward to the current delegate.
    return current.getBackgroundLookAndFeel();
  }

  @Override
  public CrosshairLookAndFeel getCrosshairLookAndFeel() {
    return current.getCrosshairLookAndFeel();
  }

  @Override
  public DataBoxLookAndFeel getDataBoxLookAndFeel() {
    return current.getDataBoxLookAndFeel();
  }

  @Override
  public NotificationLookAndFeel getNotificationLookAndFeel() {
    return current.getNotificationLookAndFeel();
  }

  @Override
  public StubLookAndFeel getStubLookAndFeel() {
    return current.getStubLookAndFeel();
  }

  @Override
  public XAxisLookAndFeel getXAxisLookAndFeel() {
    return current.getXAxisLookAndFeel();
  }

  @Override
  public YAxisLookAndFeel getYAxisLookAndFeel() {
    return current.getYAxisLookAndFeel();
  }

  @Override
  public ZoomingLookAndFeel getZoomingLookAndFeel() {
    return current.getZoomingLookAndFeel();
  }

  @Override
  public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
    return current.getFractionalPipsLookAndFeel();
  }

  @Override
  public ComponentFactory getComponentFactory() {
    return current.getComponentFactory();
  }

  @Override
  public FontLookAndFeel getFontLookAndFeel() {
    return current.getFontLookAndFeel();
  }

  @Override
  public DialogComponentFactory getDialogComponentFactory() {
    return current.getDialogComponentFactory();
  }

  @Override
  public SubgraphBorderLaf getSubgraphBorderLaf() {
    return current.getSubgraphBorderLaf();
  }

}
