/*
 * Supplies the header icons for one grouping drop-down: order side, alert, CCR strategy and
 * autotrade. Each icon is computed on demand from the context descriptor and the drop-down's
 * current position, and nothing is cached, so every call reflects the position at that moment.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.util.AlertsIcon;
import com.fenvetro.tos.ui.user.util.CCRStrategyIcon;

import javax.swing.Icon;

public class GroupingPositionStatementIconsProvider {

    private final ContextDescriptor cd;
    private final GroupingPositionStatementDropDown dropDownPanel;

    public GroupingPositionStatementIconsProvider(ContextDescriptor cd, GroupingPositionStatementDropDown dropDownPanel) {
        this.cd = cd;
        this.dropDownPanel = dropDownPanel;
    }

    public Icon getSideIcon() {
        // The lookup can return null when no trading icons central is available for this context,
        // and then no side icon is shown.
        TradingIconsCentral central = TradingIconsCentral.lookup(cd);
        return central == null ? null : central.getOrderSideIcon(dropDownPanel.getPosition());
    }

    public Icon getAlertIcon() {
        return AlertsIcon.getAlertIcon(cd, dropDownPanel.getPosition());
    }

    public Icon getCCRStrategyIcon() {
        return CCRStrategyIcon.getCCRStrategyIcon(cd, dropDownPanel.getPosition());
    }

    public Icon getAutoTradeIcon() {
        TradingIconsCentral central = TradingIconsCentral.lookup(cd);
        return central == null ? null : TradingIconsCentral.lookup(cd).getAutotradeIcon(dropDownPanel.getPosition());
    }

    /**
     * True when at least one of the four getters yields an icon; the || chain stops at the first
     * non-null icon and skips the remaining lookups.
     */
    public boolean isAnyIconsShouldBeShown() {
        return getSideIcon() != null ||
            getAlertIcon() != null ||
            getCCRStrategyIcon() != null ||
            getAutoTradeIcon() != null;
    }

}
