/*
 * Builds a horizontal row that puts a button beside a small panel with a caption above a price,
 * and subclasses supply the price label and the button. The constructor calls both abstract
 * factory methods while the object is still being built, so those methods must not depend on the
 * subclass's instance fields. The button is registered with ActionController, with this panel as
 * its provider. When an action fires, getActionContext wraps the quote most recently passed to
 * setFullQuote. setFullQuote also pushes that quote into the price label, and getValueText reads
 * the shown text back.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

abstract class PriceButtonPanel extends JPanel implements ActionProvider {
  /**
   * The button's fixed width and height, returned by the size scheme below.
   */
  private static final float BUTTON_FS_WIDTH = 6.15f;
  private static final float BUTTON_FS_HEIGHT = 4.35f;
  private static final float LEFT_INSET = 1.0f;
  private static final float RIGHT_INSET = 0.5f;

  /**
   * One size scheme instance is shared by every panel of this kind. It overrides only the button
   * width and height, so all these buttons get the same fixed size.
   */
  private static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER =
      new FixedResourceGetter<ButtonSizeScheme>(new ButtonSizeSchemeImpl() {
        @Override
        public Float getButtonWidth() {
          return BUTTON_FS_WIDTH;
        }

        @Override
        public Float getButtonHeight() {
          return BUTTON_FS_HEIGHT;
        }
      });

  private final PriceLabel priceLabel;
  private final ContextDescriptor cd;
  private final ActionKey actionKey;

  /**
   * Holds the quote from the last setFullQuote call. It stays null until that first call, and
   * until then getActionContext wraps null in its FullQuoteEntity.
   */
  private FullQuote fullQuote;

  /**
   * The order matters here: priceLabel has to exist before createPricePanel runs, because that
   * panel embeds it.
   */
  PriceButtonPanel(final ContextDescriptor cd, ActionKey actionKey, String labelText) {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(new SeahorseEmptyBorder(0.0f, LEFT_INSET, 0.0f, 0.0f));
    this.cd = cd;
    this.actionKey = actionKey;
    priceLabel = createPriceLabel();
    CustomButton button = createButton();
    // Replaces whatever size the subclass's button had with the shared fixed scheme.
    button.setSizeSchemeGetter(BUTTON_SIZE_SCHEME_GETTER);
    add(button);
    add(createPricePanel(labelText, priceLabel));
    // Registers this panel as the button's action provider, so button actions get their context
    // from getActionContext.
    ActionController.install(button, this, false, true);
  }

  @Override
  public ActionContext getActionContext(final MouseEvent me, final ActionReason reason) {
    // Builds a new context on every call from the current fullQuote. The reason argument is not
    // used.
    return new ActionContext(cd, ActionGroup.SYMBOL, actionKey, new FullQuoteEntity(fullQuote), null, me);
  }

  private static JPanel createPricePanel(String labelText, PriceLabel priceLabel) {
    final JPanel panel = UIName.set(new JPanel(), "PriceButtonPanel.2");
    panel.setLayout(new VerticalFlowLayout());
    panel.setBorder(new SeahorseEmptyBorder(0.0f, RIGHT_INSET, 0.0f, 0.0f));
    final CustomLabel nameLabel = UIName.set(new CustomLabel(labelText), "PriceButtonPanel.1");
    // The caption uses the same text colour as PriceLabel captions, but in the BIG font size.
    nameLabel.setFontSettings(new FontSettings(FontSize.BIG));
    nameLabel.setColorSchemeGetter(PriceLabel.TEXT_COLOR_GETTER);
    panel.add(nameLabel);
    // Replaces the regular bold font that the PriceLabel constructor set with a big bold font.
    priceLabel.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
    panel.add(priceLabel);
    // Centre alignment keeps this panel vertically centred against the button in the X_AXIS
    // BoxLayout.
    panel.setAlignmentY(Component.CENTER_ALIGNMENT);
    return panel;
  }

  protected abstract PriceLabel createPriceLabel();

  protected abstract CustomButton createButton();

  /**
   * Stores the quote before refreshing the label, so later action contexts use the same quote that
   * is shown.
   */
  void setFullQuote(FullQuote fullQuote) {
    this.fullQuote = fullQuote;
    priceLabel.updated(fullQuote);
  }

  String getValueText() {
    return priceLabel.getValueText();
  }
}
