/*
 * Maps earnings enums to localized display labels and chart point shapes, and formats fiscal
 * quarters as labels. All labels are fetched once through LocalizerHook when the class loads, and
 * each key is passed together with its English text. Every switch below returns null for a
 * constant it does not list.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.facade.painters.PointShapeType;

public class EarningsUINames {

	private EarningsUINames() {

	}

	/**
	 * Fixed display order of the sources: the actual release first, then Wall Street.
	 */
	public static final EstimationSource[] ESTIMATION_SOURCES_ORDER = {EstimationSource.RELEASE, EstimationSource.WALL_STREET};

	private static final String ACTUAL = LocalizerHook.getString_u("clientbase.earnings.EarningsUINames.Actual", "Actual");
	private static final String WALL_ST_CONSENSUS = LocalizerHook.getString_u("clientbase.earnings.EarningsUINames.WallStConsensus", "Wall St. consensus");
	private static final String WALL_ST = LocalizerHook.getString_u("clientbase.earnings.EarningsUINames.WallSt", "Wall St.");
	private static final String EPS = LocalizerHook.getString_u("clientbase.earnings.EarningsUINames.Eps", "EPS");
	private static final String REVENUE = LocalizerHook.getString_u("clientbase.earnings.EarningsUINames.Revenue", "Revenue");
	/**
	 * Argument 1 is the quarter number and argument 2 the year, so with the English pattern
	 * quarter 3 of 2015 gives "FQ3 2015".
	 */
	private static final String FQ_FORMAT = LocalizerHook.getString_u("clientbase.earnings.EarningsUINames.FqFormat", "FQ%1$d %2$d");
				
	public static String getUiName(EstimationSource estimationSource) {
		switch (estimationSource) {
			case RELEASE:
				return ACTUAL;
			case WALL_STREET:
				return WALL_ST_CONSENSUS;
		}
		return null;
	}

	/**
	 * RELEASE keeps its full label because its short and full names are the same; only WALL_STREET
	 * gets a shorter label.
	 */
	public static String getUiShortName(EstimationSource estimationSource) {
		switch (estimationSource) {
			case RELEASE:
				return getUiName(estimationSource);
			case WALL_STREET:
				return WALL_ST;
		}
		return null;
	}

	/**
	 * RELEASE points are drawn as squares and WALL_STREET points as triangles.
	 */
	public static PointShapeType getPointShape(EstimationSource estimationSource) {
		switch (estimationSource) {
			case RELEASE:
				return PointShapeType.SQUARE;
			case WALL_STREET:
				return PointShapeType.TRIANGLE;
		}
		return null;
	}

	public static String getUiName(EstimateType earningsType) {
		switch (earningsType) {
			case EPS:
				return EPS;
			case REVENUE:
				return REVENUE;
		}
		return null;
	}

	public static String formatQuarter(EarningsQuarter quarter) {
		return String.format(FQ_FORMAT, quarter.getQuarter(), quarter.getYear());
	}

	public static String formatQuarterShort(EarningsQuarter quarter) {
		// Keeps only the year modulo 1000, so with the English pattern quarter 3 of 2015 gives
		// "FQ3 15" and quarter 3 of 2005 gives "FQ3 5".
		return String.format(FQ_FORMAT, quarter.getQuarter(), quarter.getYear() % 1000);

	}

}
