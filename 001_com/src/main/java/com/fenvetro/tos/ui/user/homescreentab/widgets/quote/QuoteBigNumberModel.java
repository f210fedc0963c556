/*
 * Backs the compact big-ticker view with a single row whose title and value are both the symbol
 * held in the context descriptor. A symbol listener fires title and value changes, and activating
 * the row runs the trade action for that symbol and reports an analytics event.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.Collections;
import java.util.List;

/**
 * Model for displaying "quote" widget in "compact" view mode (big ticker).
 */
class QuoteBigNumberModel extends BaseBigNumberModel<Object, String, String> {
  /**
   * The only row key. Its identity is all that matters, since every getter ignores the key it is
   * given.
   */
  private static final Object KEY = new Object();
  private final ContextDescriptor cd;
  private final AnalyticsReporter reporter;

  public QuoteBigNumberModel(ContextDescriptor cd) {
    this.cd = cd;
    this.reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
    // Registered last, so cd and reporter are already set when update runs.
    cd.addAndFireListener(SymbolProperty.KEY, symbol -> update()); // changing symbol
  }

  // changing symbol
  public void update() {
    fireTitleChanged(KEY);
    fireValueChanged(KEY);
  }

  @Override
  public List<Object> getKeys() {
    return Collections.singletonList(KEY); // only one row
  }

  @Override
  public String getTitle(Object key) {
    return getSymbol();
  }

  @Override
  public String getValue(Object key) {
    return getSymbol();
  }

  @Override
  public boolean hasAction(Object key) {
    return true;
  }

  @Override
  public void executeAction(Object key) {
    // The analytics report is sent after the trade action is started.
    ActionRegistry.executeAction(cd, SymbolActionItem.TRADE, getSymbol());
    reporter.report("dock", "widget", "widget activity", "Quote", "all products");
  }

  private String getSymbol() {
    return SymbolProperty.KEY.getValue(cd);
  }
}
