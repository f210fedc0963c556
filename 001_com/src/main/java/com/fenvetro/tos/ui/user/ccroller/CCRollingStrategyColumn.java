/*
 * Defines the table columns for rolling strategies and registers them by name in one static map
 * that callers get through getColumns. Each instance carries an integer column code, and every
 * override switches on that code to produce the display value, sort key, tooltip, action or export
 * cell. Two sets of columns are registered: a short set, and a set whose names end in "_L" with
 * longer headers. The long set reuses the short set's codes, so both show the same data. Position
 * and strike sort with the public comparators; the other sortable columns use the ComparableValue
 * built by getComparableAt.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyActionItem;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.helper.CCRollingStrategyHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class CCRollingStrategyColumn extends TosAbstractEntityColumn<CCRollingStrategy> {
    /**
     * The same icon serves as the cancel cell's value and as the renderer's icon, so the column
     * width set in setupTableColumn fits it.
     */
    private static final Icon CANCEL_ICON = TosIconFactory.getRemoveIcon();

    /**
     * Sorts by the sign of the quantity difference and falls back to the rolled instrument when
     * the difference is NaN or zero. For quantities 3 and 5 the difference is -2, so the result is
     * -1; for 4 and 4 the instruments decide.
     */
    public static final Comparator<CCRollingStrategy> POSITION_COMPARATOR = new Comparator<CCRollingStrategy>() {
        @Override
        public int compare(CCRollingStrategy o1, CCRollingStrategy o2) {
            double qty = o1.getQuantity() - o2.getQuantity();
            if (Double.isNaN(qty) || TosMath.isZero(qty)) {
                return o1.getRolledInstrument().compareTo(o2.getRolledInstrument());
            }
            return (int) Math.signum(qty);
        }
    };

    /**
     * Compares the strike price type first and, when the types are equal, the strike number, e.g.
     * numbers 2 and 5 give -3.
     */
    public static final Comparator<CCRollingStrategy> STRIKE_PRICE_COMPARATOR = new Comparator<CCRollingStrategy>() {
        @Override
        public int compare(CCRollingStrategy o1, CCRollingStrategy o2) {
            int type = o1.getRollingStrikePriceType().compareTo(o2.getRollingStrikePriceType());
            if (type != 0)
                return type;
            return o1.getRollingStrikeNumber() - o2.getRollingStrikeNumber();
        }
    };

    /**
     * Column codes used by every switch below; ArrowColumn is a separate class and never carries
     * one of these codes.
     */
    private static final int POSITION = 1;
    private static final int NEW_EXPIRATION = 2;
    private static final int STRIKE = 3;
    private static final int BEGIN = 4;
    private static final int ORDER_PRICE = 5;
    private static final int ACTIVE_TIME = 6;
    private static final int MOVE_TO_MKT_TIME = 7;
    private static final int STATUS = 8;
    private static final int CANCEL = 9;
    private static final int DESCRIPTION = 10;

    /**
     * Chooses this column's behaviour in all overrides; it is fixed at construction.
     */
    private final int columnCode;

    /**
     * Keyed by column name, so a second column with the same name would replace the first; all
     * names registered below are distinct.
     */
    private static final Map<String, TosEntityColumn<CCRollingStrategy>> COLUMNS = new HashMap<>();

    private static final String COVERED_CALL_POSITION =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.CoveredCallPosition", "Covered Call Position");
    private static final String NEW_EXP =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.NewExp", "New Exp");
    private static final String CALL_BY =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.CallBy", "Call By");
    private static final String BEGIN_DAYS =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.BeginDays", "Begin (Days)");
    private static final String ORDER_PRICE_LABEL =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.OrderPriceLabel", "Order Price");
    private static final String ACTIVE_TIME_LABEL =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.ActiveTimeLabel", "Active Time");
    private static final String MOVE_TO_MKT_TIME_LABEL =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.MoveToMktTimeLabel", "Move to MKT Time");
    private static final String STATUS_LABEL =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.StatusLabel", "Status");
    private static final String STRATEGY_DESCRIPTION =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.StrategyDescription", "Strategy Description");
    private static final String POSITION_TO_BE_ROLLED =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.PositionToBeRolled", "Position to be Rolled");
    private static final String EXPIRATION_TO_ROLL =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.ExpirationToRoll", "Expiration to Roll");
    private static final String STRIKE_TO_ROLL =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.StrikeToRoll", "Strike to Roll");
    private static final String START_STRATEGY =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.StartStrategy", "Start Strategy");
    private static final String STRATEGY_ORDER_BETWEEN =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.StrategyOrderBetween", "Enter Strategy Order Between");
    private static final String PRICE_ORDER_INCREMENT =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.PriceOrderIncrement", "Price Order Increment");
    private static final String MOVE_TO_MKT_LAST =
        LocalizerHook.getString_u("userbase.ccroller.CCRollingStrategyColumn.MoveToMktLast", "Move to MKT Order on Last Trading Day");

    static {
        // Static initializers run in textual order, so this block must stay below COLUMNS and the
        // header strings; moving it above them would use null values.
        addColumn(new ArrowColumn());
        addColumn(COVERED_CALL_POSITION, "POSITION", POSITION, POSITION_COMPARATOR, 2);
        addColumn(NEW_EXP,  "EXPIRATION_DATE", NEW_EXPIRATION, true, 2);
        addColumn(CALL_BY,  "STRIKE_PRICE", STRIKE, STRIKE_PRICE_COMPARATOR, 2);
        addColumn(BEGIN_DAYS,  "BEGIN", BEGIN, true, 0);
        addColumn(ORDER_PRICE_LABEL, "ORDER_PRICE", ORDER_PRICE, true, 2);
        addColumn(ACTIVE_TIME_LABEL,  "ACTIVE_TIME", ACTIVE_TIME, true, 2);
        addColumn(MOVE_TO_MKT_TIME_LABEL,  "MOVE_TO_MKT_TIME", MOVE_TO_MKT_TIME, true, 2);
        addColumn(STATUS_LABEL,  "STATUS", STATUS, true, 2);
        addColumn("",  "CANCEL", CANCEL, false, 0);
        addColumn(STRATEGY_DESCRIPTION,  "DESCRIPTION_L", DESCRIPTION, true, 2);

        // Long-header variants reuse the short columns' codes. For example, ORDER_PRICE_L shows
        // the order price under the price increment header, and ACTIVE_TIME_L shows active time
        // under the order window header.
        addColumn(POSITION_TO_BE_ROLLED, "POSITION_L", POSITION, POSITION_COMPARATOR, 2);
        addColumn(EXPIRATION_TO_ROLL, "EXPIRATION_DATE_L", NEW_EXPIRATION, true, 2);
        addColumn(STRIKE_TO_ROLL,  "STRIKE_PRICE_L", STRIKE, STRIKE_PRICE_COMPARATOR, 2);
        addColumn(START_STRATEGY, "BEGIN_L", BEGIN, true, 0);
        addColumn(STRATEGY_ORDER_BETWEEN,  "ACTIVE_TIME_L", ACTIVE_TIME, true, 2);
        addColumn(PRICE_ORDER_INCREMENT,  "ORDER_PRICE_L", ORDER_PRICE, true, 2);
        addColumn(MOVE_TO_MKT_LAST,  "MOVE_TO_MKT_TIME_L", MOVE_TO_MKT_TIME, true, 2);
    }

    /**
     * Comparable columns without a comparator pass null for it and sort through getComparableAt.
     */
    private static void addColumn(String header, String name, int columnCode, boolean isComparable, int alignment) {
        addColumn(new CCRollingStrategyColumn(header, name, columnCode, isComparable, null, alignment));
    }

    private static void addColumn(TosEntityColumn<CCRollingStrategy> column) {
        COLUMNS.put(column.getName(), column);
    }

    /**
     * Comparator columns pass false for isComparable, leaving sorting to the supplied comparator.
     */
    private static void addColumn(String header, String name, int columnCode, Comparator<CCRollingStrategy> cmp, int alignment) {
        addColumn(new CCRollingStrategyColumn(header, name, columnCode, false, cmp, alignment));
    }

    /**
     * Returns the shared static map itself, so every caller sees the same column instances.
     */
    public static Map<String, TosEntityColumn<CCRollingStrategy>> getColumns() {
        return COLUMNS;
    }

    /**
     * Private so that the only instances are the ones the static block registers. The alignment
     * value is handed to the superclass unchanged.
     */
    private CCRollingStrategyColumn(String header, String name, int columnCode, boolean isComparable, Comparator<CCRollingStrategy> cmp, int alignment) {
        super(header, name, ColumnCategory.BASIC, true, alignment, isComparable, cmp);
        this.columnCode = columnCode;
    }

    /**
     * Only the cancel column gets the icon renderer, and its width is fixed to that renderer's
     * preferred width.
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<CCRollingStrategy> table) {
        super.setupTableColumn(column, table);
        if (columnCode == CANCEL) {
            NodeTableCellRenderer tcr = UIName.set(new NodeTableCellRenderer(CANCEL_ICON), "CCRollingStrategyColumn.1");
            int width = tcr.getPreferredSize().width;
            ColumnHelper.fixColumnWidth(column, width);
            column.setCellRenderer(tcr);
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<CCRollingStrategy> selected) {
        // Only the first selected strategy is checked; a null or empty selection, or a strategy
        // that cannot be cancelled, yields no action.
        if (columnCode == CANCEL) {
            CCRollingStrategy strategy = selected != null && !selected.isEmpty() ? selected.get(0) : null;
            return (strategy != null && strategy.canBeCancelled()) ? RollingStrategyActionItem.ROLLING_STRATEGY_CANCEL : null;
        }
        return super.getActionKey(cd, splitterIndex, offset, selected);
    }

    /**
     * Formatted values come from CCRollingStrategyHelper; begin days is the raw day count and
     * cancel is the icon or null. Every code registered here has a case, so the exception fires
     * only for codes outside 1 to 10.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, CCRollingStrategy strategy, int offset) {
        switch (columnCode) {
            case POSITION:
                return CCRollingStrategyHelper.getPosition(strategy);
            case NEW_EXPIRATION:
                return CCRollingStrategyHelper.getNewExpiration(strategy);
            case STRIKE:
                return CCRollingStrategyHelper.getGuiStrike(strategy);
            case BEGIN:
                return strategy.getTimeframeToRollDays();
            case ORDER_PRICE:
                return CCRollingStrategyHelper.getGUIOrderPrice(strategy);
            case ACTIVE_TIME:
                return CCRollingStrategyHelper.getActiveTime(strategy);
            case MOVE_TO_MKT_TIME:
                return CCRollingStrategyHelper.getMoveToMarketTimeDate(strategy);
            case STATUS:
                return OrderEntityColumn.getStatusText(strategy.getLocalizedGUIStatus(), strategy.getGUIComments());
            case CANCEL:
                return strategy.canBeCancelled() ? CANCEL_ICON : null;
            case DESCRIPTION:
                return strategy.getLocalizedGUIDescription(false);
            default:
                throw new IllegalArgumentException("Invalid column code:" + columnCode);
        }
    }

    @Override
    public ComparableValue getComparableAt(CCRollingStrategy strategy, ComparableValue value) {
        // A null row sorts as not available instead of failing on the getters below.
        if (strategy == null) {
            return value.setNA();
        }

        switch (columnCode) {
            case NEW_EXPIRATION:
                // Sorts new expiration by the series expiration that
                // OptionSeriesExpirationProvider derives from the rolled instrument, the number of
                // roll steps and the weekly flag, not by the displayed text.
                return value.set(OptionSeriesExpirationProvider.getOptionSeriesExpiration(strategy.getRolledInstrument(),
                    strategy.getRollToExpirationSteps(), strategy.isWeeklyRolledStrategy()));
            case BEGIN:
                return value.set(strategy.getTimeframeToRollDays());
            case ORDER_PRICE:
                return value.set(strategy.getOrderPricePercentage());
            case ACTIVE_TIME:
                return value.set(strategy.getActiveTimeStartMillisOffset());
            case MOVE_TO_MKT_TIME:
                return value.set(strategy.getMoveToMarketTime());
            case STATUS:
                return value.set(strategy.getLocalizedGUIStatus());
            // Position and strike sort through comparators and return NA here; cancel and
            // description also fall into this case.
            default:
                return value.setNA();
        }
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, CCRollingStrategy strategy, int offset) {
        // The cancel cell's tooltip names the cancel action, but only when the strategy can be
        // cancelled; other cells use the superclass text.
        if (columnCode == CANCEL && strategy.canBeCancelled()) {
            return RollingStrategyActionItem.ROLLING_STRATEGY_CANCEL.getName();
        } else {
            return super.getToolTipText(cd, strategy, offset);
        }
    }

    /**
     * The cancel column holds only an icon, so it is left out of exports.
     */
    @Override
    public boolean isExportable() {
        return columnCode != CANCEL;
    }

    /**
     * Mirrors getValueAt with the same helper text, except begin days, which is written as a plain
     * integer number cell. Status is exported without the comments that the table cell includes.
     */
    @Override
    public void export(ContextDescriptor cd, CCRollingStrategy strategy, int offset, Exporter exporter) {
        switch (columnCode) {
            case POSITION:
                exporter.addTextCell(CellStyle.NORMAL, CCRollingStrategyHelper.getPosition(strategy));
                break;
            case NEW_EXPIRATION:
                exporter.addTextCell(CellStyle.NORMAL, CCRollingStrategyHelper.getNewExpiration(strategy));
                break;
            case STRIKE:
                exporter.addTextCell(CellStyle.NORMAL, CCRollingStrategyHelper.getGuiStrike(strategy));
                break;
            case BEGIN:
                exporter.addNumberCell(CellStyle.NORMAL, strategy.getTimeframeToRollDays(), DoubleFormat.INTEGER_PLAIN);
                break;
            case ORDER_PRICE:
                exporter.addTextCell(CellStyle.NORMAL, CCRollingStrategyHelper.getGUIOrderPrice(strategy));
                break;
            case ACTIVE_TIME:
                exporter.addTextCell(CellStyle.NORMAL, CCRollingStrategyHelper.getActiveTime(strategy));
                break;
            case MOVE_TO_MKT_TIME:
                exporter.addTextCell(CellStyle.NORMAL, CCRollingStrategyHelper.getMoveToMarketTimeDate(strategy));
                break;
            case STATUS:
                exporter.addTextCell(CellStyle.NORMAL, strategy.getLocalizedGUIStatus());
                break;
            case DESCRIPTION:
                exporter.addTextCell(CellStyle.NORMAL, strategy.getLocalizedGUIDescription(false));
                break;
            default:
                // Reached only for codes without a case, such as cancel, which isExportable
                // already excludes.
                exporter.addEmptyCell(CellStyle.NORMAL);
        }
    }
}
