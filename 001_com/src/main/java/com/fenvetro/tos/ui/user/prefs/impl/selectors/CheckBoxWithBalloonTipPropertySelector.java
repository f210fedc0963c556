/*
 * Adds a balloon-tip label beside the Yes/No checkbox row. The balloon is either passed in
 * ready-made or built as an InfoBalloonTip from a title and content.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.util.HintUtil;

import javax.swing.JComponent;

public class CheckBoxWithBalloonTipPropertySelector extends CheckBoxPropertySelector {

  private final JComponent balloonTip;

  public CheckBoxWithBalloonTipPropertySelector(String description, boolean related,
      String name, BalloonTip balloonTip) {
    super(description, related, name);
    // The balloon is wrapped once here in a label that shows it, and that same label is placed in
    // the panel.
    this.balloonTip = HintUtil.createLabelWithBalloon(balloonTip);
  }

  public CheckBoxWithBalloonTipPropertySelector(String description, boolean related,
      String name, String tipTitle, String tipContent) {
    super(description, related, name);
    this.balloonTip = HintUtil.createLabelWithBalloon(UIName.set(new InfoBalloonTip(tipTitle, tipContent), "CheckBoxWithBalloonTipPropertySelector.1"));
  }

  @Override
  public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper){
    // Unlike the base layout, this overload takes the tip component and no fixed flag. The flag is
    // false for this class anyway, because CheckBoxPropertySelector uses the constructor that
    // defaults it.
    fillHelper.addProperty(description, related, control, balloonTip);
  }
}
