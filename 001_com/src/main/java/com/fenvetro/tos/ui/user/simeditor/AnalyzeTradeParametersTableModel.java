/*
 * Table model behind AnalyzeTradeParametersTable: its rows are the option series that
 * AnalysisModel reports for one symbol, and edits write per-series vol adjustment and exercise
 * price values and fixed flags back into that model. The column list string fixes the order of
 * columns, and every column index used here and in the table depends on it.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

class AnalyzeTradeParametersTableModel extends TosNodeTableModel<ExpirationSeriesKey> {
  private static final long serialVersionUID = -506045335770027423L;

  private final AnalysisModel analysisModel;
  private final String symbol;

  AnalyzeTradeParametersTableModel(ContextDescriptor contextDescriptor, AnalysisModel analysisModel, String symbol) {
    // Starts with an empty entity list, so the table is empty until updateParameters is called.
    super(contextDescriptor, new ArrayEntityList(),
        TosColumnListFactory.createColumnList(
            ExpirationSeriesKeyColumn.getColumns(),
            "MONTH_COLUMN,VOL_NAME_COLUMN,VOL_VALUE_COLUMN,VOL_LOCK_COLUMN,PRICE_NAME_COLUMN,PRICE_VALUE_COLUMN,PRICE_LOCK_COLUMN"));
    this.analysisModel = analysisModel;
    this.symbol = symbol;
  }

  public AnalysisModel getAnalysisModel() {
    return analysisModel;
  }

  public String getSymbol() {
    return symbol;
  }

  public void updateParameters() {
    // Replaces the whole row list with a fresh snapshot, then fires a full data change so every
    // row and cell repaints.
    setEntityList(new ArrayEntityList(analysisModel.getOptionSeries(symbol)));
    fireTableDataChanged();
  }

  /**
   * Called by the table before an editor opens. Starting an edit on a value column fixes that
   * parameter for the row's series, and other columns are left alone.
   */
  public void processStartEdit(int row, int column) {
    String option_series = getEntity(row).getSeriesText();
    switch (column) {
    case 2:
      analysisModel.setParameterFixed(symbol, option_series, null, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT, true);
      break;
    case 5:
      analysisModel.setParameterFixed(symbol, option_series, null, AnalysisParameters.Value.PARAM_EXERCISE_PRICE, true);
      break;
    }
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    // Only the two value columns and the two lock columns are editable. Month and name columns are
    // read-only.
    return (column == 2) || (column == 5)
        || (column == 3) || (column == 6);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    String option_series = getEntity(row).getSeriesText();
    switch (column) {
    case 2:
      analysisModel.setParameterValue(symbol, option_series, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT,
          ((Number)value).doubleValue());
      break;
    case 5:
      analysisModel.setParameterValue(symbol, option_series, AnalysisParameters.Value.PARAM_EXERCISE_PRICE,
          ((Number)value).doubleValue());
      break;
    case 3:
      analysisModel.setParameterFixed(symbol, option_series, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT,
          ((Boolean)value).booleanValue());
      break;
    case 6:
      analysisModel.setParameterFixed(symbol, option_series, AnalysisParameters.Value.PARAM_EXERCISE_PRICE,
          ((Boolean)value).booleanValue());
      break;
    }
  }
}
