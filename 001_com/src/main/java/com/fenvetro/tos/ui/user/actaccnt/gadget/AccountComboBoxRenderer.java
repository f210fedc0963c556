/*
 * Draws each account entry in the combo list. It takes the text, font, icon and tooltip from an
 * AccountComboBoxRendererUIModel, which it loads with the row's value and index before each read.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;

import java.util.function.Supplier;

import javax.swing.JList;

public class AccountComboBoxRenderer extends SeahorseComboBoxRenderer<ActiveAccountComboItem> {

  private final AccountComboBoxRendererUIModel uiModel;
  /**
   * Static, so every renderer instance shares this counter.
   */
  private static int spaceCount;

  public AccountComboBoxRenderer(Supplier<AccountComboBoxRendererUIModel> uiModelFactory) {
    this.uiModel = uiModelFactory.get();
  }

  @Override
  protected void setValue(JList<? extends ActiveAccountComboItem> list,
      ActiveAccountComboItem value, int index, boolean isSelected, boolean cellHasFocus) {
    uiModel.setState(value, index);
    setText(uiModel.getText());
    setFontSettings(uiModel.getFontSettings());
    // An absent icon character becomes a null icon, which clears any icon left over from an
    // earlier row.
    setIcon(uiModel.getIconCharacter().map(character -> SeahorseIconsCache.getIcon(character, false)).orElse(null));
    String tooltip = uiModel.getToolTipText();
    if (tooltip != null) {
      // A zero-width space is appended on every other call, so two renders in a row produce
      // tooltip strings that differ while looking the same.
      tooltip = tooltip + (spaceCount++ % 2 == 0 ? '\u200B' : "");
    }
    setToolTipText(tooltip);
  }
}
