/*
 * Card panel that shows the model's current earnings view, creating each view's card the first
 * time it is shown and reusing it afterwards. The fit-all and zoom cards share one
 * FitAllZoomModeModel and the compare card uses a CompareModeModel; both models are created on
 * first need, including when storing, loading or resetting happens before any card exists. Saved
 * settings live in an EARNING_SETTINGS child node.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.earnings.compare.CompareModeModel;
import com.fenvetro.tos.ui.user.earnings.compare.EarningsComparePanel;
import com.fenvetro.tos.ui.user.earnings.fitall.EarningsFitAllPanel;
import com.fenvetro.tos.ui.user.earnings.fitall.EarningsZoomPanel;
import com.fenvetro.tos.ui.user.earnings.fitall.FitAllZoomModeModel;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.awt.CardLayout;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

class EarningsSwitchablePanel extends JPanel {
  private final ContextDescriptor cd;
  private final EarningsModel earningsModel;
  private FitAllZoomModeModel fitAllModel;
  private EarningsZoomPanel zoomPanel;
  private CompareModeModel compareModel;
  /**
   * Views whose card has already been added; EnumSet.add returns true only the first time, which
   * keeps a card from being added twice.
   */
  private final Set<EarningsView> alreadyCreated = EnumSet.noneOf(EarningsView.class);

  public EarningsSwitchablePanel(ContextDescriptor cd, EarningsModel earningsModel) {
    super(new CardLayout());
    this.cd = cd;
    this.earningsModel = earningsModel;
    // Firing on registration adds and shows the card for the initial view straight away.
    earningsModel.addAndFireCurrentViewListener(this::updateCurrentView);
  }

  private void updateCurrentView() {
    EarningsView view = earningsModel.getCurrentView();
    if (alreadyCreated.add(view)) {
      // Each card is keyed by its enum constant's name, which CardLayout.show then uses to select
      // it.
      add(createComponent(view), view.name());
    }
    ((CardLayout) getLayout()).show(this, view.name());
  }

  private JComponent createComponent(EarningsView view) {
    switch (view) {
      case FIT_ALL:
        return UIName.set(new EarningsFitAllPanel(cd, getOrCreateFitAllModeModel(), this::zoom),
            "EarningsSwitchablePanel.3");
      case ZOOM:
        zoomPanel = UIName.set(new EarningsZoomPanel(cd, getOrCreateFitAllModeModel()),
            "EarningsSwitchablePanel.2");
        return zoomPanel;
      case COMPARE:
        return UIName.set(new EarningsComparePanel(cd, earningsModel, getOrCreateCompareModel()),
            "EarningsSwitchablePanel.1");
      default:
        throw new IllegalStateException("Unsupported EarningsView");
    }
  }

  private FitAllZoomModeModel getOrCreateFitAllModeModel() {
    if (fitAllModel == null) {
      fitAllModel = new FitAllZoomModeModel(this);
    }
    return fitAllModel;
  }

  private CompareModeModel getOrCreateCompareModel() {
    if (compareModel == null) {
      compareModel = new CompareModeModel(this, earningsModel);
    }
    return compareModel;
  }

  /**
   * Setting the view first lets the listener create the ZOOM card, and with it zoomPanel, if it
   * does not exist yet; zoomPanel is assigned only when that card is created.
   */
  private void zoom(EarningsQuarter quarter) {
    earningsModel.setCurrentView(EarningsView.ZOOM);
    zoomPanel.navigateTo(quarter);
  }

  public void storeConfig(Preferences node) {
    Preferences config = node.node("EARNING_SETTINGS");
    getOrCreateFitAllModeModel().storeConfig(config);
    getOrCreateCompareModel().save(config);
  }

  public void loadConfig(Preferences node) {
    Preferences config = node.node("EARNING_SETTINGS");
    getOrCreateFitAllModeModel().loadConfig(config);
    getOrCreateCompareModel().load(config);
  }

  public void reset() {
    getOrCreateFitAllModeModel().applyDefaults();
    getOrCreateCompareModel().applyDefaults();
  }
}
