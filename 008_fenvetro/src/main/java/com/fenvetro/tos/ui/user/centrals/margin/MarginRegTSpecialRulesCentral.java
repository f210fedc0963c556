/*
 * Reg T form of the special-rules central. It looks up Reg T rules in an account's margin profile,
 * merges firm and account rules of the same type, and reads firm rules from
 * RegTSpecialRulesRecord.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.TOSSpecialRule;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.RegTSpecialRulesRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;

public class MarginRegTSpecialRulesCentral
        extends MarginSpecialRulesCentral<REGTSpecialRule>
{
    public static final PropertyKey<MarginSpecialRulesCentral<REGTSpecialRule>> KEY =
            new PropertyKey(MarginRegTSpecialRulesCentral.class, false);

    /**
     * Assigned in the constructor: null before any instance exists, then the latest instance.
     */
    private static MarginRegTSpecialRulesCentral singleton;

    public static MarginRegTSpecialRulesCentral getSingleton() {
        return singleton;
    }


    public MarginRegTSpecialRulesCentral(ContextDescriptor cd) {
        super(cd, KEY);
        singleton = this;
    }

    @Override
    protected List<REGTSpecialRule> getRulesFromProfileBySymbol(MarginProfile marginProfile,
                                                                String underlyingSymbol) {
        return marginProfile.getRegTSpecialRulesBySymbol(underlyingSymbol);
    }

    @Override
    protected Object getBuilderGroupKey(REGTSpecialRule rule) {
        return rule.getType();
    }

    @Override
    protected TOSSpecialRule.AbstractBuilder<REGTSpecialRule> createBuilderFromRule(REGTSpecialRule rule) {
        // Each group's builder is seeded from the first rule seen for its type, and firm rules are
        // seen before account rules.
        return new REGTSpecialRule.Builder(rule);
    }

    @Override
    protected AbstractRecordVisitorImpl<REGTSpecialRule> getRecordVisitor() {
        return new RegTSpecialRulesRecordVisitor();
    }

    @Override
    protected DataRecordImpl getRecordInstance() {
        return RegTSpecialRulesRecord.getInstance();
    }

    private static class RegTSpecialRulesRecordVisitor
            extends AbstractRecordVisitorImpl<REGTSpecialRule>
    {

        @Override
        public void visitRegTSpecialRulesRecord(RegTSpecialRulesRecord rec, RecordCursor cur) {
            // Hands the record's Reg T rule list to the shared handler, which files it under the
            // firm and underlying parsed from the record symbol.
            visitSpecialRulesRecord(rec, cur, (List<REGTSpecialRule>) rec.getRegTSpecialRules(cur));
        }
    }
}
