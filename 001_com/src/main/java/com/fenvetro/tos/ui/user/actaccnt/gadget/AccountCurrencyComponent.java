/*
 * Shows the currency of the current account as one gadget item. It is visible only when
 * DisplayCurrencyComponent.isVisible says so, and it checks this again each time the
 * visible-account-summary list fires.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.CurrencyItem;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;

public class AccountCurrencyComponent extends PropertyComponent implements PropertyListener {

  private boolean visible;

  public AccountCurrencyComponent(ContextDescriptor cd, GadgetDisplayMode mode) {
    super(cd, NamedComponent.ACCOUNT_CURRENCY, null, mode);
    // visible stays false until propertyFired runs for the visible-account-list key.
    cd.addAndFireListener(VisibleAccountSummaryListProperty.KEY, this);
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  protected String getTextValue() {
    // When there is no account, a null identity is passed to CurrencyItem.getInstance.
    return CurrencyItem.getInstance(null != getAccount() ? getAccount().getIdentity() : null).toString();
  }

  @Override
  public void propertyFired(PropertyKey<?> key) {
    if (key == VisibleAccountSummaryListProperty.KEY) {
      visible = DisplayCurrencyComponent.isVisible(cd);
      update();
    }
  }

}
