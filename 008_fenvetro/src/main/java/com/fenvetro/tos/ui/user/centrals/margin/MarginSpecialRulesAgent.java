/*
 * Agent for a special-rules central that exposes per-symbol lists of rules through
 * CascadingMarginDataAgent. The key chooses which central it binds to.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.mrp.TOSSpecialRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;

public class MarginSpecialRulesAgent<T extends TOSSpecialRule>
        extends CascadingMarginDataAgent<MarginSpecialRulesCentral<T>, List<T>>
{
    public MarginSpecialRulesAgent(ContextDescriptor cd, PropertyKey<MarginSpecialRulesCentral<T>> key) {
        super(cd, key);
    }
}
