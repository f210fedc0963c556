/*
 * Builds the acceptor chain for grouping by industry: one IndustryAcceptor for each child of the
 * context's GICS industry tree, in the tree's order. The fixed OTHER_WITHOUT_FOREX acceptor
 * follows them, and each getChain call builds a new list.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GICSAcceptorGroupingRule extends AcceptorGroupingRule {
    private static final long serialVersionUID = 3664586255523298931L;

    public static PropertyKey<Map<String, String>> configurations = new PropertyKey<>();

    protected GICSAcceptorGroupingRule(int code, String name) {
        super(code, name);
    }

    @Override
    public List<PositionAcceptor> getChain(ContextDescriptor cd) {
        List<PositionAcceptor> acceptors = GICSListAgent.getGICSUtil(cd)
                .getAllIndustry()
                .getChildren()
                .stream()
                .map(list -> new IndustryAcceptor(cd, list))
                .collect(Collectors.toList());
        // Added after every industry acceptor, so it is always the last entry of the chain.
        acceptors.add(IndustryAcceptor.OTHER_WITHOUT_FOREX);
        return acceptors;
    }
}
