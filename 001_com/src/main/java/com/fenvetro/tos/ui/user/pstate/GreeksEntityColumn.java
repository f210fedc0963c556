/*
 * Defines the four table columns that show delta, gamma, theta and vega for rows exposing greeks,
 * each column built from one Code constant. getColumns lazily builds one shared map of the four
 * right-aligned columns with aggregation disabled. getValueAt and export both pass the chosen
 * greek through getFormattedGreeksValue, which shows a dash in stress-analysis mode or for forex
 * rows and otherwise formats with the user's decimal places. getComparableAt supplies sort keys,
 * returning null for forex rows.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.Map;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class GreeksEntityColumn extends TosAbstractEntityColumn<GreeksEntity> {

	/**
	 * Each constant supplies header, GUI name and column name; header and GUI name are the same
	 * localized string, while the name is the fixed uppercase id.
	 */
	public static enum Code {
		DELTA(DELTA_GUI_NAME, DELTA_GUI_NAME, DELTA_COLUMN_NAME),
			GAMMA(GAMMA_GUI_NAME, GAMMA_GUI_NAME, GAMMA_COLUMN_NAME),
			THETA(THETA_GUI_NAME, THETA_GUI_NAME, THETA_COLUMN_NAME),
			VEGA(VEGA_GUI_NAME, VEGA_GUI_NAME, VEGA_COLUMN_NAME);

		public String header;
		public String guiName;
		public String name;
		Code(String header, String guiName, String name) {
			this.header = header;
			this.guiName = guiName;
			this.name = name;
		}
	}

	private static final String DELTA_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.GreeksEntityColumn.DeltaGuiName", "Delta");
	private static final String GAMMA_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.GreeksEntityColumn.GammaGuiName", "Gamma");
	private static final String THETA_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.GreeksEntityColumn.ThetaGuiName", "Theta");
	private static final String VEGA_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.GreeksEntityColumn.VegaGuiName", "Vega");

    @NonNls
    private static final String DELTA_COLUMN_NAME = "DELTA";
    @NonNls
    private static final String GAMMA_COLUMN_NAME = "GAMMA";
    @NonNls
    private static final String THETA_COLUMN_NAME = "THETA";
    @NonNls
    private static final String VEGA_COLUMN_NAME = "VEGA";

	/**
	 * Null until getColumns first runs, then holds the same map for every later call.
	 */
	private static Map<String, TosEntityColumn<GreeksEntity>> columnMap;

	public static Map<String, TosEntityColumn<GreeksEntity>> getColumns() {
		if (columnMap == null) {
			columnMap = EntityColumnUtils.toMap(
				new GreeksEntityColumn(Code.DELTA, false, SwingConstants.RIGHT),
				new GreeksEntityColumn(Code.GAMMA, false, SwingConstants.RIGHT),
				new GreeksEntityColumn(Code.THETA, false, SwingConstants.RIGHT),
				new GreeksEntityColumn(Code.VEGA, false, SwingConstants.RIGHT)
			);
		}
		return columnMap;
	}

	/**
	 * Selects which greek this column reads in getValueAt, getComparableAt and export.
	 */
	public final Code columnCode;

	/**
	 * getColumns passes false and SwingConstants.RIGHT for every column; the category is always
	 * BASIC and the final superclass argument is always null.
	 */
	protected GreeksEntityColumn(Code columnCode, boolean aggrEnabled, int defaultAlignment) {
		super(columnCode.header, columnCode.guiName, columnCode.name, ColumnCategory.BASIC, true,
				defaultAlignment, aggrEnabled, null);
		this.columnCode = columnCode;
	}

	@Override
	public Object getValueAt(ContextDescriptor cd, GreeksEntity entity, int row) {
        // Stress mode is read from the analysis model for this context on each call; in that mode
        // every greek cell reads as a dash.
        final boolean stressAnalysedMode = AnalysisModel.KEY.getValue(cd).isStressMode();
		final boolean isForex = ForexPositionEntity.isForex(entity);
		switch (columnCode) {
			case DELTA:
				return getFormattedGreeksValue(entity.getDelta(), isForex, stressAnalysedMode, cd);
            case GAMMA:
                return getFormattedGreeksValue(entity.getGamma(), isForex, stressAnalysedMode, cd);
            case THETA:
                return getFormattedGreeksValue(entity.getTheta(), isForex, stressAnalysedMode, cd);
            case VEGA:
                return getFormattedGreeksValue(entity.getVega(), isForex, stressAnalysedMode, cd);
            // Only reached if a Code constant exists without a case here.
            default:
                throw new IllegalArgumentException();
        }
	}

	@Override
	public ComparableValue getComparableAt(GreeksEntity entity, ComparableValue cv) {
		// Sort keys ignore stress mode: forex rows get null and others the raw double, so sorting
		// uses unformatted values even while cells show dashes.
		switch (columnCode) {
			case DELTA:
				return ForexPositionEntity.isForex(entity) ? null : cv.set(entity.getDelta());
			case GAMMA:
				return ForexPositionEntity.isForex(entity) ? null : cv.set(entity.getGamma());
			case THETA:
				return ForexPositionEntity.isForex(entity) ? null : cv.set(entity.getTheta());
			case VEGA:
				return ForexPositionEntity.isForex(entity) ? null : cv.set(entity.getVega());
			// Only reached for a Code constant without a case above; the value is marked not
			// available.
			default:
				return cv.setNA();
		}
	}

	@Override
	public void export(ContextDescriptor cd, GreeksEntity entity, int row, Exporter e) {
        boolean stressAnalysedMode = AnalysisModel.KEY.getValue(cd).isStressMode();
        boolean isForex = ForexPositionEntity.isForex(entity);
		// Mirrors getValueAt, writing the same formatted text as a normal text cell; a code
		// without a case writes no cell.
		switch (columnCode) {
			case DELTA:
				e.addTextCell(CellStyle.NORMAL, getFormattedGreeksValue(entity.getDelta(), isForex, stressAnalysedMode, cd));
				break;
            case GAMMA:
                e.addTextCell(CellStyle.NORMAL, getFormattedGreeksValue(entity.getGamma(), isForex, stressAnalysedMode, cd));
                break;
            case THETA:
                e.addTextCell(CellStyle.NORMAL, getFormattedGreeksValue(entity.getTheta(), isForex, stressAnalysedMode, cd));
                break;
            case VEGA:
                e.addTextCell(CellStyle.NORMAL, getFormattedGreeksValue(entity.getVega(), isForex, stressAnalysedMode, cd));
                break;
		}
	}

    /**
     * Example: delta 0.12345 with GREEKS_DECIMAL_PLACES 2 returns formatGreeks(0.12345, 2); in
     * stress mode or for a forex row the result is "-" whatever the value.
     */
    private static String getFormattedGreeksValue(double value, boolean isForex, boolean stressAnalysedMode,
                                                  ContextDescriptor cd)
    {
        if (stressAnalysedMode || isForex) {
            return "-";
        }

        // Decimal places are looked up on every call, so a changed user property shows on the next
        // render or export.
        int greeksDecimalPlaces = UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES);
        return CommonFormatters.formatGreeks(value, greeksDecimalPlaces);
    }
}
