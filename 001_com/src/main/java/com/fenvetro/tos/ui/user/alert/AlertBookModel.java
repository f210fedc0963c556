/*
 * Table model for the alert book. It gets alerts from an AlertAgent it creates, turns them into
 * OrderDataNode rows, and hands those rows to an EditorEntityAgent whose entity list backs the
 * table. updateTableData rebuilds the rows whenever the agent reports a change, the privacy mode
 * changes, or a new filter is set. create builds the column list and an alert-specific agent, and
 * a private sorting model keeps the table from sorting by the actions column.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.alert.dialog.event.UserDataProvider;
import com.fenvetro.tos.ui.user.alert.dialog.event.options.EventAlertUserOptionsPanel;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertListener;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tables.ArrowSortingModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.ProfitLossAlertInverter;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class AlertBookModel extends TosNodeTableModel<OrderDataNode> implements AlertListener {
    private static final long serialVersionUID = 8516565279162117704L;

    /**
     * Both indexes match positions in the createColumnList order: THRESHOLD is fifth (index 4),
     * and ACTIONS is tenth (index 9) without the USER column or eleventh (index 10) with it.
     */
    private static final int THRESHOLD_COLUMN_INDEX = 4;
    private static final int ACTION_COLUMN_INDEX = 9;

    public static final AlertBookFilter ALL_ALERTS = new AlertBookFilter() {
        @Override
        protected boolean checkAlert(AlertData alert) {
            return true;
        }
    };
    public static final AlertBookFilter WORKING_ALERTS = new AlertBookFilter() {
        @Override
        protected boolean checkAlert(AlertData alert) {
            return alert.isActive();
        }
    };

    private final AlertAgent alertAgent;
    private final ContextDescriptor cd;
    protected EditorEntityAgent entityAgent;

    /**
     * updateTableData reads this on every rebuild. It starts as ALL_ALERTS, which is already set
     * before the constructor's first rebuild runs.
     */
    private AlertBookFilter filter = ALL_ALERTS;

    public AlertBookModel(ContextDescriptor cd, EditorEntityAgent entityAgent, TosColumnList columnList) {
        super(cd, entityAgent.getEntityList() , columnList);
        this.cd = cd;
        this.entityAgent = entityAgent;

        // cd and entityAgent are assigned above, and the agent exists before the first
        // updateTableData call, which uses all three; calling it any earlier would hit null
        // fields.
        alertAgent = new AlertAgent(cd);
        alertAgent.setListener(this);

        updateTableData();
        setSortingModel(new AlertSortingModel());
        // Starts with the TIME column sorted descending, so the latest times come first; the
        // column is looked up by the key "TIME".
        getSortingModel().setSorting(AlertEntityColumn.getColumns().get("TIME"),
                SortingMode.DESC);

        // A change of privacy mode triggers the same full rebuild as an alert change.
        cd.addListener(PrivacyModeProperty.KEY, key -> updateTableData());
    }

    @Override
    public void alertsChanged(Collection<AlertData> alerts) {
        updateTableData();
    }

    public boolean isCanCancelAlertAtRow(int row) {
        return alertAgent.isCanCancelAlert(getEntity(row).getTicketId());
    }

    public void cancelAlert(AlertData alert) {
        alertAgent.cancelAlert(alert);
    }

    private void updateTableData() {
        // Computed once per rebuild and captured by the first filter. When portfolio alerts are
        // not allowed, alerts whose isPortfolio is true are dropped before the user filter runs.
        boolean isPortfolioAllowed = PortfolioAlertActionItem.portfolioAlertsAllowed(cd);
        List<OrderDataNode> entities = alertAgent.getAlerts().stream()
            .filter((alert) -> isPortfolioAllowed || !alert.isPortfolio())
            .filter((alert) -> filter.accept(alert))
            .map((alert) -> OrderDataNode.valueOf(ProfitLossAlertInverter.invertPLAlert(alert)))
            .collect(Collectors.toList());
        entityAgent.setEntities(entities);
    }

    public void setFilter(AlertBookFilter filter) {
        this.filter = filter;
        updateTableData();
    }

    public static AlertBookModel create(ContextDescriptor cd) {
        TosColumnList columnList = TosColumnListFactory.createColumnList(
            AlertEntityColumn.getColumns(), createColumnList(cd));

        // This agent stores the value from getValue as the node's alert current value. It also
        // keeps nodes whose alert status is final out of subscription, in addition to the base
        // checks.
        EditorEntityAgent editorEntityAgent = new EditorEntityAgent(cd) {
            @Override
            protected void setOrderPrice(OrderDataNode o) {
                double price = getValue(o);
                o.setAlertCurrentValue(price);
            }

            @Override
            protected boolean isOrderValidForSubscription(OrderDataNode order) {
                return !order.getAlertStatus().isFinal() && super.isOrderValidForSubscription(order);
            }
        };

        return new AlertBookModel(cd, editorEntityAgent, columnList);
    }

    private static String createColumnList(ContextDescriptor cd) {
        // Builds a comma-separated list of column keys. getUserColumn yields either the USER key
        // followed by a comma or an empty string, so the separators stay correct with eleven
        // columns or with ten.
        return AlertEntityColumn.Column.TIME + "," +
            AlertEntityColumn.Column.ALERT_ID + "," +
            AlertEntityColumn.Column.SOURCE + "," +
            AlertEntityColumn.Column.DESCRIPTION + "," +
            AlertEntityColumn.Column.THRESHOLD + "," +
            AlertEntityColumn.Column.CUR_VALUE + "," +
            getUserColumn(cd) +
            AlertEntityColumn.Column.OPTIONS + "," +
            AlertEntityColumn.Column.STATUS + "," +
            AlertEntityColumn.Column.NOTES + "," +
            AlertEntityColumn.Column.ACTIONS;
    }

    private static String getUserColumn(ContextDescriptor cd) {
        UserDataProvider provider = EventAlertUserOptionsPanel.DATA_PROVIDER_KEY.getValue(cd);
        if (provider != null)
            return AlertEntityColumn.Column.USER + ",";
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        OrderDataNode node = getEntity(row);
        boolean isThresholdColumn = col == THRESHOLD_COLUMN_INDEX;
        boolean isFinal = node.getAlertStatus().isFinal();
        boolean isUnknownInstrument = node.order_uses_unknown_instrument;
        boolean isStudyAlert = node.getAlertField().isThinkScriptAlert();

        // The actions column index is 9 when DesktopUtils.isDesktop(cd) is true and 10 otherwise.
        boolean isActionColumn = col == (DesktopUtils.isDesktop(cd) ? ACTION_COLUMN_INDEX : ACTION_COLUMN_INDEX + 1);
        return (isThresholdColumn && !isFinal && !isUnknownInstrument && isStudyAlert) || isActionColumn;
    }

    /**
     * Sorting model that prevents sorting by column with actions
     */
    private static class AlertSortingModel extends ArrowSortingModel<OrderDataNode> {

        /**
         * A request to sort by ACTIONS_COLUMN is dropped without error, so the previous sort stays
         * in place; the three-argument overload below applies the same guard.
         */
        @Override
        public void setSorting(EntityColumn<? super OrderDataNode> column, @NotNull SortingMode sorting) {
            if (column != AlertEntityColumn.ACTIONS_COLUMN) {
                super.setSorting(column, sorting);
            }
        }

        @Override
        public void setSorting(EntityColumn<? super OrderDataNode> column, SortingMode sorting, String formulaAndAP) {
            if (column != AlertEntityColumn.ACTIONS_COLUMN) {
                super.setSorting(column, sorting, formulaAndAP);
            }
        }

    }
}
