/*
 * Defines four position-table columns that show profit and loss figures of a PLEntity: open,
 * percent, day and year. Each column instance is bound to one Code constant, which supplies its
 * header, GUI name and column name, and getValueAt, getComparableAt, export and getActionKey each
 * switch on that code. Display text and exported text are built the same way, while sorting values
 * are set into the passed ComparableValue rather than formatted. The four instances are created
 * once and shared through getColumns.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class PLEntityColumn extends TosAbstractEntityColumn<PLEntity> {

    @NonNls
    public static final String PL_OPEN_COLUMN_NAME = "PL_OPEN";

    @NonNls
    public static final String PL_PERCENT_COLUMN_NAME = "PL_PERCENT";

    @NonNls
    public static final String PL_DAY_COLUMN_NAME = "PL_DAY";

    @NonNls
    public static final String PL_YEAR_COLUMN_NAME = "PL_YEAR";

    /**
     * Each constant carries the header text, the GUI name and the column name given to the base
     * class; with the default strings the header and GUI name differ only for PL_PERCENT and
     * PL_YEAR, for example header P/L % against GUI name P/L Percent.
     */
    public enum Code {
        PL_OPEN(Constants.P_L_OPEN_GUI_NAME, Constants.P_L_OPEN_GUI_NAME, PL_OPEN_COLUMN_NAME),
        PL_PERCENT(Constants.P_L_GUI_NAME, Constants.P_L_PERCENT_GUI_NAME, PL_PERCENT_COLUMN_NAME),
        PL_DAY(Constants.P_L_DAY_GUI_NAME, Constants.P_L_DAY_GUI_NAME, PL_DAY_COLUMN_NAME),
        PL_YEAR(Constants.P_L_YTD_GUI_NAME, Constants.P_L_YEAR_GUI_NAME, PL_YEAR_COLUMN_NAME);

        public String header;
        public String guiName;
        public String name;

        Code(String header, String guiName, String name) {
            this.header = header;
            this.guiName = guiName;
            this.name = name;
        }

        /**
         * The localized strings live in a nested holder because an enum constant's arguments may
         * not read a non-constant static field of the enum itself; the holder class is initialized
         * on first access, before the constants are built.
         */
        private static class Constants {

            private static final String P_L_OPEN_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PLEntityColumn.PLOpenGuiName", "P/L Open");

            private static final String P_L_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PLEntityColumn.PLGuiName", "P/L %");

            private static final String P_L_PERCENT_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PLEntityColumn.PLPercentGuiName", "P/L Percent");

            private static final String P_L_DAY_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PLEntityColumn.PLDayGuiName", "P/L Day");

            private static final String P_L_YTD_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PLEntityColumn.PLYtdGuiName", "P/L YTD");

            private static final String P_L_YEAR_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.PLEntityColumn.PLYearGuiName", "P/L Year");
        }
    }

    /**
     * Built once when the class loads, with every column comparable and right-aligned; the column
     * names are the same strings PLLayout lists, such as PL_OPEN and PL_DAY.
     */
    private static final Map<String, TosEntityColumn<PLEntity>> COLUMN_MAP = EntityColumnUtils.toMap(
        new PLEntityColumn(Code.PL_OPEN, true, SwingConstants.RIGHT),
        new PLEntityColumn(Code.PL_PERCENT, true, SwingConstants.RIGHT),
        new PLEntityColumn(Code.PL_DAY, true, SwingConstants.RIGHT),
        new PLEntityColumn(Code.PL_YEAR, true, SwingConstants.RIGHT)
    );

    public static Map<String, TosEntityColumn<PLEntity>> getColumns() {
        return COLUMN_MAP;
    }

    /**
     * Selects which P/L figure every method of this instance reads.
     */
    private final Code columnCode;

    protected PLEntityColumn(Code columnCode, boolean isComparable, int alignment) {
        super(columnCode.header, columnCode.guiName, columnCode.name, ColumnCategory.BASIC,
            true, alignment, isComparable, null);
        this.columnCode = columnCode;
    }

    /**
     * Returns the cell text. Open and percent read the P/L display method from the context, so one
     * entity can show different figures in different contexts; day shows a dash for forex
     * entities, and year shows a dash while the context's analysis model is in stress mode. Every
     * Code constant has a case, so the exception is reached only if a constant is added without
     * one.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, PLEntity entity, int rowIndex) {
        switch (columnCode) {
            case PL_OPEN: {
                PlDisplayMethod method = PlDisplayMethodHolder.getMethod(cd);
                return ExtCommonFormatters.convertAndFormatMoney(entity.getPLOpen(method), cd, entity);
            }
            case PL_PERCENT:
                return CommonFormatters.formatPercentChange(entity.getPLPercent(PlDisplayMethodHolder.getMethod(cd)));
            case PL_DAY:
                return ForexPositionEntity.isForex(entity) ? "-" :
                        ExtCommonFormatters.convertAndFormatMoney(entity.getPLDay(), cd, entity);
            case PL_YEAR: {
                boolean isStressMode = AnalysisModel.KEY.getValue(cd).isStressMode();

                return isStressMode ? "-" :
                        ExtCommonFormatters.convertAndFormatMoney(entity.getPLYear(), cd, entity);
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Fills the passed ComparableValue with the raw figure, run through
     * ConversionRateUtil.convertToDisplayCurrency for the money columns, so sorting works on
     * numbers instead of formatted text.
     */
    @Override
    public ComparableValue getComparableAt(PLEntity entity, ComparableValue comparableValue) {
        switch (columnCode) {
            case PL_OPEN: {
                // No ContextDescriptor is passed to this method, so the display method is read
                // from the context held by the ComparableValue.
                PlDisplayMethod method = PlDisplayMethodHolder.getMethod(comparableValue.getContextDescriptor());

                return comparableValue.set(
                        ConversionRateUtil.convertToDisplayCurrency(entity.getPLOpen(method), comparableValue, entity)
                );
            }
            case PL_PERCENT:
                return comparableValue.set(entity.getPLPercent(
                    PlDisplayMethodHolder.getMethod(comparableValue.getContextDescriptor()))
                );
            case PL_DAY:
                return ForexPositionEntity.isForex(entity) ? null :
                        comparableValue.set(ConversionRateUtil.convertToDisplayCurrency(entity.getPLDay(), comparableValue, entity));
            case PL_YEAR:
                return comparableValue.set(ConversionRateUtil.convertToDisplayCurrency(entity.getPLYear(), comparableValue, entity));
            default:
                return comparableValue.setNA();
        }
    }

    /**
     * Writes one text cell in the normal style with the same strings getValueAt shows, including
     * the dashes for forex day values and stress-mode year values.
     */
    @Override
    public void export(ContextDescriptor cd, PLEntity entity, int rowIndex, Exporter exporter) {
        switch (columnCode) {
            case PL_OPEN:
                // This case has no braces, so method is scoped to the whole switch block; the
                // later cases do not use it.
                PlDisplayMethod method = PlDisplayMethodHolder.getMethod(cd);

                exporter.addTextCell(CellStyle.NORMAL,
                        ExtCommonFormatters.convertAndFormatMoney(entity.getPLOpen(method), cd, entity));

                break;
            case PL_PERCENT:
                exporter.addTextCell(CellStyle.NORMAL,
                        CommonFormatters.formatPercentChange(entity.getPLPercent(PlDisplayMethodHolder.getMethod(cd)))
                );

                break;
            case PL_DAY:
                exporter.addTextCell(CellStyle.NORMAL,
                        ForexPositionEntity.isForex(entity) ? "-" :
                                ExtCommonFormatters.convertAndFormatMoney(entity.getPLDay(), cd, entity));

                break;
            case PL_YEAR: {
                boolean isStressMode = AnalysisModel.KEY.getValue(cd).isStressMode();

                exporter.addTextCell(CellStyle.NORMAL, isStressMode ? "-" :
                        ExtCommonFormatters.convertAndFormatMoney(entity.getPLYear(), cd, entity));

                break;
            }
        }
    }

    /**
     * Only the open and percent columns offer an action, viewing trades; the selection, splitter
     * index and offset are not consulted, and the other columns return null.
     */
    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<PLEntity> selected) {
        switch (columnCode) {
            case PL_OPEN:
            case PL_PERCENT:
                return PositionActionItem.VIEW_TRADES;
            default:
                return null;
        }
    }
}
