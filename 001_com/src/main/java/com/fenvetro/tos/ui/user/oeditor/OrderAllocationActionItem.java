/*
 * Declares three ActionKey constants in the ACCOUNT action group, one for each allocation method,
 * on an action item whose constructor only passes its name upward.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

public class OrderAllocationActionItem extends AbstractActionItem {

    public final static ActionKey ALLOCATE_ON_BUYING_POWER = new ActionKey(
        "ALLOCATE_ON_BUYING_POWER", ActionGroup.ACCOUNT, 101);

    public final static ActionKey ALLOCATE_ON_NET_LIQUIDITY = new ActionKey(
        "ALLOCATE_ON_NET_LIQUIDITY", ActionGroup.ACCOUNT, 102);

    public static final ActionKey ALLOCATE_EQUALLY = new ActionKey(
        "ALLOCATE_EQUALLY", ActionGroup.ACCOUNT, 103);

    protected OrderAllocationActionItem(String name) {
        super(name);
    }
}
