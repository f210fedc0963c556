package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The position grouping the user picks is the current one, as their properties keep it
 * over a new login.
 */
class AcceptorGroupingRuleTest {
    @Test
    void pickedGroupingIsTheCurrentOne() {
        ContextDescriptor cd = new ContextDescriptor();
        cd.bind(UserProperties.KEY);
        UserProperties.set(cd, UserProperty.POSITION_ACCEPTOR, AcceptorGroupingRule.INDUSTRY.name());

        assertSame(AcceptorGroupingRule.INDUSTRY, AcceptorGroupingRule.getCurrent(cd));
    }
}
