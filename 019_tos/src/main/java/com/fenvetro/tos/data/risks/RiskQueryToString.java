/*
 * Visitor that appends a short label and value for each supported criterion kind to a
 * StringBuilder it shares with its creator, as RiskQuery.toString does. Criterion kinds with no
 * override here fall to RiskQueryAdapter. The constructor is package-private, so only code in this
 * package can create one.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.risks.criteria.RiskFilter;
import com.fenvetro.tos.data.risks.criteria.RiskQueryAdapter;

public class RiskQueryToString extends RiskQueryAdapter {
  private final StringBuilder builder;

  RiskQueryToString(StringBuilder builder) {
    this.builder = builder;
  }

  @Override
  public void visit(RiskFilter.AccountKeyFilter filter) {
    this.builder.append(", acc: ").append(filter.getValue());
  }

  @Override
  public void visit(RiskFilter.AccountKindFilter filter) {
    // Appends the filter itself rather than getValue, so the filter's own toString decides the
    // text.
    this.builder.append(", kind: ").append(filter);
  }

  @Override
  public void visit(RiskFilter.CurrencyFilter filter) {
    this.builder.append(", cur: ").append(filter.getValue());
  }

  @Override
  public void visit(RiskFilter.FuturesMarginingFilter filter) {
    this.builder.append(", fm: ").append(filter.getValue());
  }

  @Override
  public void visit(RiskFilter.OfficeCodeFilter filter) {
    this.builder.append(", ocode: ").append(filter.getValue());
  }

  @Override
  public void visit(RiskFilter.SymbolFilter filter) {
    this.builder.append(", sym: ").append(filter.getValue());
  }

  @Override
  public void visit(RiskFilter.OrderManagementSystemFilter filter) {
    this.builder.append(", oms: ").append(filter.getValue());
  }

}
