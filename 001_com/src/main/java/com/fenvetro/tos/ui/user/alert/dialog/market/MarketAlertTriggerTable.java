/*
 * Shows the alert's trigger condition as a one-row editor table with operator, threshold, price
 * mode, offset and exchange columns. It runs on an AlertConditionTableModel that shares the alert
 * model's entity agent, with transparent colours and a size scheme tied to button height. Whenever
 * MarketAlertModel.CONTEXT_KEY changes, the table shows only if the context holds an order node
 * and the alert model has a spread selected.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.alert.dialog.common.TornAlertEditorTable;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class MarketAlertTriggerTable extends TornAlertEditorTable {

    /**
     * Row height is taken from the look-and-feel's button height, keeping the base table's tight
     * setting, and the column margin is fixed at 1.5.
     */
    public static final ResourceGetter<TableSizeScheme> TABLE_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> {
                TableSizeScheme base = laf.getControlsSizeScheme().getTableSizeScheme();
                ButtonSizeScheme buttonSizeScheme = laf.getControlsSizeScheme().getButtonSizeScheme();

                return new TableSizeSchemeImpl(buttonSizeScheme.getButtonHeight(), base.isTightSizeScheme()) {
                    @Override
                    public float getColumnMargin() {
                        return 1.5f;
                    }
                };
            });

    /**
     * List order is display order; these are the condition columns, not the spread leg columns.
     */
    private static final List<EntityColumn<OrderData>> OPTION_COLUMNS = Arrays.asList(
            AlertConditionFakeTableColumn.OPERATOR_COLUMN3D,
            AlertConditionFakeTableColumn.THRESHOLD_COLUMN3D,
            AlertConditionFakeTableColumn.PRICE_MODE_COLUMN3D,
            AlertConditionFakeTableColumn.OFFSET_VALUE_COLUMN3D,
            AlertConditionFakeTableColumn.EXCHANGE_COLUMN3D);

    /**
     * The same code list the spread combo uses, so both tables allow edits to the same column
     * codes, including legs this table does not show.
     */
    @NonNls
    private static final String EDITABLE_COLUMNS =
            OrderColumnCode.SPREAD + ",I.EXPIRATION,I.STRIKE,I.TYPE," +
            OrderColumnCode.OPERATOR + "," + OrderColumnCode.THRESHOLD + "," + OrderColumnCode.PRICE_MODE + "," +
            OrderColumnCode.OFFSET_VALUE + "," + OrderColumnCode.EXCHANGE;

    private final MarketAlertModel alertModel;

    public MarketAlertTriggerTable(ContextDescriptor cd, MarketAlertModel alertModel) {
        // The model is built by a static helper, because it must exist before super is called,
        // while the alertModel field is still unset.
        super(cd, createEditorModel(cd, alertModel, EntityColumnUtils.createColumnList(OPTION_COLUMNS)), 1, 1, null);
        setColorSchemeGetter(SeahorseTableDefaults.TRANSPARENT_TABLE_COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(TABLE_SIZE_SCHEME_GETTER);
        // Assigned before the listener below, because updateEntities reads alertModel.
        this.alertModel = alertModel;
        cd.addAndFireListener(MarketAlertModel.CONTEXT_KEY, key -> updateEntities());
    }

    /**
     * Wraps the column list in an AlertConditionTableModel bound to the alert model's entity
     * agent. Editing is limited to EDITABLE_COLUMNS, and no sorting model is set.
     */
    private static OrderEditorModel createEditorModel(ContextDescriptor cd, MarketAlertModel alertModel, TosColumnList optionsColumnList) {
        OrderEditorModel model = new AlertConditionTableModel(cd, alertModel.getEntityAgent(), optionsColumnList, alertModel);
        model.setEditingStrategy(new TosDefaultEditingStrategy<OrderData>(EDITABLE_COLUMNS));
        model.setSortingModel(null);
        return model;
    }

    private void updateEntities() {
        OrderDataNode node = MarketAlertModel.CONTEXT_KEY.getValue(cd);
        // With a null node, or with a node but no spread selected, the table is hidden; it shows
        // only when both hold.
        setVisible(node != null && alertModel.isSpreadSelected());
    }
}
