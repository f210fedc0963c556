/*
 * Works out how one account combo entry looks: its text, tooltip, font and icon, based on the
 * entry that setState last loaded. An entry counts as view-only when it has a positive account id,
 * is not a custom subgroup, and SchwabAccountUtil reports the account as non-tradable or SOMS. A
 * view-only entry gets the view-only text template, the unavailable tooltip and the view-only
 * icon. Bold font depends on the subgroups-mode supplier, which is asked again on every call.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;

import java.util.Optional;
import java.util.function.Supplier;

public class AccountComboBoxRendererUIModel {

  /**
   * Both strings are looked up once, when the class loads, and fall back to the English defaults
   * shown.
   */
  private static final String ACCOUNT_UNAVAILABLE_TOOLTIP = LocalizerHook.getString_u("userbase.actaccnt.gadget.ViewOnlyAccountTooltip", "Account Unavailable");
  private static final String VIEW_ONLY_TEMPLATE = LocalizerHook.getString_u("userbase.actaccnt.gadget.ViewOnlyTemplate", "%s (View Only)");

  private final ContextDescriptor cd;
  private final Supplier<Boolean> isSubgroupsModeOn;
  protected ActiveAccountComboItem value;
  protected int index;

  public AccountComboBoxRendererUIModel(ContextDescriptor cd, Supplier<Boolean> isSubgroupsModeOn) {
    this.cd = cd;
    this.isSubgroupsModeOn = isSubgroupsModeOn;
  }

  /**
   * Every getter reads the value set here, so the caller must call this for each row before
   * reading it; a null value gives null text and no icon.
   */
  public void setState(ActiveAccountComboItem value, int index) {
    this.value = value;
    this.index = index;
  }

  public String getText() {
    if (value == null) {
      return null;
    }
    String text = value.toString();
    if (showNonTradingAccountArtifacts()) {
      // For example, an entry whose text is "ABC" becomes "ABC (View Only)" with the default
      // template.
      text = String.format(VIEW_ONLY_TEMPLATE, text);
    }
    return text;
  }

  public String getToolTipText() {
    return showNonTradingAccountArtifacts() ? ACCOUNT_UNAVAILABLE_TOOLTIP : null;
  }

  private boolean showNonTradingAccountArtifacts() {
    return value != null &&
        value.getAccountId() > 0 &&
        !value.isCustomSubgroup() &&
        SchwabAccountUtil.isAccountNonTradableOrSOMS(value.getAccount(), cd);
  }

  public FontSettings getFontSettings() {
    return isBold() ? FontSettings.BOLD_FONT_SETTINGS : FontSettings.DEFAULT_FONT_SETTINGS;
  }

  protected boolean isBold() {
    // Entries that are not defined subgroups show in bold, but only while subgroups mode is on.
    return isSubgroupsModeOn.get() && value != null && !value.isDefinedSubgroup();
  }

  /**
   * Checks in order and returns the first match: view-only, then an open EM_CALL restriction, then
   * pattern day trader. Entries with an account id of zero or less, and custom subgroups, get no
   * icon.
   */
  public Optional<IconFontCharacter> getIconCharacter() {
    if (value == null
        || value.isCustomSubgroup()
        || value.getAccountId() <= 0) {
      return Optional.empty();
    }

    if (showNonTradingAccountArtifacts()) {
      return Optional.of(IconFontCharacter.VIEW_ONLY);
    }

    AccountSummary account = value.getAccount();
    if (account.getOpenRestrictions().containsKey(AccountRestriction.EM_CALL)) {
      return Optional.of(IconFontCharacter.EM);
    }

    if (account.isPatternDayTrader()) {
      return Optional.of(IconFontCharacter.PDT);
    }
    return Optional.empty();
  }

}
