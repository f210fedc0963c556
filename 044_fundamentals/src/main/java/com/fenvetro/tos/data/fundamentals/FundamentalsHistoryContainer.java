/*
 * Keeps one symbol's fundamentals in two windows of five completed periods each, annual and
 * quarterly, plus the latest current row, and answers lookups for each FundamentalType over them.
 * process sorts each row by its reporting period code and stores it in the slot given by how many
 * periods it lies before today's period, slot 0 being the one just before. Rows outside the window
 * or with unknown codes are dropped, and restated rows go to a parallel array that wins on reads.
 * Slots are fixed when process runs and do not move when the date changes later. getCurrentValue
 * and getHistoryValue answer quarterly requests for types not reported quarterly from the annual
 * window, while getOverPreviousValue returns null for them.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoricalPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.util.Timing;

import java.util.Arrays;
import java.util.Optional;

public class FundamentalsHistoryContainer {

  /**
   * Number of completed periods kept in each window: slots 0 to 4, newest first.
   */
  private static final int HISTORY_DEPTH = 5;
  private final HistoryContainer annualHistory = new HistoryContainer(HISTORY_DEPTH);
  private final HistoryContainer quarterlyHistory = new HistoryContainer(HISTORY_DEPTH);
  private final String symbol;
  /**
   * Last row with code "0". getCurrentValue checks it before either window, and clear leaves it in
   * place.
   */
  private IFundamentalHistoryData currentData;

  public FundamentalsHistoryContainer(String symbol) {
    this.symbol = symbol;
  }

  /**
   * Empties both windows only. currentData is kept, so getCurrentValue can still return its values
   * afterwards.
   */
  public void clear() {
    annualHistory.clear();
    quarterlyHistory.clear();
  }

  public void process(IFundamentalHistoryData data) {
    // An unknown or null code gives a null DataType, which matches no branch below, so the row is
    // ignored.
    DataType dataType = DataType.valueOf(data);
    if (dataType == DataType.ANNUAL || dataType == DataType.ANNUAL_RESTATED) {
      // The slot is the number of years back minus one. With current year Y, a row for Y-1 lands
      // in slot 0 and Y-5 in slot 4, while the running year Y gives -1 and Y-6 gives 5, and the
      // range check drops both.
      int index = getAnnualHistoryIndex(data.getYear());
      if (index >= 0 && index < annualHistory.getHistoryDepth()) {
        // A later row for the same slot and restated flag replaces the earlier one.
        annualHistory.put(index, data, dataType == DataType.ANNUAL_RESTATED);
      }
    } else if (dataType == DataType.QUARTERLY || dataType == DataType.QUARTERLY_RESTATED) {
      // With today in quarter 2 of year Y, quarter 1 of Y gives slot 0 and quarter 4 of Y-1 gives
      // slot 1, because quarterId makes consecutive quarters differ by one across the year
      // boundary.
      int index = getQuarterlyHistoryIndex(data.getYear(), data.getQuarter());
      if (index >= 0 && index < quarterlyHistory.getHistoryDepth()) {
        quarterlyHistory.put(index, data, dataType == DataType.QUARTERLY_RESTATED);
      }
    } else if (dataType == DataType.CURRENT) {
      currentData = data;
    }
  }

  public String getSymbol() {
    return symbol;
  }

  public static int getHistoryDepth() {
    return HISTORY_DEPTH;
  }

  /**
   * Any value other than ANNUAL, null included, selects the quarterly window.
   */
  private HistoryContainer getHistoryContainer(HistoryPeriodType periodType) {
    return periodType == HistoryPeriodType.ANNUAL ? annualHistory : quarterlyHistory;
  }

  /**
   * indexInHistory must be 0 to 4; outside that range the array read in HistoryContainer throws
   * ArrayIndexOutOfBoundsException. NaN means neither the restated nor the original row has a
   * value.
   */
  public double getfundamentalTypeValueAt(FundamentalType fundamentalType, HistoryPeriodType periodType, int indexInHistory) {
    return getHistoryContainer(periodType).getfundamentalTypeValueAt(fundamentalType, indexInHistory);
  }

  public boolean isRestated(FundamentalType fundamentalType, HistoryPeriodType periodType, int indexInHistory) {
    return getHistoryContainer(periodType).isRestated(indexInHistory, fundamentalType);
  }

  public Optional<Integer> indexOfTheLatestExisting(FundamentalType fundamentalType, HistoryPeriodType periodType) {
    return getHistoryContainer(periodType).indexOfTheLatestExisting(fundamentalType);
  }

  private static int getCurrentYear() {
    return Timing.CST.today().yearNumber();
  }

  private static int getCurrentQuarter() {
    return HistoricalPeriod.getQuarterFromDay(Timing.CST.today());
  }

  private static int getAnnualHistoryIndex(int year) {
    return getCurrentYear() - year - 1;
  }

  /**
   * Counts quarters on one line so that a difference is a number of quarters: quarterId(Y,4)=4Y+3
   * and quarterId(Y+1,1)=4Y+4 differ by 1. The quarter is taken as 1 to 4.
   */
  private static int quarterId(int year, int quarter) {
    return year * 4 + (quarter - 1);
  }

  private static int getQuarterlyHistoryIndex(int year, int quarter) {
    return quarterId(getCurrentYear(), getCurrentQuarter()) - quarterId(year, quarter) - 1;
  }

  /**
   * Adds one because slot 0 holds the period one before the current one, the same indexes process
   * assigns.
   */
  public static HistoricalPeriod getPeriod(HistoryPeriodType periodType, int indexInHistory) {
    return periodType.getPeriodFromNumberBeforeCurrent(indexInHistory + 1);
  }

  public static HistoricalPeriod getAnnualPeriod(int indexInHistory) {
    return HistoricalPeriod.yearFromYearsBeforeCurrent(indexInHistory + 1);
  }

  public static HistoricalPeriod getQuarterlyPeriod(int indexInHistory) {
    return HistoricalPeriod.quarterFromQuartersBeforeCurrent(indexInHistory + 1);
  }


  /**
   * Returns the relative change of the newest present value against the next older slot, (last -
   * prev) / |last|: last 2 and prev 1.5 give 0.25. Returns null for a quarterly request on a type
   * not reported quarterly. Returns NaN when there is no value, no older slot, no previous value,
   * or a last value TosMath.equals judges equal to zero.
   */
  public Double getOverPreviousValue(FundamentalType fundamentalType, HistoryPeriodType periodType) {
    if (periodType == HistoryPeriodType.QUARTERLY) {
      if (!fundamentalType.isReportedQuarterly()) {
        return null;
      }
    }
    HistoryContainer history = getHistoryContainer(periodType);
    Optional<Integer> index = history.indexOfTheLatestExisting(fundamentalType);
    // The newest present value must not sit in the last slot, or index + 1 would fall past the
    // array.
    if (index.isPresent() && index.get() + 1 < history.getHistoryDepth()) {
      double prev = history.getfundamentalTypeValueAt(fundamentalType, index.get() + 1);
      if (Double.isNaN(prev)) {
        return Double.NaN;
      }
      double last = history.getfundamentalTypeValueAt(fundamentalType, index.get());
      // Dividing by |last| keeps the sign equal to the direction of change even for negative
      // values: last -2 and prev -3 give 0.5.
      return (Double.isNaN(last) || TosMath.equals(last, 0.0)) ? Double.NaN : (last - prev) / Math.abs(last);
    } else {
      return Double.NaN;
    }
  }

  /**
   * Looks first at the current row. For a quarterly request on a type not reported quarterly it
   * then takes the newest annual value, and for anything else the newest value in the requested
   * window. It returns NaN when nothing is found.
   */
  public Double getCurrentValue(FundamentalType fundamentalType, HistoryPeriodType periodType) {
    double current = HistoryContainer.getValue(currentData, fundamentalType);
    if (!Double.isNaN(current)) return current;
    if (periodType == HistoryPeriodType.QUARTERLY) {
      if (!fundamentalType.isReportedQuarterly()) {
        Optional<Integer> index = annualHistory.indexOfTheLatestExisting(fundamentalType);
        if (!index.isPresent()) {
          return Double.NaN;
        } else {
          HistoricalPeriod period = getAnnualPeriod(index.get());
          // The annual value is used only if its year is not earlier than the year of the quarter
          // in the oldest quarterly slot, so a year older than the quarterly window gives NaN.
          if (period.getYear() < getQuarterlyPeriod(quarterlyHistory.getHistoryDepth() - 1).getYear()) {
            return Double.NaN;
          } else {
            return annualHistory.getfundamentalTypeValueAt(fundamentalType, index.get());
          }
        }
      }
    }
    // Reached for annual requests and for quarterly requests on types reported quarterly.
    HistoryContainer history = getHistoryContainer(periodType);
    Optional<Integer> index = history.indexOfTheLatestExisting(fundamentalType);
    if (!index.isPresent()) {
      return Double.NaN;
    } else {
      return history.getfundamentalTypeValueAt(fundamentalType, index.get());
    }
  }

  /**
   * historyDepth counts from 1, the newest completed period, so slot historyDepth - 1 is read.
   * Values outside 1 to 5 throw ArrayIndexOutOfBoundsException.
   */
  public Double getHistoryValue(FundamentalType fundamentalType, HistoryPeriodType periodType, int historyDepth) {
    if (periodType == HistoryPeriodType.QUARTERLY) {
      if (!fundamentalType.isReportedQuarterly()) {
        // Maps the requested quarter to the annual slot for its year. If that quarter lies in the
        // current year Y, the slot is Y - Y - 1 = -1 and null is returned, as it is for a year
        // past the window.
        int indexInAnnualHistory = getAnnualHistoryIndex(getQuarterlyPeriod(historyDepth - 1).getYear());
        if (indexInAnnualHistory >= 0 && indexInAnnualHistory < annualHistory.getHistoryDepth()) {
          return annualHistory.getfundamentalTypeValueAt(fundamentalType, indexInAnnualHistory);
        } else {
          return null;
        }
      }
    }
    return getHistoryContainer(periodType).getfundamentalTypeValueAt(fundamentalType, historyDepth - 1);
  }

  /**
   * Maps the one-character reporting period codes to the way process stores a row.
   */
  private enum DataType {
    CURRENT("0"),
    ANNUAL("A"),
    ANNUAL_RESTATED("B"),
    QUARTERLY("Q"),
    QUARTERLY_RESTATED("C");

    private final String code;

    DataType(String code) {
      this.code = code;
    }

    /**
     * Unlike the enum's valueOf(String), this matches the row's reporting period code against each
     * constant's code and does not throw.
     */
    public static DataType valueOf(IFundamentalHistoryData data) {
      String code = data.getReportingPeriod();
      for (DataType dataType : DataType.values()) {
        if (dataType.code.equals(code)) {
          return dataType;
        }
      }
      return null;
    }
  }

  /**
   * Two same-length arrays indexed by slot: restatedHistory holds restated rows and history the
   * original ones for the same period, so a slot can hold one of each.
   */
  private static class HistoryContainer {
    private final int historyDepth;
    private final IFundamentalHistoryData[] history;
    private final IFundamentalHistoryData[] restatedHistory;

    public HistoryContainer(int historyDepth) {
      this.historyDepth = historyDepth;
      history = new IFundamentalHistoryData[historyDepth];
      restatedHistory = new IFundamentalHistoryData[historyDepth];
    }

    public int getHistoryDepth() {
      return historyDepth;
    }

    public void clear() {
      Arrays.fill(history, null);
      Arrays.fill(restatedHistory, null);
    }

    public void put(int index, IFundamentalHistoryData data, boolean restated) {
      if (restated) {
        restatedHistory[index] = data;
      } else {
        history[index] = data;
      }
    }

    /**
     * Scans from slot 0, the newest, and returns the first slot where either array gives a non-NaN
     * value for the type. It returns empty when every slot is missing.
     */
    public Optional<Integer> indexOfTheLatestExisting(FundamentalType fundamentalType) {
      for (int i = 0; i < historyDepth; i++) {
        if (!Double.isNaN(getfundamentalTypeValueAt(fundamentalType, i))) {
          return Optional.of(i);
        }
      }
      return Optional.empty();
    }

    /**
     * Chooses per value, not per row: if a restated row has NaN for this type, the value comes
     * from the original row in the same slot.
     */
    public double getfundamentalTypeValueAt(FundamentalType fundamentalType, int indexInHistory) {
      double restatedValue = getValue(restatedHistory[indexInHistory], fundamentalType);
      if (!Double.isNaN(restatedValue)) {
        return restatedValue;
      }
      return getValue(history[indexInHistory], fundamentalType);
    }

    public boolean isRestated(int indexInHistory, FundamentalType fundamentalType) {
      double restatedValue = getValue(restatedHistory[indexInHistory], fundamentalType);
      return !Double.isNaN(restatedValue);
    }

    /**
     * Null rows and types without a case both give NaN, so NaN is the one marker for a missing
     * value across the class. It is also used on currentData, which is null until a current row
     * arrives.
     */
    public static double getValue(IFundamentalHistoryData data, FundamentalType fundamentalType) {
      if (data == null) {
        return Double.NaN;
      }
      switch (fundamentalType) {
        case EARNINGS_PER_SHARE_TTM: return data.getEarningsPerShareTtm();
        case DIVIDENDS_PER_SHARE_TTM: return data.getDividendsPerShareTtm();
        case BOOK_VALUE_PER_SHARE: return data.getBookValuePerShare();
        case CASH_FLOW_PER_SHARE_CURRENT: return data.getCashFlowPerShareCurrent();
        case FREE_CASH_FLOW_PER_SHARE: return data.getFreeCashFlowPerShare();
        case SALES_PER_SHARE: return data.getSalesPerShare();
        case RETURN_ON_EQUITY: return data.getReturnOnEquity();
        case RETURN_ON_ASSETS: return data.getReturnOnAssets();
        case GROSS_PROFIT_MARGIN: return data.getGrossProfitMargin();
        case OPERATING_PROFIT_MARGIN: return data.getOperatingProfitMargin();
        case TAX_RATE: return data.getTaxRate();
        case INTEREST_RATE: return data.getInterestRate();
        case NET_PROFIT_MARGIN: return data.getNetProfitMargin();
        case TOTAL_ASSET_TURNOVER: return data.getTotalAssetTurnover();
        case INVENTORY_TURNOVER: return data.getInventoryTurnover();
        case LONG_TERM_DEBT_TO_CAPITAL: return data.getLongTermDebtToCapital();
        case FINANCIAL_LEVERAGE: return data.getFinancialLeverage();
        case FIXED_CHARGE_COVERAGE_RATIO: return data.getFixedChargeCoverageRatio();
        case DIVIDEND_PAYOUT: return data.getDividendPayout();
        case QUICK_RATIO: return data.getQuickRatio();
        case CURRENT_RATIO: return data.getCurrentRatio();
        default: return Double.NaN;
      }
    }
  }
}
