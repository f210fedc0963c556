/*
 * Base panel that pairs an optional caption on the left with a value on the right. Subclasses
 * compute the value text from a quote through getFormattedValue, and updated writes it. getName
 * and getValueText read the caption and the value back. The public colour getters are shared with
 * the other labels in this package for caption text and for up and down prices.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class PriceLabel extends JPanel implements FullQuoteLabel {

  private static final String DEFAULT_DELIMITER = ": ";

  /**
   * Raw ResourceGetter casts let these label getters fill the ComponentColorScheme-typed fields.
   */
  public static final ResourceGetter<ComponentColorScheme> TEXT_COLOR_GETTER =
      (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
  public static final ResourceGetter<ComponentColorScheme> UP_PRICE_COLOR_GETTER =
      (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_PRICE_UP, ColorKey.B_PRICE_UP);
  public static final ResourceGetter<ComponentColorScheme> DOWN_PRICE_COLOR_GETTER =
      (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_PRICE_DOWN, ColorKey.B_PRICE_DOWN);

  protected final CustomLabel nameLabel;
  protected final CustomLabel valueLabel;

  /**
   * name must not be null, because isEmpty is called on it. An empty name gives an empty caption
   * with no delimiter, while "Bid" becomes "Bid: ".
   */
  protected PriceLabel(String name, ResourceGetter<? extends ComponentColorScheme> valueColorSchemeGetter) {
    valueLabel = UIName.set(new CustomLabel(), "PriceLabel.1");
    nameLabel = UIName.set(new CustomLabel(name.isEmpty() ? "" : name + DEFAULT_DELIMITER),
        "PriceLabel.2");

    valueLabel.setColorSchemeGetter(valueColorSchemeGetter);
    nameLabel.setColorSchemeGetter(TEXT_COLOR_GETTER);
    // This is only the default value font; setFontSettings replaces it later.
    valueLabel.setFontSettings(new FontSettings(FontSize.REGULAR, FontStyle.BOLD));
    setLayout(new BorderLayout(0, 0));
    // Not opaque, so the parent's background shows through.
    setOpaque(false);
    // In a BorderLayout, the caption in WEST keeps its preferred width, and the value in CENTER
    // takes the rest.
    add(nameLabel, BorderLayout.WEST);
    add(valueLabel, BorderLayout.CENTER);
  }

  /**
   * Passing null removes the icon, which PriceChangeLabel does for unchanged prices.
   */
  void setValueIcon(Icon icon) {
    valueLabel.setIcon(icon);
  }

  /**
   * Changes only the value's font; the caption keeps its own font.
   */
  void setFontSettings(FontSettings fontSettings) {
    valueLabel.setFontSettings(fontSettings);
  }

  /**
   * Overrides Component.getName to return the caption text, delimiter included, for example "Bid:
   * ".
   */
  @Override
  public String getName() {
    return nameLabel.getText();
  }

  @Override
  public void updated(FullQuote fullQuote) {
    // Passes the quote straight to the subclass, which calls methods on it, so fullQuote must not
    // be null.
    valueLabel.setText(getFormattedValue(fullQuote));
  }

  @Override
  public String getValueText() {
    return valueLabel.getText();
  }

  abstract String getFormattedValue(FullQuote fullQuote);
}
