/*
 * Narrows the position statement table to rows of balance entities, passing the context, action
 * group, node table model and sectioning flag unchanged to the superclass constructor.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;

public abstract class AbstractBalanceTable extends PositionStatementTable<BalanceEntity> {

    protected AbstractBalanceTable(final ContextDescriptor cd, ActionGroup actionGroup,
                                   NodeTableModel<BalanceEntity> nodeTableModel, boolean isSectioned)
    {
        super(cd, actionGroup, nodeTableModel, isSectioned);
    }
}
