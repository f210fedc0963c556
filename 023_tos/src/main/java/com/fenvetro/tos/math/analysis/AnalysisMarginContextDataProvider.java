package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;

import java.util.Collection;
import java.util.Map;

/**
 * Supplies the analysis margining wrapper with existing portfolio-margin special rules per account
 * and symbol, and with expected price ranges keyed by underlying symbol.
 */
public interface AnalysisMarginContextDataProvider {

    Collection<TDAPMSpecialRule> getPmSpecialRules(AccountSummary subAccount, String symbol);

    Map<String, AnalysisEprPriceHolder> getPnrAccomplishableUnderlyingToEprs();
}
