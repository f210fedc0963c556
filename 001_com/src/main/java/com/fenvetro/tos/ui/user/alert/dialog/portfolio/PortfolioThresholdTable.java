/*
 * Builds the editing table for a portfolio alert's threshold, with operator, threshold, price mode
 * and offset columns over the alert model's entity agent. Its editor model is an
 * AlertValidatorTableModel with a PortfolioAlertEditingStrategy built from the data provider and
 * no sorting model. The second constructor takes both the agent and the provider from a
 * PortfolioAlertModel, so the table edits the same node the model converts into an alert.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.user.alert.dialog.common.TornAlertEditorTable;
import com.fenvetro.tos.ui.user.alert.dialog.market.AlertConditionFakeTableColumn;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertTriggerTable;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertValidatorTableModel;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;

import java.util.Arrays;
import java.util.List;

public class PortfolioThresholdTable extends TornAlertEditorTable {

    /**
     * Columns are listed in display order, taken from the market alert column set.
     */
    private static final List<EntityColumn<OrderData>> THRESHOLD_COLUMNS = Arrays.asList(
            AlertConditionFakeTableColumn.OPERATOR_COLUMN3D,
            AlertConditionFakeTableColumn.THRESHOLD_COLUMN3D,
            AlertConditionFakeTableColumn.PRICE_MODE_COLUMN3D,
            AlertConditionFakeTableColumn.OFFSET_VALUE_COLUMN3D);

    public PortfolioThresholdTable(ContextDescriptor cd, EditorEntityAgent entityAgent, PortfolioAlertFieldDataProvider dataProvider) {
        // The editor model is built by a static helper so it can be created inside the super call,
        // before any instance state exists.
        super(cd,
                createEditorModel(cd, entityAgent, dataProvider, EntityColumnUtils.createColumnList(THRESHOLD_COLUMNS)),
                1,
                1, null);
        // Uses a transparent color scheme and the size scheme of the market trigger table.
        setColorSchemeGetter(SeahorseTableDefaults.TRANSPARENT_TABLE_COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(MarketAlertTriggerTable.TABLE_SIZE_SCHEME_GETTER);
    }

    public PortfolioThresholdTable(ContextDescriptor cd, PortfolioAlertModel alertModel) {
        // Wires in the model's own agent and provider, so edits land on the node that
        // getConfiguredAlerts reads.
        this(cd, alertModel.getEntityAgent(), alertModel.getDataProvider());
    }

    /**
     * Creates the table model and attaches an editing strategy that reads the current field and
     * flag from the provider.
     */
    private static OrderEditorModel createEditorModel(ContextDescriptor cd, EditorEntityAgent entityAgent, PortfolioAlertFieldDataProvider dataProvider, TosColumnList triggerOptionsColumnList) {
        OrderEditorModel model = new AlertValidatorTableModel(cd, entityAgent, triggerOptionsColumnList);
        model.setEditingStrategy(new PortfolioAlertEditingStrategy(dataProvider));
        // No sorting model is set, so rows stay in entity order.
        model.setSortingModel(null);
        return model;
    }
}
