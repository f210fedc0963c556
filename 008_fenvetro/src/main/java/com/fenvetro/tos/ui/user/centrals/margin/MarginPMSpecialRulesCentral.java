/*
 * Specializes MarginSpecialRulesCentral for portfolio-margin special rules read from
 * PMSpecialRulesRecord, with rules taken from a margin profile by underlying symbol. Builders are
 * grouped by pmType and type. The central also listens to RBMParametersProperty and resubscribes
 * at once when that property holds a non-null value, because MarginPMSpecialRulesAgent extends its
 * subscriptions with group names taken from those parameters.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRuleIndexer;
import com.fenvetro.tos.data.mrp.TOSSpecialRule;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.PMSpecialRulesRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.RBMParametersProperty;

import java.util.List;

/**
 * This central is responsible for sending {@link TDAPMSpecialRule} records to agents and providing a convenience
 * function to retrieve matching rules by symbol. Rules are grouped by their type and pmType.
 */
public class MarginPMSpecialRulesCentral extends MarginSpecialRulesCentral<TDAPMSpecialRule>
    implements PropertyListener
{

    /**
     * The raw Class cast lets the key be typed as the generic base central, so agents can look it
     * up as MarginSpecialRulesCentral.
     */
    public static final PropertyKey<MarginSpecialRulesCentral<TDAPMSpecialRule>> KEY =
        new PropertyKey((Class) MarginPMSpecialRulesCentral.class, false);

    private static MarginPMSpecialRulesCentral singleton;

    public static MarginPMSpecialRulesCentral getSingleton() {
        return singleton;
    }

    public MarginPMSpecialRulesCentral(ContextDescriptor cd) {
        super(cd, KEY);
        singleton = this;
        // Registered only after singleton is assigned, so a listener callback made during
        // registration already sees this instance.
        cd.addAndFireListener(RBMParametersProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Notifications for other keys, and a null parameters value, leave the subscription
        // untouched.
        if (key == RBMParametersProperty.KEY && RBMParametersProperty.KEY.getValue(cd) != null) {
            resubscribeNow();
        }
    }

    @Override
    protected List<TDAPMSpecialRule> getRulesFromProfileBySymbol(
        MarginProfile marginProfile, String underlyingSymbol)
    {
        return marginProfile.getPMSpecialRulesBySymbol(underlyingSymbol);
    }

    @Override
    protected Object getBuilderGroupKey(TDAPMSpecialRule rule) {
        // The third key component is null, so the group depends only on pmType and type; rules
        // that match on both share one builder.
        return TDAPMSpecialRuleIndexer.getKey(rule.getPmType(), rule.getType(), null);
    }

    @Override
    protected TOSSpecialRule.AbstractBuilder<TDAPMSpecialRule> createBuilderFromRule(TDAPMSpecialRule rule) {
        return (TOSSpecialRule.AbstractBuilder) new TDAPMSpecialRule.Builder(rule);
    }

    @Override
    protected MarginSpecialRulesCentral.AbstractRecordVisitorImpl<TDAPMSpecialRule> getRecordVisitor() {
        return new PMSpecialRulesRecordVisitor();
    }

    @Override
    protected DataRecordImpl getRecordInstance() {
        return PMSpecialRulesRecord.getInstance();
    }

    private static class PMSpecialRulesRecordVisitor extends AbstractRecordVisitorImpl<TDAPMSpecialRule> {
        public void visitPMSpecialRulesRecord(PMSpecialRulesRecord rec, RecordCursor cur) {
            // The raw List cast passes the PM rules into the shared visiting logic of the base
            // visitor.
            visitSpecialRulesRecord(rec, cur, (List) rec.getPMSpecialRules(cur));
        }
    }

}
