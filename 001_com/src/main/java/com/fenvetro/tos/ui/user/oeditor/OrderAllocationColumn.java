/*
 * Describes one column of the order allocation table, which has one row per account. Each column
 * knows how to render, edit and export its cells. A static block builds one instance per column
 * code and puts each under its name in a shared map. The map also holds an ArrowColumn. Each
 * instance keeps its code, and every overridden method switches on that code to choose its
 * behaviour. Quantity is the only editable column. The BP and net liquidity cells are formatted
 * through ExtCommonFormatters using the context and the entity. The position warning column shows
 * an icon and links to the trades view.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.ExportHelper;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.PositionSideIcon;
import com.fenvetro.tos.ui.user.util.StrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class OrderAllocationColumn extends TosAbstractEntityColumn<OrderAllocationEntity> {
    /**
     * Headers are resolved once, at class load, through the localizer with an English fallback.
     * They must stay above the static block, because static initializers run in text order and a
     * header read before its own line runs would still be null.
     */
    private static final String ACCOUNT = LocalizerHook.getString_u("userbase.oeditor.OrderAllocationColumn.Account",
            "Account");
    private static final String BP_EFFECT_HEADER = LocalizerHook.getString_u("userbase.oeditor.OrderAllocationColumn.BpEffectHeader",
            "BP Effect");
    private static final String DTBP_HEADER = LocalizerHook.getString_u("userbase.oeditor.OrderAllocationColumn.DtbpHeader",
            "DTBP");
    private static final String OPTION_BP_HEADER = LocalizerHook.getString_u("userbase.oeditor.OrderAllocationColumn.OptionBpHeader",
            "Option BP");
    private static final String STOCK_BP_HEADER = LocalizerHook.getString_u("userbase.oeditor.OrderAllocationColumn.StockBpHeader",
            "Stock BP");
    private static final String NET_LIQ_HEADER = LocalizerHook.getString_u("userbase.oeditor.OrderAllocationColumn.NetLiqHeader",
            "Net Liq");

    /**
     * These codes pick the branch in every switch below. Each OrderAllocationColumn instance holds
     * exactly one of them in columnCode.
     */
    private static final int ACCOUNT_CODE = 0;
    private static final int QUANTITY = 1;
    private static final int BP_EFFECT = 2;
    private static final int OPTION_BP = 3;
    private static final int STOCK_BP = 4;
    private static final int DTBP = 5;
    private static final int NET_LIQ = 6;
    private static final int POS_WARNING = 7;

    /**
     * The map is keyed by column name, so a second column added under an existing name replaces
     * the first. It must be declared above the static block that fills it, or that block would
     * fail on a null map.
     */
    private static final Map<String, TosEntityColumn<OrderAllocationEntity>> COLUMN_MAP = new HashMap<String, TosEntityColumn<OrderAllocationEntity>>();

    static {
        // The ArrowColumn is stored as it is and is not an OrderAllocationColumn, so none of the
        // switches in this class apply to it. POS_WARNING gets an empty header, so its column
        // shows only the icon.
        addColumn(new ArrowColumn());
        addColumn(ACCOUNT, "ACCOUNT", ACCOUNT_CODE, false, 2);
        addColumn(Labels.QTY, "QTY", QUANTITY, false, 4);
        addColumn(BP_EFFECT_HEADER, "BP_EFFECT", BP_EFFECT, false, 4);
        addColumn(OPTION_BP_HEADER, "OPTION_BP", OPTION_BP, false, 4);
        addColumn(STOCK_BP_HEADER, "STOCK_BP", STOCK_BP, false, 4);
        addColumn(DTBP_HEADER, "DTBP", DTBP, false, 4);
        addColumn(NET_LIQ_HEADER, "NET_LIQ", NET_LIQ, false, 4);
        addColumn("", "POS_WARNING", POS_WARNING, false, 4);
    }

    /**
     * Every column built here uses the BASIC category and passes true as the fourth super
     * argument. Only the header, name, code, comparability and alignment differ between columns.
     */
    private static void addColumn(String header, @NonNls String name, int column_code, boolean is_comparable,
                                  int alignment) {
        COLUMN_MAP.put(name, new OrderAllocationColumn(header, name, column_code, is_comparable, alignment));
    }

    /**
     * Returns the column it was given, so a caller could keep a typed reference. The static block
     * ignores the return value.
     */
    private static <T extends TosEntityColumn<OrderAllocationEntity>> T
    addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    /**
     * Callers get a read-only view of the shared map. They can look columns up but cannot add or
     * remove them.
     */
    public static Map<String, TosEntityColumn<OrderAllocationEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    private final int columnCode;

    private OrderAllocationColumn(String header, String name, int columnCode, boolean is_comparable,
                                  int alignment) {
        super(header, name, ColumnCategory.BASIC, true, alignment, is_comparable, null);
        this.columnCode = columnCode;
    }

    /**
     * The spinner used to edit quantity cells. Returning false from shouldSelectCell tells JTable
     * that the click which starts editing should not change the row selection.
     */
    private static class MagicUpDownControl extends UpDownTableCellSpinner {
        MagicUpDownControl(AbstractUpDownSpinnerModel model) {
            super(model, true);
        }

        public boolean shouldSelectCell(EventObject e) {
            return false;
        }
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<OrderAllocationEntity> table) {
        // Only QUANTITY and POS_WARNING get their own editor or renderer. Every other code falls
        // through and keeps the table's defaults.
        switch (columnCode) {
            case QUANTITY:
                // Editing uses a strict quantity model started at 1.0. Rendering uses a spinner on
                // a dummy model, so cells that are not being edited look the same as the editor.
                column.setCellEditor(new MagicUpDownControl(new StrictQuantityUpDownModel(1.0)));
                column.setCellRenderer((TableCellRenderer) UIName.set(
                    new UpDownTableCellSpinner<>((AbstractUpDownSpinnerModel) new DummyUpDownSpinnerModel(), true),
                    "OrderAllocationColumn.1"));
                break;
            case POS_WARNING:
                NodeTableCellRenderer cellRenderer = UIName.set(
                    new NodeTableCellRenderer(PositionSideIcon.BUY_ICON.createIcon()),
                    "OrderAllocationColumn.2");
                // The width is measured from a renderer holding the buy icon and then fixed on the
                // column, so the column is exactly wide enough for one side icon.
                int width = cellRenderer.getPreferredSize().width;
                ColumnHelper.fixColumnWidth(column, width);
                column.setCellRenderer(cellRenderer);
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, OrderAllocationEntity oae, int offset) {
        switch (columnCode) {
            case ACCOUNT_CODE:
                // In privacy mode the account's secure name is shown instead of its plain name.
                return PrivacyModeProperty.KEY.isPrivacy(cd) ?
                        oae.getAccountSummary().getSecureGUIName() :
                        oae.getAccountSummary().getGUIName();
            case QUANTITY:
                return FormattedValue.getDouble(oae.getQuantity(), DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP);
            case BP_EFFECT:
                return ExtCommonFormatters.convertAndFormatBP(oae.getBPEffect(), cd, oae);
            case OPTION_BP:
                return ExtCommonFormatters.convertAndFormatBP(oae.getResultingOptionBP(), cd, oae);
            case STOCK_BP:
                return ExtCommonFormatters.convertAndFormatBP(oae.getResultingStockBP(), cd, oae);
            case DTBP:
                // Only positive infinity becomes N/A. Negative infinity, NaN and finite values all
                // go to the formatter. For example, 2500.0 is converted and formatted for this
                // context and this entity.
                double dtbp = oae.getResultingDTBP();
                if (Double.isInfinite(dtbp) && dtbp > 0) {
                    return Numeric.N_A;
                }
                return ExtCommonFormatters.convertAndFormatBP(dtbp, cd, oae);
            case NET_LIQ:
                return ExtCommonFormatters.convertAndFormatBP(oae.getNetLiquidity(), cd, oae);
            case POS_WARNING:
                // The icon depends on the account and on the orders in the row. It is drawn by the
                // NodeTableCellRenderer installed in setupTableColumn.
                return TradingIconsCentral.lookup(cd).
                        getPositionsSideIcon(cd, oae.getAccountSummary(), oae.getOrders());
            // Columns built in the static block only use codes 0 to 7, so they never reach this
            // branch.
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditableAt(OrderAllocationEntity entity, int offset) {
        // Only quantity is editable, which matches the single branch handled in setValueAt.
        return columnCode == QUANTITY;
    }

    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        // The entity must be an OrderAllocationEntity, and for quantity the value must be a
        // Number. Anything else throws ClassCastException, and a null value throws
        // NullPointerException. For example, an editor that commits Integer 200 stores 200.0.
        // Other codes ignore the value.
        OrderAllocationEntity oae = (OrderAllocationEntity) entity;
        switch (columnCode) {
            case QUANTITY:
                oae.setQuantity(((Number) value).doubleValue());
                break;
        }
    }

    @Override
    public boolean isExportable() {
        // The icon column is left out of exports. If export is called for it anyway, it falls to
        // the default branch and writes an empty cell.
        return columnCode != POS_WARNING;
    }

    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<OrderAllocationEntity> selected) {
        // Clicking the warning icon maps to the VIEW_TRADES action. No other column has an action.
        return columnCode == POS_WARNING ? PositionActionItem.VIEW_TRADES : null;
    }

    @Override
    public void export(ContextDescriptor cd, OrderAllocationEntity oae, int offset, Exporter exporter) {
        // The BP columns export the same formatted text that getValueAt shows. The account cell
        // always uses getGUIName, and quantity is written through ExportHelper instead of
        // FormattedValue.
        switch (columnCode) {
            case ACCOUNT_CODE:
                exporter.addTextCell(CellStyle.NORMAL, oae.getAccountSummary().getGUIName());
                break;
            case QUANTITY:
                ExportHelper.exportQuantity(exporter, oae.getQuantity(), CellStyle.NORMAL, false);
                break;
            case BP_EFFECT:
                exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatBP(oae.getBPEffect(), cd, oae));
                break;
            case OPTION_BP:
                exporter.addTextCell(CellStyle.NORMAL,
                        ExtCommonFormatters.convertAndFormatBP(oae.getResultingOptionBP(), cd, oae));
                break;
            case STOCK_BP:
                exporter.addTextCell(CellStyle.NORMAL,
                        ExtCommonFormatters.convertAndFormatBP(oae.getResultingStockBP(), cd, oae));
                break;
            case DTBP:
                // The same N/A rule as getValueAt is applied here, so the exported DTBP matches
                // the DTBP shown on screen.
                double dtbp = oae.getResultingDTBP();
                exporter.addTextCell(CellStyle.NORMAL, Double.isInfinite(dtbp) && dtbp > 0 ?
                        Numeric.N_A : ExtCommonFormatters.convertAndFormatBP(dtbp, cd, oae));
                break;
            case NET_LIQ:
                exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatBP(oae.getNetLiquidity(), cd, oae));
                break;
            // POS_WARNING and any unknown code write an empty cell, so each exported row still has
            // one cell per column.
            default:
                exporter.addEmptyCell(CellStyle.NORMAL);
        }
    }
}
