/*
 * Builds and keeps one combined summary over a collection of account summaries, reported under a
 * key with account id -1. The static factory folds the inputs into one identity (largest type
 * ordinal, smallest kind ordinal, largest day id, summed forex UPL balance, and billing picks) and
 * passes a copy of the list to the constructor. recalculate clears state, walks the list skipping
 * id -1 entries, converts each figure into this summary's currency (forex figures into its forex
 * currency), and writes the sums into the running values, the forex data and a private accumulator
 * that most overridden getters read. Net liquidation, commissions and sweeps are summed again on
 * each call instead.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.CalculatedRunningValues;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.billing.ForexBilling;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.ToDoubleFunction;

public class TotalAccountSummary extends AccountSummary {
  /**
   * Replaces the forex account code of the total key when any input has a non-empty forex account;
   * otherwise the code stays an empty string.
   */
  private static final String SUMMARY_FOREX_ACCOUNT = LocalizerHook.getString_u(
      "clientbase.centrals.accounts.TotalAccountSummary.SummaryForexAccount", "summary forex account");

  private static final long serialVersionUID = -803571786387362989L;
  /**
   * Copied once in the constructor and not changed afterwards by this class, so getSummaries,
   * getAccountIds and the per-call sums all see the same entries in input order.
   */
  private final List<AccountSummary> summaryList;

  /**
   * Replaced by a fresh zeroed instance on every clear, so the getters that read it return zeros
   * until recalculate or aggregateValues refills it.
   */
  private AggregatedValues aggregatedValues;
  /**
   * Created lazily on the first summary carrying TDA data; clear only empties it and never sets it
   * back to null.
   */
  private TDAAccountData.Builder tdaDataBuilder;

  TotalAccountSummary(Collection<AccountSummary> summaries, AccountSummary as, Billing billing,
      ForexBilling forexBilling, FuturesBilling futuresBilling) {
    super(as);
    // Uses the currency taken from the identity passed to super, so every accumulated value is
    // converted into the total's own currency.
    aggregatedValues = new AggregatedValues(getCurrency());
    summaryList = new ArrayList<>(summaries);
    setBilling(billing);
    setFuturesBilling(futuresBilling);
    // recalculate casts getForexAccountData() to TotalForexAccount when writing forex totals, so
    // this installation must stay in place or that cast fails.
    getCalculatedRunningValues().setForexAccountData(new TotalForexAccount());
    setForexBilling(forexBilling);
  }

  public static TotalAccountSummary createTotalAccountSummary(Collection<AccountSummary> summaries,
      Currency currency, Instrument currencyInstrument, UserPassport currentUser) {
    // These defaults survive an empty collection, or one made only of id -1 entries: dayId stays
    // Integer.MIN_VALUE, billing stays UNDEFINED and futures billing stays EMPTY.
    int dayId = Integer.MIN_VALUE;
    double forexUplBalance = 0d;
    AccountType type = AccountType.DEMO;
    AccountKind kind = AccountKind.CASH;
    Billing billing = Billing.UNDEFINED;
    ForexBilling forexBilling = ForexBilling.UNDEFINED;
    FuturesBilling futuresBilling = FuturesBilling.EMPTY;
    String forexAccount = "";
    for (AccountSummary as : summaries) {
      // An entry with id -1 carries the same id this class gives its own key, so it is left out of
      // this fold.
      if(as.getAccountId() == -1) {
        continue;
      }
      // type keeps whichever constant has the largest ordinal, starting from DEMO, and kind keeps
      // the smallest ordinal, starting from CASH, so the result follows enum declaration order.
      type = as.getType().ordinal() > type.ordinal() ? as.getType() : type;
      kind = as.getKind().ordinal() < kind.ordinal() ? as.getKind() : kind;
      if (as.hasNotEmptyForexAccount()) {
        forexAccount = SUMMARY_FOREX_ACCOUNT;
      }
      dayId = Math.max(dayId, as.getDayId());
      forexUplBalance += as.getForexUPLBalance();
      // Billing keeps the last defined value seen, while the forex and futures billing below
      // simply take the last non-skipped entry's values, even when those are undefined.
      if (Billing.isBillingDefined(as.getBilling())) {
        billing = as.getBilling();
      }
      forexBilling = as.getForexBilling();
      futuresBilling = as.getFuturesBilling();
    }
    boolean hasTDAAccounts = hasTDAAccounts(summaries);
    boolean hasSCHWSuffixAccounts = hasSCHWSuffixAccount(summaries);
    // Example: if any input key is a TDA green account and any input is a SCHW suffix account, the
    // code is TOTAL_SCHW; TDA without SCHW gives TOTAL_TDA; no TDA gives TOTAL with firm PENSON.
    // These checks scan every entry, id -1 included.
    String accountCode = hasTDAAccounts ? (hasSCHWSuffixAccounts ? Account.TOTAL_SCHW : Account.TOTAL_TDA) : Account.TOTAL;
    ClearingFirm firm = hasTDAAccounts ? ClearingFirm.TDA : ClearingFirm.PENSON;
    AccountKey accountKey = new TotalAccountKey(-1, accountCode, forexAccount, null);
    AccountIdentity ai = new AccountIdentity.Builder()
        .setAccountKey(accountKey)
        .setName(Account.ALL_ACCOUNTS)
        .setClearingFirm(firm)
        .setType(type)
        .setKind(kind)
        .setBillingId(billing.getBillingId())
        .setForexUPLBalance(forexUplBalance)
        .setCurrency(currency).build();
    AccountSummary as = new AccountSummary.Builder(ai)
        .setDayId(dayId)
        .setCurrencyInstrument(Optional.ofNullable(currencyInstrument).orElse(Instrument.USD))
        .setForexAccountData(new ForexAccountData()).build();
    return new TotalAccountSummary(summaries, as, billing, forexBilling, futuresBilling);
  }

  private static boolean hasTDAAccounts(Collection<AccountSummary> summaries) {
    return summaries.stream()
        .map(AccountSummary::getAccountKey)
        .anyMatch(AccountKey::isTDAGreenAccount);
  }

  private static boolean hasSCHWSuffixAccount(Collection<AccountSummary> summaries) {
    return summaries.stream()
        .anyMatch(AccountSummary::isSCHWSuffixAccount);
  }

  public boolean isCryptoEligible() {
    return false;
  }

  /**
   * The cast holds for instances made by createTotalAccountSummary, whose key is a
   * TotalAccountKey.
   */
  public void setIsTda(boolean is_tda) {
    ((TotalAccountKey) getAccountKey()).setTDA(is_tda);
  }

  /**
   * Includes id -1 entries too, unlike the aggregating loops, and keeps input order.
   */
  public List<Integer> getAccountIds() {
    List<Integer> result = new ArrayList<>();
    for (AccountSummary as: summaryList) {
      result.add(as.getAccountId());
    }
    return result;
  }

  /**
   * Read-only view over the internal list; callers cannot add or remove entries through it.
   */
  public List<AccountSummary> getSummaries() {
    return Collections.unmodifiableList(summaryList);
  }

  @Override
  public double getStockBP() {
    return aggregatedValues.stockBp;
  }

  @Override
  public double getBPAdjustment() {
    return aggregatedValues.bpAdjustment;
  }

  @Override
  public double getFuturesLimit() {
    return aggregatedValues.futuresLimit;
  }

  @Override
  public double getCashReceipts() {
    return aggregatedValues.cashReceipts;
  }

  @Override
  public double getCashHold() {
    return aggregatedValues.cashHold;
  }

  @Override
  public double getCashAvailableForTrading() {
    return aggregatedValues.cashAvailableForTrading;
  }

  @Override
  public double getCashAvailableForWithdrawal() {
    return aggregatedValues.cashAvailableForWithdrawal;
  }

  @Override
  public double getMarginSubaccountBalance() {
    return aggregatedValues.marginBalance;
  }

  @Override
  public double getCashSubaccountBalance() {
    return aggregatedValues.cashBalance;
  }

  @Override
  public double getShortSubaccountBalance() {
    return aggregatedValues.shortBalance;
  }

  @Override
  public double getSMAValue() {
    return aggregatedValues.smaAmount;
  }

  @Override
  public double getDayTradingFactor() {
    return aggregatedValues.dayTradeFactor;
  }

  @Override
  public int[] getDayTradesCount() {
    // Returns a copy so callers cannot change the accumulated counts.
    return aggregatedValues.dayTradeCount.clone();
  }

  @Override
  public int[] getInitialDayTradesCount() {
    return aggregatedValues.initialDayTradeCount.clone();
  }

  @Override
  public double getFuturesVolumeMTD() {
    return aggregatedValues.futureVolumesMtds;
  }

  @Override
  public double getDTBPRemaining() {
    return aggregatedValues.dtbpRemaining;
  }

  @Override
  public double getCashSettledCashAmount() {
    return aggregatedValues.cashSettledCashAmount;
  }

  @Override
  public double getMarginSettledCashAmount() {
    return aggregatedValues.marginSettledCashAmount;
  }

  @Override
  public double getShortSettledCashAmount() {
    return aggregatedValues.shortSettledCashAmount;
  }

  /**
   * Sums the five per-day counts from the cloned array.
   */
  public int getTotalDayTradesCount() {
    int total = 0;
    for (int day : getDayTradesCount()) {
      total += day;
    }
    return total;
  }

  @Override
  public double getNetLiq(int dayOffsetIndex, CurrencyConverter converter, Currency target) {
    double net_liq = 0d;
    // Every entry is added, id -1 ones included, and each entry converts its own value into the
    // target currency through the converter.
    for (AccountSummary as: summaryList) {
      net_liq += as.getNetLiq(dayOffsetIndex, converter, target);
    }
    return net_liq;
  }

  @Override
  public double getFuturesCommissionsYTD() {
    return getCommissionsYTD(AccountSummary::getFuturesCommissionsYTD);
  }

  @Override
  public double getEquityCommissionsYTD() {
    return getCommissionsYTD(AccountSummary::getEquityCommissionsYTD);
  }

  /**
   * Shared by both commission getters; skips id -1 entries and adds values as reported, without
   * currency conversion.
   */
  private double getCommissionsYTD(ToDoubleFunction<AccountSummary> commissionsGetter) {
    double result = 0;
    for (AccountSummary as : summaryList) {
      if (as.getAccountId() == -1) {
        continue;
      }
      result += commissionsGetter.applyAsDouble(as);
    }
    return result;
  }

  @Override
  public double getFuturesSweeps() {
    double result = 0;
    for (AccountSummary as: summaryList) {
      if (as.getAccountId() == -1) {
        continue;
      }
      result += as.getFuturesSweeps();
    }
    return result;
  }

  public double getFuturesSweepsInGui() {
    double result = 0;
    for (AccountSummary as: summaryList) {
      if (as.getAccountId() == -1) {
        continue;
      }
      // An NG OMS account contributes NaN, and NaN plus anything is NaN, so one such account makes
      // the whole result NaN.
      result += as.isNgOmsAccount() ? Double.NaN : as.getFuturesSweeps();
    }
    return result;
  }

  @Override
  public double getFuturesSubaccountBalance() {
    return aggregatedValues.futureBalance;
  }

  @Override
  public double getFuturesCashSweeped() {
    double result = 0;
    for (AccountSummary as: summaryList) {
      if (as.getAccountId() == -1) {
        continue;
      }
      result += as.getFuturesCashSweeped();
    }
    return result;
  }

  /**
   * Resets only the accumulator and the TDA builder; the running values and forex data keep their
   * old figures until recalculate overwrites them.
   */
  public void clear() {
    aggregatedValues = new AggregatedValues(getCurrency());
    if (tdaDataBuilder != null) {
      tdaDataBuilder.clear();
    }
  }

  /**
   * Adds one summary unconditionally, without the id -1 check, on top of whatever has been
   * accumulated since the last clear.
   */
  public void aggregateValues(AccountSummary summary, CurrencyConverter currencyConverter) {
    aggregatedValues.addValues(summary, currencyConverter);
  }

  public void recalculate(final CurrencyConverter converter) {
    // Both target currencies are read before the loop and used for every entry, so all sums share
    // one currency each.
    final Currency target = getCurrency();
    final Currency forexTarget = getForexCurrency();
    clear();

    // Five slots, one per day offset index passed to getNetLiq(i), from 0 to 4.
    double[] netLiq = new double[5];
    double equityNetLiq = 0.0;
    double futuresNetLiq = 0.0;
    double optionBP = 0.0;
    double dtbp = 0.0;
    double cashBalance = 0.0;
    double totalCash = 0.0;
    double futuresCash = 0.0;
    double commissionsDay = 0.0;
    double commissionsYear = 0.0;
    double cash = 0.0;
    double unsettledCashBalance = 0.0;
    double forexCash = 0.0;
    double forexBp = 0.0;
    double forexUPL = 0.0;
    double forexFPL = 0.0;
    double forexMargin = 0.0;
    double forexCommYear = 0.0;
    for (AccountSummary as : getSummaries()) {
      if (as.getAccountId() == -1) {
        continue;
      }
      if (as.getAccountKey().isTDAGreenAccount()) {
        // Only ever sets the flag to true; nothing in this method sets it back to false when no
        // TDA accounts remain.
        setIsTda(true);
      }
      if (as.getTdaAccountData() != null) {
        // Once created, the builder is kept, so later recalculations still publish a build from it
        // even if no entry carries TDA data.
        if (tdaDataBuilder == null) {
          tdaDataBuilder = new TDAAccountData.Builder();
        }
        tdaDataBuilder.addValues(as.getTdaAccountData());
      }

      aggregateValues(as, converter);

      Currency source = as.getCurrency();
      cashBalance += converter.convert(source, target, as.getCashBalance());
      totalCash += converter.convert(source, target, as.getTotalCash());
      futuresCash += converter.convert(source, target, as.getFuturesCash());
      commissionsDay += converter.convert(source, target, as.getCalculatedRunningValues().getCommissionsDay());
      commissionsYear += converter.convert(source, target, as.getCalculatedRunningValues().getCommissionsYear());
      cash += converter.convert(source, target, as.getCash());
      unsettledCashBalance += converter.convert(source, target, as.getUnsettledCashBalance());
      optionBP += converter.convert(source, target, as.getOptionBPWithoutGroups());
      dtbp += converter.convert(source, target, as.getDTBP());
      for (int i = 0; i < netLiq.length; i++) {
        netLiq[i] += converter.convert(source, target, as.getNetLiq(i));
      }
      equityNetLiq += converter.convert(source, target, as.getEquityNetLiq());
      futuresNetLiq += converter.convert(source, target, as.getFuturesNetLiq());

      // Forex figures use each entry's forex currency and the total's forex currency, which can
      // differ from the main pair used above.
      Currency forexSource = as.getForexCurrency();
      ForexAccountData fxAcc = as.getForexAccountData();
      forexCash += converter.convert(forexSource, forexTarget, fxAcc.getCash());
      forexBp += converter.convert(forexSource, forexTarget, fxAcc.getForexBp());
      forexUPL += converter.convert(forexSource, forexTarget, fxAcc.getUpl());
      forexFPL += converter.convert(forexSource, forexTarget, fxAcc.getFloatingPL());
      forexMargin += converter.convert(forexSource, forexTarget, fxAcc.getMargin());
      forexCommYear += converter.convert(forexSource, forexTarget, fxAcc.getCommissionsYear());
    }
    // Writes into the TotalForexAccount installed by the constructor; each setter replaces the
    // previous total rather than adding to it.
    TotalForexAccount fxAcc = (TotalForexAccount) getForexAccountData();
    fxAcc.setCash(forexCash);
    fxAcc.setForexBp(forexBp);
    fxAcc.setUpl(forexUPL);
    fxAcc.setFloatingPL(forexFPL);
    fxAcc.setMargin(forexMargin);
    fxAcc.setCommissionsYear(forexCommYear);

    CalculatedRunningValues runningValues = getCalculatedRunningValues();
    runningValues.setCashBalance(cashBalance);
    runningValues.setTotalCash(totalCash);
    runningValues.setUnsettledCashBalance(unsettledCashBalance);
    // Cash and futures cash are handed over together in one call.
    runningValues.setCash(cash, futuresCash);
    runningValues.setCommissionsDay(commissionsDay);
    runningValues.setCommissionsYear(commissionsYear);
    runningValues.setOptionBP(optionBP);
    runningValues.setDTBP(dtbp);
    runningValues.setNetLiq(netLiq);
    runningValues.setEquityNetLiq(equityNetLiq);
    runningValues.setFuturesNetLiq(futuresNetLiq);
    // Without any TDA data seen so far, the running values keep whatever TDA data they already
    // held.
    if (tdaDataBuilder != null) {
      runningValues.setTdaAccountData(tdaDataBuilder.build());
    }
  }

  /**
   * Accumulator for one recalculation pass: converted sums treat NaN as zero, and the day-trade
   * arrays hold five slots that are added element by element.
   */
  private static class AggregatedValues {
    private final Currency target;
    private final int[] dayTradeCount = new int[]{0, 0, 0, 0, 0};
    private final int[] initialDayTradeCount = new int[]{0, 0, 0, 0, 0};
    /**
     * An int although getDayTradingFactor returns a double; the compound assignment below
     * truncates after each addition, so adding 1.5 twice gives 0+1.5→1, then 1+1.5→2.
     */
    private int dayTradeFactor;

    private double futuresLimit;
    private double cashReceipts;
    private double cashHold;
    private double cashAvailableForTrading;
    private double cashAvailableForWithdrawal;
    private double smaAmount;

    private double marginBalance;
    private double shortBalance;
    private double cashBalance;
    private double futureBalance;

    private double stockBp;
    private double bpAdjustment;
    private double futureVolumesMtds;
    private double dtbpRemaining;

    private double marginSettledCashAmount;
    private double shortSettledCashAmount;
    private double cashSettledCashAmount;

    private AggregatedValues(Currency target) {
      this.target = target;
    }

    private void addValues(AccountSummary summary, CurrencyConverter currencyConverter) {
      // Each converted field goes through extractValue, so one NaN figure counts as zero instead
      // of turning the sum into NaN.
      cashReceipts += extractValue(summary, currencyConverter, summary.getCashReceipts());
      cashHold += extractValue(summary, currencyConverter, summary.getCashHold());
      cashAvailableForTrading += extractValue(summary, currencyConverter, summary.getCashAvailableForTrading());
      cashAvailableForWithdrawal += extractValue(
          summary, currencyConverter, summary.getCashAvailableForWithdrawal());

      stockBp += extractValue(summary, currencyConverter, summary.getStockBP());
      bpAdjustment += extractValue(summary, currencyConverter, summary.getBPAdjustment());

      marginBalance += extractValue(summary, currencyConverter, summary.getMarginSubaccountBalance());
      shortBalance += extractValue(summary, currencyConverter, summary.getShortSubaccountBalance());
      cashBalance += extractValue(summary, currencyConverter, summary.getCashSubaccountBalance());
      futureBalance += extractValue(summary, currencyConverter, summary.getFuturesSubaccountBalance());
      dtbpRemaining += extractValue(summary, currencyConverter, summary.getDTBPRemaining());
      marginSettledCashAmount += extractValue(summary, currencyConverter, summary.getMarginSettledCashAmount());
      shortSettledCashAmount += extractValue(summary, currencyConverter, summary.getShortSettledCashAmount());
      cashSettledCashAmount += extractValue(summary, currencyConverter, summary.getCashSettledCashAmount());

      // These three figures skip NaN but are added as reported, without currency conversion.
      if(!Double.isNaN(summary.getSMAValue())) {
        smaAmount += summary.getSMAValue();
      }
      if(!Double.isNaN(summary.getFuturesLimit())) {
        futuresLimit += summary.getFuturesLimit();
      }
      if(!Double.isNaN(summary.getFuturesVolumeMTD())) {
        futureVolumesMtds += summary.getFuturesVolumeMTD();
      }
      dayTradeFactor += summary.getDayTradingFactor();
      accumulateDayTradeCount(summary.getDayTradesCount());
      accumulateInitialDayTradeCount(summary.getInitialDayTradesCount());
    }

    /**
     * Example: values of 100 and NaN in another currency add 100 converted, plus 0; NaN is
     * replaced before conversion is attempted.
     */
    private double extractValue(AccountSummary summary, CurrencyConverter currencyConverter, double value) {
      if (Double.isNaN(value)) {
        return 0d;
      }

      return currencyConverter.convert(summary.getCurrency(), target, value);
    }

    private void accumulateDayTradeCount(int[] otherDayTradeCount) {
      // Loops over the five local slots, so a shorter input array throws
      // ArrayIndexOutOfBoundsException and any entries past the fifth are ignored.
      for (int i = 0; i < dayTradeCount.length; i++) {
        dayTradeCount[i] += otherDayTradeCount[i];
      }
    }

    private void accumulateInitialDayTradeCount(int[] otherInitialDayTradeCount) {
      for (int i = 0; i < initialDayTradeCount.length; i++) {
        initialDayTradeCount[i] += otherInitialDayTradeCount[i];
      }
    }
  }
}
