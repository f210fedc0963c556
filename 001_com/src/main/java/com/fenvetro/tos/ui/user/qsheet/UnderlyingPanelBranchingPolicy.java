/*
 * Supplies the child context descriptor each nested panel of UnderlyingPanel is built on; the
 * panel calls it once with "underlying" and once with "futures".
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.oeditor.MenuSwitchingActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;

import org.jetbrains.annotations.NotNull;

/** Creates the branched context descriptors used by the nested panels of the underlying panel */
@FunctionalInterface
public interface UnderlyingPanelBranchingPolicy {
    /**
     * Makes a new descriptor on the parent and ignores the branch name.
     */
    UnderlyingPanelBranchingPolicy DEFAULT = (parentCd, branchName) -> new ContextDescriptor(parentCd);
    /**
     * Also saves the branch name as the order-origin branch of the new descriptor and replaces its
     * ASK and BID actions with menu-switching items pairing ASK with BUY and BID with SELL.
     */
    UnderlyingPanelBranchingPolicy OVERRIDE_ORDER_ACTIONS = (parentCd, branchName) -> {
        ContextDescriptor branchedCd = new ContextDescriptor(parentCd);
        OrderOriginPathManager.saveOriginBranch(branchedCd, branchName);
        ActionRegistry.overrideAction(branchedCd, SymbolActionItem.ASK,
            new MenuSwitchingActionItem(SymbolOrderActionItem.ASK, SymbolOrderActionItem.BUY));
        ActionRegistry.overrideAction(branchedCd, SymbolActionItem.BID,
            new MenuSwitchingActionItem(SymbolOrderActionItem.BID, SymbolOrderActionItem.SELL));
        return branchedCd;
    };

    @NotNull
    ContextDescriptor branchContextDescriptor(@NotNull ContextDescriptor parentCd, @NotNull String branchName);
}
