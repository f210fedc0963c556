/*
 * Shows the net change and the percent change on one right-aligned row. The net change appears as
 * an absolute value with an up or down arrow icon. When updated gets a quote, it picks the icon
 * and two colours from the sign of the net change. It sets a blink colour at once, and a one-shot
 * timer later switches to the standard up or down price colour. Only after that does it refresh
 * the text of both child labels. A zero or NaN change uses the stale colour with no icon and
 * starts no timer.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;

public class PriceChangeLabel extends JPanel implements FullQuoteLabel {
  /**
   * Delay given to the timer before the blink colour is replaced by the final colour.
   */
  private static final int BLINK_TIME = 125;
  private static final Icon UP_CHANGE_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_NORTH);
  private static final Icon DOWN_CHANGE_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_SOUTH);
  /**
   * The stale colour uses the same colour keys as PriceLabel.TEXT_COLOR_GETTER. The up and down
   * getters here are the brief blink highlights, separate from PriceLabel's settled price colours.
   */
  private static final ResourceGetter<ComponentColorScheme> STALE_PRICE_COLOR_GETTER =
      (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
  private static final ResourceGetter<ComponentColorScheme> UP_CHANGE_PRICE_COLOR_GETTER =
      (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_139, ColorKey.B_217);
  private static final ResourceGetter<ComponentColorScheme> DOWN_CHANGE_PRICE_COLOR_GETTER =
      (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_138, ColorKey.B_224);
  private static final String CHANGE = LocalizerHook.getString_u("userbase.fundamentals.section.overview.PriceChangeLabel.Change", "Change");

  private final PriceLabel netChangeLabel;
  private final PriceLabel percentChangeLabel;

  PriceChangeLabel() {
    setLayout(new OneLineFlowLayout(OneLineFlowLayout.Align.RIGHT, 0, 0));
    // Has no caption. It shows the absolute net change because the icon already gives the
    // direction; for example, -1.25 is formatted from 1.25 and shown with the down arrow.
    netChangeLabel = (PriceLabel) UIName.set(new PriceLabel("", STALE_PRICE_COLOR_GETTER) {
      @Override
      String getFormattedValue(FullQuote fullQuote) {
        return InstrumentFormatters.formatPrice(Math.abs(fullQuote.getNetChange()));
      }
    }, "PriceChangeLabel.2");
    netChangeLabel.setFontSettings(new FontSettings(FontSize.REGULAR));
    add(netChangeLabel);
    percentChangeLabel = (PriceLabel) UIName.set(new PriceLabel("", STALE_PRICE_COLOR_GETTER) {
      @Override
      String getFormattedValue(FullQuote fullQuote) {
        // The text starts with a space and an opening parenthesis, so it reads after the net
        // change, as in " (" + percent + ")".
        return " (" + CommonFormatters.formatPercentChange(fullQuote.getPercentChange()) + ")";
      }
    }, "PriceChangeLabel.1");
    percentChangeLabel.setFontSettings(new FontSettings(FontSize.REGULAR));
    add(percentChangeLabel);
  }

  @Override
  public void updated(FullQuote fullQuote) {
    final double netChange = fullQuote.getNetChange();
    final ResourceGetter<ComponentColorScheme> blinkColorGetter, finalcolorGetter;
    // -0.0 also counts as zero here, since -0.0 == 0.0 is true in Java.
    if (Double.isNaN(netChange) || netChange == 0.0) {
      blinkColorGetter = STALE_PRICE_COLOR_GETTER;
      finalcolorGetter = STALE_PRICE_COLOR_GETTER;
      netChangeLabel.setValueIcon(null);
    } else {
      // For example, a net change of 0.5 blinks in UP_CHANGE_PRICE_COLOR_GETTER, settles on
      // PriceLabel.UP_PRICE_COLOR_GETTER and shows the north arrow.
      blinkColorGetter = netChange > 0 ? UP_CHANGE_PRICE_COLOR_GETTER : DOWN_CHANGE_PRICE_COLOR_GETTER;
      finalcolorGetter = netChange > 0 ? PriceLabel.UP_PRICE_COLOR_GETTER : PriceLabel.DOWN_PRICE_COLOR_GETTER;
      netChangeLabel.setValueIcon(netChange > 0 ? UP_CHANGE_ICON : DOWN_CHANGE_ICON);
    }
    // The colours are set before the new text is written, so the new value appears already in the
    // blink colour.
    blink(blinkColorGetter, finalcolorGetter);
    netChangeLabel.updated(fullQuote);
    percentChangeLabel.updated(fullQuote);
  }

  private void blink(final ResourceGetter<ComponentColorScheme> blinkColorGetter,
      final ResourceGetter<ComponentColorScheme> finalcolorGetter) {
    netChangeLabel.valueLabel.setColorSchemeGetter(blinkColorGetter);
    percentChangeLabel.valueLabel.setColorSchemeGetter(blinkColorGetter);
    // This is a reference comparison. Only the stale case passes the same instance twice, so only
    // that case skips the timer and keeps the stale colour.
    if (finalcolorGetter != blinkColorGetter) {
      Timer timer = Threads.createTimer(BLINK_TIME, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          netChangeLabel.valueLabel.setColorSchemeGetter(finalcolorGetter);
          percentChangeLabel.valueLabel.setColorSchemeGetter(finalcolorGetter);
          ((Timer) e.getSource()).stop();
        }
      });
      // The timer fires once, and the listener also stops it when it fires.
      timer.setRepeats(false);
      timer.start();
    }
  }

  /**
   * Overrides Component.getName to return the localized "Change" caption, because both child
   * labels have empty names.
   */
  @Override
  public String getName() {
    return CHANGE;
  }

  @Override
  public String getValueText() {
    // The percent text already begins with a space, so the joined result has two spaces between
    // the two parts.
    return netChangeLabel.getValueText() + " " + percentChangeLabel.getValueText();
  }
}
