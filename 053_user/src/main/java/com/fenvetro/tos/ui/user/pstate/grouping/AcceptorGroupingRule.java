/*
 * Enumerated rules for grouping positions, each giving an ordered chain of position acceptors for
 * a context. Fixed rules return the same chain every time, while the sector and account rules
 * compute theirs from the context. getCurrent turns the user's stored choice into a rule and falls
 * back to TYPE when the stored name is unknown or when NONE is stored but the new view is off.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import java.util.List;

public abstract class AcceptorGroupingRule extends Enumerable<AcceptorGroupingRule> implements GuiNameProvider {
    private static final long serialVersionUID = 7435325631042025510L;

    /**
     * The integer is the enumeration code; names come from the localizer with the given default
     * text, and the acceptors listed become the rule's chain in that order.
     */
    public static final AcceptorGroupingRule NONE = new AcceptorGroupingRuleFixed(1,
            LocalizerHook.getString_u("usermonitor.pstate.grouping.AcceptorGroupingRule.None", "None"),
            PositionAcceptor.NO_GROUPING_WITHOUT_FOREX);
    /**
     * Equities, then futures, then PositionAcceptor.OTHER_WITHOUT_FOREX as the last acceptor in
     * the chain.
     */
    public static final AcceptorGroupingRule TYPE = new AcceptorGroupingRuleFixed(2,
            LocalizerHook.getString_u("usermonitor.pstate.grouping.AcceptorGroupingRule.Type", "Type"),
            InstrumentTypeAcceptor.EQUITIES, InstrumentTypeAcceptor.FUTURE, PositionAcceptor.OTHER_WITHOUT_FOREX);
    public static final AcceptorGroupingRule CAPITALIZATION = new AcceptorGroupingRuleFixed(3,
            LocalizerHook.getString_u("usermonitor.pstate.grouping.AcceptorGroupingRule.Capitalization", "Capitalization"),
            CapitalizationAcceptor.MICRO_CAP, CapitalizationAcceptor.SMALL_CAP, CapitalizationAcceptor.MID_CAP,
            CapitalizationAcceptor.LARGE_CAP, PositionAcceptor.OTHER_WITHOUT_FOREX);
    public static final AcceptorGroupingRule INDUSTRY = new GICSAcceptorGroupingRule(4,
            LocalizerHook.getString_u("usermonitor.pstate.grouping.AcceptorGroupingRule.Industry", "Sector"));
    /**
     * FOREX has a single acceptor and, like NONE, is not listed in PUBLIC_VALUES.
     */
    public static final AcceptorGroupingRule FOREX = new AcceptorGroupingRuleFixed(5,
            LocalizerHook.getString_u("usermonitor.pstate.grouping.AcceptorGroupingRule.Forex", "Forex"),
            InstrumentTypeAcceptor.FOREX);
    public static final AcceptorGroupingRule ACCOUNT = new AccountAcceptorGroupingRule(6,
            LocalizerHook.getString_u("usermonitor.pstate.grouping.AcceptorGroupingRule.Account", "Account"));

    /**
     * Four of the six rules; NONE and FOREX are defined but left out of this array.
     */
    public static final AcceptorGroupingRule PUBLIC_VALUES[] = {
             TYPE, CAPITALIZATION, INDUSTRY, ACCOUNT
    };

    protected AcceptorGroupingRule(int code, String name) {
        super(code, name);
    }

    /**
     * Implementations may build a new list on every call, so callers should not cache the result
     * across context changes.
     */
    public abstract List<PositionAcceptor> getChain(ContextDescriptor cd);

    /**
     * The GUI name is the enumerable name().
     */
    public String getGuiName() {
        return name();
    }

    public static AcceptorGroupingRule getCurrent(ContextDescriptor cd) {
        // The rule is found by the name stored in the POSITION_ACCEPTOR user property, with TYPE
        // given as the default.
        AcceptorGroupingRule rule = Enumerable.findByName(AcceptorGroupingRule.class,
                UserProperties.get(cd, UserProperty.POSITION_ACCEPTOR), TYPE);
        // NONE is only kept when the new view is on; for example, a stored NONE with the old view
        // returns TYPE.
        if (rule == NONE && !PositionsSubgroupUiUtils.isNewView(cd))
            return TYPE;
        return rule;
    }
}
