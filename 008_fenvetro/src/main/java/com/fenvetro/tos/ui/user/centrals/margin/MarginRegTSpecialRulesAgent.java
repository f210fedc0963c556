/*
 * Agent bound through its KEY to the Reg T special-rules central, receiving lists of
 * REGTSpecialRule per symbol.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class MarginRegTSpecialRulesAgent extends MarginSpecialRulesAgent<REGTSpecialRule> {
    public MarginRegTSpecialRulesAgent(ContextDescriptor cd) {
        super(cd, MarginRegTSpecialRulesCentral.KEY);
    }
}
