/*
 * Label that flags a non-production server connection and stays hidden on production. The
 * constructor applies the state from the context once and installs a fixed size scheme.
 * updateState can be called again to re-evaluate the state.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class PlatformFlagIconLabel extends CustomLabel {

  /**
   * Both colour getters share their first and third keys and differ in the second and fourth. Demo
   * servers use this one; other non-production servers use DEV_COLOR_SCHEME_GETTER.
   */
  private static final ResourceGetter<? extends ComponentColorScheme> SIMULATION_TRADING_COLOR_SCHEME_GETTER =
      (ResourceGetter) new SimpleComponentResourceGetter(
          ColorKey.D_102, ColorKey.D_131, ColorKey.B_201, ColorKey.B_227
      );

  private static final ResourceGetter<? extends ComponentColorScheme> DEV_COLOR_SCHEME_GETTER =
      (ResourceGetter) new SimpleComponentResourceGetter(
          ColorKey.D_102, ColorKey.D_134, ColorKey.B_201, ColorKey.B_210
      );

  private static final float LABEL_GAP = 0.9f;
  /**
   * LABEL_GAP fills three of the four size-scheme slots; the third is null.
   */
  private static final LabelSizeSchemeImpl LABEL_SIZE_SCHEME = new LabelSizeSchemeImpl(LABEL_GAP, LABEL_GAP, null, LABEL_GAP);

  private static final String SIMULATED_TRADING_TEXT =
      LocalizerHook.getString_u("userbase.frame.topbar.PlatformFlagIconLabel.SimulatedTradingText", "SIMULATED TRADING");

  public PlatformFlagIconLabel(ContextDescriptor cd) {
    updateState(cd);
    setSizeSchemeGetter(new SingleResourceGetter<>(laf -> LABEL_SIZE_SCHEME));
  }

  protected void updateState(ContextDescriptor cd) {
    // Decision order: production hides the label. Otherwise a demo server shows the PAPER_MONEY
    // icon with the localized SIMULATED TRADING text, and any other server shows only the
    // DEV_ACCOUNT icon.
    if (!ConnectionStrategy.isProductionServer(cd)) {
      IconFontCharacter platformIcon;
      if (ConnectionStrategy.isDemoServer(cd)) {
        platformIcon = IconFontCharacter.PAPER_MONEY;
        setText(SIMULATED_TRADING_TEXT);
        setColorSchemeGetter(SIMULATION_TRADING_COLOR_SCHEME_GETTER);
      } else {
        platformIcon = IconFontCharacter.DEV_ACCOUNT;
        // Text is cleared so that, when updateState runs again on a label that was in the demo
        // state, no stale text remains.
        setText(null);
        setColorSchemeGetter(DEV_COLOR_SCHEME_GETTER);
      }
      setIcon(SeahorseIconsCache.getIcon(platformIcon));
      // Made visible explicitly because an earlier call on a production context may have hidden
      // it.
      setVisible(true);
    } else {
      setVisible(false);
    }
  }
}
