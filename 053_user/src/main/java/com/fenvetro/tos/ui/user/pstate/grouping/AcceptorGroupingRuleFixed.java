/*
 * Grouping rule whose acceptor chain is fixed at construction and is the same for every context.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class AcceptorGroupingRuleFixed extends AcceptorGroupingRule {
    private static final long serialVersionUID = 7315945377423065429L;

    private final List<PositionAcceptor> chain;

    AcceptorGroupingRuleFixed(int code, String name, PositionAcceptor... chain) {
        super(code, name);
        // The arguments, in order, become a read-only chain, so callers of getChain cannot reorder
        // or extend it.
        this.chain = Collections.unmodifiableList(Arrays.asList(chain));
    }

    @Override
    public List<PositionAcceptor> getChain(ContextDescriptor cd) {
        return chain;
    }
}
