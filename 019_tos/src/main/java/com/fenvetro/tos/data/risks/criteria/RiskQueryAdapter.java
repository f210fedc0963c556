/*
 * Implements every RiskQueryVisitor overload with an empty body. A visitor can extend it and
 * override only the filter types it cares about, while the other types pass through silently. Each
 * overload added to the interface must also be added here, or this class no longer compiles.
 */
package com.fenvetro.tos.data.risks.criteria;

public class RiskQueryAdapter implements RiskQueryVisitor {

    @Override public void visit(RiskFilter.AccountKeyFilter filter) {
    }

    @Override public void visit(RiskFilter.AccountKindFilter filter) {
    }

    @Override public void visit(RiskFilter.CurrencyFilter filter) {
    }

    @Override public void visit(RiskFilter.OfficeCodeFilter filter) {
    }

    @Override public void visit(RiskFilter.FuturesMarginingFilter filter) {
    }

    @Override public void visit(RiskFilter.SymbolFilter filter) {
    }

    @Override public void visit(RiskFilter.OrderManagementSystemFilter filter) {
    }

    @Override public void visit(RiskFilter.ClearingFirmFilter filter) {
    }

    @Override public void visit(RiskFieldCondition filter) {
    }

    @Override public void visit(BetweenCondition betweenCondition) {
    }

    @Override public void visit(RiskFilter.BooleanValueFilter booleanValueFilter) {
    }
}
