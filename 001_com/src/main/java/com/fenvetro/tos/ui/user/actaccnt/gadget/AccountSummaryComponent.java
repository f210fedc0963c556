/*
 * Shows one account figure that an AccountDisplayingRule selects and formats, as a gadget item.
 * The component refreshes whenever the gadget's item display mode changes. It is hidden when there
 * is no account, and it is shown for every rule when the display mode is SHOW_ALL.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

public class AccountSummaryComponent extends PropertyComponent {

  private final AccountDisplayingRule rule;

  public AccountSummaryComponent(ContextDescriptor cd, AccountDisplayingRule rule,
      String label, String shortLabel, GadgetDisplayMode mode) {
    super(cd, rule.name(), label, shortLabel, mode);
    this.rule = rule;
    cd.addListener(ActiveAccountGadget.ITEM_DISPLAY_MODE, key -> update());
  }

  public AccountSummaryComponent(ContextDescriptor cd, AccountDisplayingRule rule,
      boolean prefix, GadgetDisplayMode mode) {
    // The prefix flag only decides which label and short label the rule supplies.
    this(cd, rule, rule.getLabel(prefix), rule.getShortLabel(prefix), mode);
  }

  @Override
  public boolean isVisible() {
    final Account account = getAccount();
    if (account == null) {
      return false;
    }
    if (ActiveAccountGadget.ITEM_DISPLAY_MODE.getValue(cd) == ItemDisplayMode.SHOW_ALL) {
      return true;
    }
    // In other modes the rule decides visibility, and items in the FOREX group also need a
    // non-empty forex account.
    boolean visible = rule.isVisible(account, cd);
    if (rule.getGroup() == AccountDisplayingRule.Group.FOREX) {
      visible &= account.hasNotEmptyForexAccount();
    }
    return visible;
  }

  @Override
  protected String getTextValue() {
    return rule.getFormattedValue(cd, getAccount());
  }

}
