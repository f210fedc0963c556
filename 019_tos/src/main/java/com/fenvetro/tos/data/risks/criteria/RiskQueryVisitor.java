/*
 * Declares one visit overload per filter type, eleven in all. Each filter's accept calls the
 * overload for its own class, so an implementation receives the concrete type without casting.
 * Adding a filter type means adding an overload here.
 */
package com.fenvetro.tos.data.risks.criteria;

public interface RiskQueryVisitor {

    void visit(RiskFilter.AccountKeyFilter filter);

    void visit(RiskFilter.AccountKindFilter filter);

    void visit(RiskFilter.CurrencyFilter filter);

    void visit(RiskFilter.OfficeCodeFilter filter);

    void visit(RiskFilter.FuturesMarginingFilter filter);

    void visit(RiskFilter.SymbolFilter filter);

    void visit(RiskFilter.OrderManagementSystemFilter filter);

    void visit(RiskFilter.ClearingFirmFilter filter);

    void visit(RiskFieldCondition filter);

    void visit(BetweenCondition betweenCondition);

    void visit(RiskFilter.BooleanValueFilter booleanValueFilter);
}
