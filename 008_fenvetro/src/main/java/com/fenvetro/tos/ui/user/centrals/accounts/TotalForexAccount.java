/*
 * Forex account data for the combined summary: each of the six setters is overridden only to call
 * the parent unchanged, and TotalAccountSummary installs this type and casts to it when writing
 * summed forex totals.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.forex.ForexAccountData;

class TotalForexAccount extends ForexAccountData {

  private static final long serialVersionUID = -5237148058028572315L;

  @Override
  public void setCash(double cash) {
    super.setCash(cash);
  }

  @Override
  public void setForexBp(double forexBp) {
    super.setForexBp(forexBp);
  }

  @Override
  public void setUpl(double upl) {
    super.setUpl(upl);
  }

  @Override
  public void setFloatingPL(double floatingPL) {
    super.setFloatingPL(floatingPL);
  }

  @Override
  public void setMargin(double margin) {
    super.setMargin(margin);
  }

  @Override
  public void setCommissionsYear(double commissionsYear) {
    super.setCommissionsYear(commissionsYear);
  }
}
