package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.RBMParametersProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Receives special rules for Portfolio Margin for a set of underlying symbols.
 * <p/>
 * When {@link RBMParametersProperty} is available, the subscription of each firm is extended
 * with the names of the groups of its underlying symbols.
 */
public class MarginPMSpecialRulesAgent extends MarginSpecialRulesAgent<TDAPMSpecialRule> {

    public MarginPMSpecialRulesAgent(ContextDescriptor cd) {
        super(cd, MarginPMSpecialRulesCentral.KEY);
    }

    @Override
    public void setSubscription(Map<ClearingFirm, Set<String>> subscription) {
        RBMParameters params = RBMParametersProperty.KEY.getValue(cd);
        Map<ClearingFirm, Set<String>> fullSubscription = subscription;
        // Without RBM parameters, or when the subscription is null or empty, the subscription is
        // passed on unchanged.
        if (params != null && subscription != null && !subscription.isEmpty()) {
            // Copies are built, so the caller's map and sets are left unmodified; firms absent
            // from the input stay absent.
            fullSubscription = new HashMap<>(subscription);
            for (ClearingFirm firm : ClearingFirm.VALUES) {
                Set<String> firmSubscription = subscription.get(firm);
                if (firmSubscription == null) {
                    continue;
                }
                Set<String> firmFullSubscription = new HashSet<>(firmSubscription);
                fullSubscription.put(firm, firmFullSubscription);
                for (String symbol : firmSubscription) {
                    // Group names share the set with symbols: for example, {A, B} with both in
                    // group G becomes {A, B, G}.
                    firmFullSubscription.add(params.getGroupForUnderlying(symbol).getName());
                }
            }
        }
        super.setSubscription(fullSubscription);
    }
}
