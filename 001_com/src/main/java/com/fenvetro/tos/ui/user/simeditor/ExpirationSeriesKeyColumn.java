/*
 * Defines the seven columns of a per-series analysis parameters table, where each row is an
 * ExpirationSeriesKey. A static block registers one column per code in a shared map keyed by
 * column name, and getColumns exposes that map read-only. Each column renders a cell according to
 * its code: the series text, a fixed label, or a value read from the analysis parameters held for
 * the model's symbol and the row's series text. Cells get values only when the table model is an
 * AnalyzeTradeParametersTableModel.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class ExpirationSeriesKeyColumn extends TosAbstractEntityColumn<ExpirationSeriesKey> {

    /**
     * These column codes are also the order in which the static block registers the columns, and
     * getValueAt switches on them.
     */
    public static final int MONTH_COLUMN = 0;
    public static final int VOL_NAME_COLUMN = 1;
    public static final int VOL_VALUE_COLUMN = 2;
    public static final int VOL_LOCK_COLUMN = 3;
    public static final int PRICE_NAME_COLUMN = 4;
    public static final int PRICE_VALUE_COLUMN = 5;
    public static final int PRICE_LOCK_COLUMN = 6;

    /**
     * Keyed by column name, so a later column with the same name would replace an earlier one.
     */
    private static final Map<String, TosEntityColumn<?>> COLUMN_MAP = new HashMap<>();

    @NonNls
    private static final String MONTH_COLUMN_TXT = "MONTH_COLUMN";

    private static final String VOL_ADJ_TXT = LocalizerHook.getString_u("userbase.simeditor.ExpirationSeriesKeyColumn.VolAdj", "Vol Adj");

    @NonNls
    private static final String VOL_VALUE_COLUMN_TXT = "VOL_VALUE_COLUMN";

    @NonNls
    private static final String VOL_LOCK_COLUMN_TXT = "VOL_LOCK_COLUMN";

    @NonNls
    private static final String PRICE_VALUE_COLUMN_TXT = "PRICE_VALUE_COLUMN";

    @NonNls
    private static final String VOL_NAME_COLUMN_TXT = "VOL_NAME_COLUMN";

    @NonNls
    private static final String PRICE_NAME_COLUMN_TXT = "PRICE_NAME_COLUMN";

    @NonNls
    private static final String PRICE_LOCK_COLUMN_TXT = "PRICE_LOCK_COLUMN";

    private static final String EXERCISE_PRICE = LocalizerHook.getString_u("userbase.simeditor.ExpirationSeriesKeyColumn.ExercisePrice", "Exercise Price");

    private final int columnCode;


    static {
        // The arguments are header, GUI name, name, code, comparable and alignment. Only the
        // vol-name and exercise-price columns have localized headers; the others use their
        // internal names.
        addColumn(MONTH_COLUMN_TXT, MONTH_COLUMN_TXT, MONTH_COLUMN_TXT, MONTH_COLUMN, true, SwingConstants.RIGHT);
        addColumn(VOL_ADJ_TXT, VOL_ADJ_TXT, VOL_NAME_COLUMN_TXT, VOL_NAME_COLUMN, true, SwingConstants.LEFT);
        addColumn(VOL_VALUE_COLUMN_TXT, VOL_VALUE_COLUMN_TXT, VOL_VALUE_COLUMN_TXT, VOL_VALUE_COLUMN, true, SwingConstants.LEFT);
        addColumn(VOL_LOCK_COLUMN_TXT, VOL_LOCK_COLUMN_TXT, VOL_LOCK_COLUMN_TXT, VOL_LOCK_COLUMN, true, SwingConstants.CENTER);
        addColumn(EXERCISE_PRICE, EXERCISE_PRICE, PRICE_NAME_COLUMN_TXT, PRICE_NAME_COLUMN, true, SwingConstants.CENTER);
        addColumn(PRICE_VALUE_COLUMN_TXT, PRICE_VALUE_COLUMN_TXT, PRICE_VALUE_COLUMN_TXT, PRICE_VALUE_COLUMN, true, SwingConstants.RIGHT);
        addColumn(PRICE_LOCK_COLUMN_TXT, PRICE_LOCK_COLUMN_TXT, PRICE_LOCK_COLUMN_TXT, PRICE_LOCK_COLUMN, true, SwingConstants.RIGHT);
    }

    protected ExpirationSeriesKeyColumn(Object columnHeaderText, String guiName, String name, int columnCode,
                                        boolean isResizable, int alignment, boolean isComparable, Comparator<ExpirationSeriesKey> defaultComparator) {

        super(columnHeaderText, name, ColumnCategory.BASIC, isResizable, alignment, isComparable, defaultComparator);
        this.columnCode = columnCode;
    }

    private static void addColumn(String header, String guiName, String name, int columnCode, boolean isComparable, int alignment) {
        // Every column built here is not resizable and has no default comparator.
        addColumn(new ExpirationSeriesKeyColumn(header, guiName, name, columnCode, false, alignment, isComparable, null));
    }

    public static Map<String, TosEntityColumn<?>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    private static <T extends TosEntityColumn<?>> T addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, ExpirationSeriesKey entity, int offset) {
        // This form always returns null; cell values come from the overload that takes the table
        // model.
        return null;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, ExpirationSeriesKey entity, int offset, TosNodeTableModel<ExpirationSeriesKey> tableModel) {
        if (!(tableModel instanceof AnalyzeTradeParametersTableModel)) {
            return null;
        }
        AnalyzeTradeParametersTableModel model = (AnalyzeTradeParametersTableModel) tableModel;
        // The parameters are looked up before the switch, so every cell, including the month and
        // label columns, asks the analysis model for this symbol's and series' parameters.
        AnalysisParameters param = model.getAnalysisModel().getParameters(model.getSymbol(), entity.getSeriesText(), null);
        switch (columnCode) {
            case MONTH_COLUMN:
                return entity.getSeriesText();
            case VOL_NAME_COLUMN:
                return VOL_ADJ_TXT;
            case VOL_VALUE_COLUMN:
                // The vol adjustment is shown as a percent-change string from CommonFormatters.
                return CommonFormatters.formatPercentChange(param.getVolAdjustment());
            case VOL_LOCK_COLUMN:
                // Lock columns return a Boolean rather than text.
                return param.isVolAdjustmentFixed();
            case PRICE_NAME_COLUMN:
                return EXERCISE_PRICE;
            case PRICE_VALUE_COLUMN:
                // The exercise price is formatted by the analysis model itself rather than by a
                // shared formatter.
                return model.getAnalysisModel().formatPrice(param.getExercisePrice());
            case PRICE_LOCK_COLUMN:
                return param.isExercisePriceFixed();
            default:
                return null;
        }
    }
}
