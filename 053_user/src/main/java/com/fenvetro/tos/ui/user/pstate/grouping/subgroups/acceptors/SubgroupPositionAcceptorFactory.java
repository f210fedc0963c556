/*
 * Single shared factory that picks the acceptor class for a subgroup. Composite subgroups get the
 * merged-alike acceptor, which looks up overrides by name, and all others get the individual
 * acceptor, which looks up by subgroup key.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.acceptors;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.SubgroupPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;

import org.jetbrains.annotations.NotNull;

public class SubgroupPositionAcceptorFactory {
    
    private static final SubgroupPositionAcceptorFactory INSTANCE = new SubgroupPositionAcceptorFactory();
    
    public static SubgroupPositionAcceptorFactory getInstance() {
        return INSTANCE;
    }
    
    private SubgroupPositionAcceptorFactory() {
    }
    
    public SubgroupPositionAcceptor createAcceptor(
        ContextDescriptor cd,
        @NotNull PositionsSubgroup subgroup,
        @NotNull PositionAcceptor delegate)
    {
        if (subgroup.isComposite()) {
            // The cast assumes every subgroup reporting isComposite() is a
            // CompositePositionsSubgroup. If one is not, this line throws ClassCastException.
            return new MergedAlikeSubgroupPositionAcceptor(cd, (CompositePositionsSubgroup) subgroup, delegate);
        } else {
            return new IndividualSubgroupPositionAcceptor(cd, subgroup, delegate);
        }
    }
    
}
