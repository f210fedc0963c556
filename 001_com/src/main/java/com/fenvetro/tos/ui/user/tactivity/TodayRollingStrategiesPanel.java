/*
 * Lists the current account's covered-call rolling strategies whose status is anything other than
 * filled, as one collapsible section of the trade activity view. On each refresh, updateActivity
 * picks those strategies out of the account's order strategies and passes them to setEntities. The
 * title then reports the resulting count. The table and its columns come from the rolling
 * strategies panel and its column set.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ccroller.CCRollingStrategyColumn;
import com.fenvetro.tos.ui.user.ccroller.RollingStrategiesPanel;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Displays the account's covered call rolling strategies that are not filled yet.
 */
public class TodayRollingStrategiesPanel extends EntityActivityPanel<CCRollingStrategy> {
    private static final String ROLLING_STRATEGIES =
            LocalizerHook.getString_u("userbase.tactivity.TodayRollingStrategiesPanel.RollingStrategies",
                    "Rolling Strategies");
    @NonNls
    private static final String ROLLING_STRATEGIES_NODE = "ROLLING_STRATEGIES";

    /**
     * Singular and plural nouns are passed with the entity count, so the title reads correctly for
     * one strategy or several.
     */
    private static final String STRATEGY =
            LocalizerHook.getString_u("userbase.tactivity.TodayRollingStrategiesPanel.Strategy",
                    "strategy");
    private static final String STRATEGIES =
            LocalizerHook.getString_u("userbase.tactivity.TodayRollingStrategiesPanel.Strategies",
                    "strategies");

    /**
     * Comma-separated column ids, each followed by a preferred width, matched against the rolling
     * strategy columns in createColumnList.
     */
    @NonNls
    public static final String COLUMNS =
            "POSITION:150," +
            "EXPIRATION_DATE:70," +
            "STRIKE_PRICE:65," +
            "BEGIN:75," +
            "ORDER_PRICE:75," +
            "ACTIVE_TIME:110," +
            "MOVE_TO_MKT_TIME:110," +
            "STATUS:80," +
            "CANCEL:12," +
            "<arrow>::F";

    public TodayRollingStrategiesPanel(ContextDescriptor cd, int prefferedWidth) {
        super(cd, prefferedWidth);
        setLayout(new BorderLayout());
        // The header is added on its own because the table sits directly in the panel; a scroll
        // pane would otherwise show the header.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    @Override
    public String getPanelName() {
        return ROLLING_STRATEGIES;
    }

    @Override
    public String getPreferenceNodeName() {
        return ROLLING_STRATEGIES_NODE;
    }

    @Override
    public String getTitleText(Account account) {
        // Counts whatever the last setEntities call left in the list, so it is current only after
        // updateActivity has run.
        return createTitleText(ROLLING_STRATEGIES, STRATEGY, STRATEGIES, getEntityList().size());
    }

    @Override
    protected TosColumnList createColumnList(ContextDescriptor cd) {
        return TosColumnListFactory.createColumnList(CCRollingStrategyColumn.getColumns(), COLUMNS);
    }

    @Override
    protected ArrayEntityList<CCRollingStrategy> createEntityList() {
        return new ArrayEntityList<>();
    }

    @Override
    protected TosNodeTable<CCRollingStrategy> createTable(ContextDescriptor cd, EntityList<CCRollingStrategy> entityList, TosColumnList columnList) {
        return RollingStrategiesPanel.createTable(cd, entityList, columnList);
    }

    @Override
    protected void updateActivity(ContextDescriptor cd, Account account) {
        List<CCRollingStrategy> strategies = new ArrayList<>();
        Collection<OrderStrategy> orderStrategies = OrderAgent.getAllOrderStrategies(cd, account);
        for (OrderStrategy strategy : orderStrategies) {
            // Other strategy types and filled rolling strategies are left out; a rolling strategy
            // with any other status stays in the list.
            if (strategy instanceof CCRollingStrategy && strategy.getStatus() != OrderStatus.FILLED) {
                strategies.add((CCRollingStrategy) strategy);
            }
        }
        setEntities(strategies);
    }

}
