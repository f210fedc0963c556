/*
 * Holds one account's snapshot for a trading day: an AccountIdentity for static data, a day id, a
 * virtual flag, and two mutable holders, CalculatedRunningValues for computed figures (cash,
 * buying power, net liq, forex and TDA data) and AccountDerivedProperties for billing, margin
 * profiles, restrictions and initial values. Most getters delegate to the identity, its key,
 * version, properties or stored running values, or to one of the holders. Many of them branch on
 * isNgOmsAccount() and then read from TDAAccountData instead, so that data must be present for
 * such accounts. The nested Builder seeds the holders with NaN figures and empty defaults and
 * hands them to the protected constructor. Equality and hashing use only the account key.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.ForexCashBalance;
import com.fenvetro.tos.data.forex.billing.ForexBilling;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.data.tda.TDACallEssence;
import com.fenvetro.tos.data.tda.TDACallSeverity;
import com.fenvetro.tos.data.tda.TDAMarginCallData;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountOatsCode;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingCode;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.fees.ExchangeFeeCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.PMBlockAccountHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Equality and hash code come from the account key alone, so two summaries of the same account on
 * different days, or with different figures, are equal and collide in hash-based collections.
 */
public class AccountSummary implements Serializable {
    private static final long serialVersionUID = -8790669380374565359L;

    /**
     * Source of most static account data; the key, version, properties, stored running values and
     * several margining flags are all reached through it.
     */
    private final AccountIdentity identity;
    /**
     * Also read by getHistoricForexRollDayId, which caps the forex roll day at the day after this
     * one.
     */
    protected final int dayId;
    /**
     * Not final: it is written after construction, by the private setter from Builder.build or
     * directly in the copy constructor.
     */
    private boolean virtual;

    /**
     * The reference is final but the contents are not; setters such as setOptionBP,
     * setUnsettledCashBalance and setTdaAccountData change this shared object in place.
     */
    protected final CalculatedRunningValues calculatedRunningValues;
    /**
     * Mutable in the same way; setBilling, setMarginProfile, setOpenRestrictions and similar
     * setters write straight into this object.
     */
    protected final AccountDerivedProperties derivedProperties;

    /**
     * Stores the given holders by reference, so whoever passes them in, normally the Builder,
     * shares them with the new summary.
     */
    protected AccountSummary(AccountIdentity identity, int dayId, CalculatedRunningValues runningValues,
        AccountDerivedProperties derivedProperties)
    {
        // Set first because other members reach the account key, kind and currency through it.
        this.identity = identity;
        this.dayId = dayId;
        calculatedRunningValues = runningValues;
        this.derivedProperties = derivedProperties;
    }

    /**
     * Creates fresh holders and fills them through copyFrom, so later changes to this copy's
     * holders do not reach the source summary's holder objects.
     */
    @Deprecated
    public AccountSummary(AccountSummary as) {
        // Must be assigned before the forex check below, because hasAssignedForexAccount and
        // getKind read through the identity.
        identity = as.getIdentity();

        dayId = as.dayId;
        // The base currency instrument is a constructor argument of AccountDerivedProperties, so
        // it is taken from the source before the remaining properties are copied in.
        derivedProperties = new AccountDerivedProperties(as.getBaseCurrency());
        calculatedRunningValues = new CalculatedRunningValues();

        calculatedRunningValues.copyFrom(as.getCalculatedRunningValues(), true);
        derivedProperties.copyFrom(as.getAccountDerivedProperties());

        // Uses the same rule as Builder.setForexAccountData: an account with no assigned forex
        // account, a kind that does not support forex, and no forex cash balances in the source
        // gets the shared EMPTY_ACCOUNT instance.
        if (!hasAssignedForexAccount() && !getKind().supportsForex() &&
            as.getForexAccountData().getCashBalances().isEmpty())
        {
            calculatedRunningValues.setForexAccountData(ForexAccountData.EMPTY_ACCOUNT);
        }
        virtual = as.virtual;
    }

    /**
     * Returns the account's futures billing only when it is non-null, its billing id is not 0, and
     * the instrument is a non-null future; in any other case it returns null. For example, a
     * billing with id 0 yields null even for a futures instrument.
     */
    static FuturesBilling getEffectiveBilling(AccountSummary account, Instrument instrument) {
        FuturesBilling futuresBilling = account.getFuturesBilling();
        return futuresBilling != null && futuresBilling.getBillingId() != 0 && instrument != null &&
            instrument.isFuture() ? futuresBilling : null;
    }

    /**
     * Calculates futures commissions for the given execution of the order.
     *
     * @return commissions
     */
    public static double calculateCommissions(FuturesBilling futuresBilling, AccountSummary account,
        ExecutionData ed, OrderData od)
    {
        // Uses the first leg's instrument, or null for a leg-less execution. The boolean argument
        // is true when this execution's quantity equals the order's filled quantity under
        // TosMath.equals, and the execution time is passed through.
        return futuresBilling.calculateCommissions(account.getIdentity(),
            ed.getTag(), ed.getLegsCount() > 0 ? ed.getLeg(0).getInstrument() : null,
            FuturesBilling.calculateQuantity(ed),
            TosMath.equals(ed.getQuantity(), od.getFilledQuantity()),
            ed.getTime());
    }

    /**
     * Order-level variant: the quantity comes from the order itself, the boolean is always true,
     * and Long.MIN_VALUE is passed where the execution variant passes the execution time.
     */
    public static double calculateCommissions(FuturesBilling futuresBilling, AccountSummary account,
        OrderData orderData)
    {
        return futuresBilling.calculateCommissions(account.getIdentity(),
            orderData.getTag(), orderData.getLegsCount() > 0 ? orderData.getLeg(0).getInstrument() : null,
            FuturesBilling.calculateQuantity(orderData), true, Long.MIN_VALUE);
    }

    /**
     * Judges eligibility by the order's underlying instrument, so a null underlying gives a null
     * billing.
     */
    public static FuturesBilling getEffectiveBilling(AccountSummary account, OrderData orderData) {
        return getEffectiveBilling(account, orderData.getUnderlyingInstrument());
    }

    /**
     * Same check as the order variant, but using the execution's underlying instrument.
     */
    public static FuturesBilling getEffectiveBilling(AccountSummary account, ExecutionData orderData) {
        return getEffectiveBilling(account, orderData.getUnderlyingInstrument());
    }

    public int getDayId() {
        return dayId;
    }

    /**
     * Single aggregate figure from the running values; the overload below instead picks one
     * currency's entry from the cash balance list.
     */
    public double getCashBalance() {
        return calculatedRunningValues.getCashBalance();
    }

    public CashBalance getCashBalance(Currency currency) {
        // Looks up the entry for the given currency in the running values' cash balance list.
        return CashBalance.getBalance(getCashBalances(), currency);
    }

    public List<CashBalance> getCashBalances() {
        return calculatedRunningValues.getCashBalances();
    }

    /**
     * Returns base currency instrument of the account
     *
     * @return base currency instrument
     */
    public Instrument getBaseCurrency() {
        return derivedProperties.getCurrencyInstrument();
    }

    public Instrument getForexBaseCurrency() {
        // Looks up the forex cash balance held in the identity's forex currency; returns null when
        // the account has no balance in that currency.
        ForexCashBalance cashBalance = getForexAccountData().getCashBalance(getForexCurrency());

        return cashBalance != null ? cashBalance.getInstrument() : null;
    }

    public double getUnsettledCashBalance() {
        return calculatedRunningValues.getUnsettledCashBalance();
    }

    public void setUnsettledCashBalance(double unsettled_cash_balance) {
        calculatedRunningValues.setUnsettledCashBalance(unsettled_cash_balance);
    }

    public double getCash() {
        return calculatedRunningValues.getCash();
    }

    public double getFuturesCash() {
        return calculatedRunningValues.getFuturesCash();
    }

    public double getFuturesCashSweeped() {
        // NgOms accounts take a stored value directly. Other accounts compute futures subaccount
        // balance plus futures cash minus futures sweeps; for example, 1000 + 200 − 150 gives
        // 1050.
        if (isNgOmsAccount()) {
            return getStoredRunningValues().getNgOmsFuturesCash();
        }
        return getFuturesSubaccountBalance() + getFuturesCash() - getFuturesSweeps();
    }

    public double getOptionBP() {
        // Currently identical to getOptionBPWithoutGroups.
        return getOptionBPWithoutGroups();
    }

    public double getFuturesMargin() {
        return calculatedRunningValues.getFuturesMargin();
    }

    public double getRegularFuturesMargin() {
        return calculatedRunningValues.getRegularFuturesMargin();
    }

    public double getOptionBPWithoutGroups() {
        return calculatedRunningValues.getOptionBP();
    }

    public void setOptionBP(double option_bp) {
        calculatedRunningValues.setOptionBP(option_bp);
    }

    public boolean hasFuturesOrFutureOptions() {
        return calculatedRunningValues.hasFuturesOrFutureOptions();
    }

    public boolean hasFutureOptions() {
        return calculatedRunningValues.hasFutureOptions();
    }

    public double getStockBP() {
        // TDA data, when present, supplies stock buying power directly. Otherwise option BP is
        // scaled by getStockBPFactor; for example, 5000 of option BP on a margin account that is
        // not portfolio-margined gives 10000.
        if (getTdaAccountData() != null) {
            return getTdaAccountData().getStockBP();
        }
        return getOptionBP() * getStockBPFactor();
    }

    public double getDTBP() {
        return calculatedRunningValues.getDTBP();
    }

    public boolean isDtbpHidden() {
        if (isNgOmsAccount()) {
            // DTBP is never hidden for NgOms accounts
            return false;
        }
        // For other accounts DTBP is hidden when the customer is not a pattern day trader or when
        // an EM_CALL restriction is open.
        return !getIdentity().isPatternDayTrader() || hasRestriction(AccountRestriction.EM_CALL);
    }

    public int getNetLiqCount() {
        // Number of day offsets available; valid indexes for getNetLiq(int) run from 0 to this
        // count minus one.
        return getNetLiq().length;
    }

    public double getNetLiq(int dayOffsetIndex, CurrencyConverter converter, Currency target) {
        final Currency source = getCurrency();

        // Offset 0 and NgOms accounts just convert the stored figure from the account currency to
        // the target currency.
        if (0 == dayOffsetIndex || isNgOmsAccount()) {
            return converter.convert(source, target, getNetLiq(dayOffsetIndex));
        }

        Collection<CashBalance> cbs = getCashBalances();
        CashBalance cb = CashBalance.getBalance(cbs, target);

        // When the only cash balance is already in the target currency, its own net liq is
        // returned with no conversion.
        if (cb != null && cbs.size() == 1) {
            return cb.getNetLiq(dayOffsetIndex);
        }

        // With a target-currency balance, the multiplier is the inverse of that balance's net liq
        // rate. Without one, it falls back to the converter's rate from the account currency to
        // the target currency.
        double rate = cb != null ? 1 / cb.getNetLiqRate(dayOffsetIndex) : converter.getConversionRate(source, target);

        double value = 0.0;
        // The target balance is added as is. Each other balance is scaled by its own net liq rate
        // and then by the multiplier. Example: target net liq 100 at rate 1.1 plus another balance
        // of 200 at rate 1.0 gives 100 + 200 × 1.0 / 1.1 ≈ 281.8. An empty list gives 0.0.
        for (CashBalance b : cbs) {
            value += b == cb ? b.getNetLiq(dayOffsetIndex)
                : b.getNetLiq(dayOffsetIndex) * b.getNetLiqRate(dayOffsetIndex) * rate;
        }
        return value;
    }

    public double getNetLiq(int dayOffsetIndex) {
        // An index outside the running values' array throws ArrayIndexOutOfBoundsException.
        return getNetLiq()[dayOffsetIndex];
    }

    protected double[] getNetLiq() {
        return calculatedRunningValues.getNetLiq();
    }

    public double getFuturesNetLiq() {
        return calculatedRunningValues.getFuturesNetLiq();
    }

    public double getEquityNetLiq() {
        return calculatedRunningValues.getEquityNetLiq();
    }

    public ForexAccountData getForexAccountData() {
        return calculatedRunningValues.getForexAccountData();
    }

    public int getHistoricForexRollDayId() {
        // Caps the identity's forex roll day at the day after this snapshot; for example, day 100
        // with roll day 105 gives 101, and with roll day 100 gives 100.
        return Math.min(getDayId() + 1, getForexRollDayId());
    }

    // Forex data
    /**
     * @return forex cash
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexCashBalance() {
        return getForexAccountData().getCash();
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexBp() {
        return getForexAccountData().getForexBp();
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexUPL() {
        return getForexAccountData().getUpl();
    }

    /**
     * @return floating PL of the forex account
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexFPL() {
        return getForexAccountData().getFloatingPL();
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexMargin() {
        return getForexAccountData().getMargin();
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexEquity() {
        return getForexAccountData().getEquity();
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract all forex data
     */
    @Deprecated
    public double getForexRiskLevel() {
        return getForexAccountData().getRiskLevel();
    }

    public boolean hasNotEmptyForexAccount() {
        // NgOms accounts count as having a forex account when the key holds a non-empty forex
        // account code. Other accounts need both the identity flag and non-empty forex data.
        if (isNgOmsAccount()) {
            String forexAccountCode = getForexAccount();
            return forexAccountCode != null && !forexAccountCode.isEmpty();
        }
        return hasForexAccount() && getForexAccountData().isNotEmpty();
    }

    public MarginProfile getMarginProfile(boolean isForexSymbol) {
        // Chooses the forex margin profile for forex symbols and the regular one for everything
        // else, including a null instrument in the Instrument overload.
        return isForexSymbol ? getForexMarginProfile() : getMarginProfile();
    }

    public MarginProfile getMarginProfile(Instrument instrument) {
        return instrument != null && instrument.isForex() ? getForexMarginProfile() : getMarginProfile();
    }

    public MarginProfile getMarginProfile(IPosition position) {
        // Uses the instrument of the position's underlying; the position and its underlying must
        // be non-null.
        return getMarginProfile(position.getUnderlying().getInstrument());
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract forex cash balances data of account
     */
    @Deprecated
    public ForexCashBalance getForexCashBalance(Currency currency) {
        return getForexAccountData().getCashBalance(currency);
    }

    /**
     * @deprecated use {@link #getForexAccountData()} to extract forex cash balances data of account
     */
    @Deprecated
    public Collection<ForexCashBalance> getForexCashBalances() {
        return getForexAccountData().getCashBalances();
    }

    public TDAAccountData getTdaAccountData() {
        return calculatedRunningValues.getTdaAccountData();
    }

    public void setTdaAccountData(TDAAccountData tdaAccountData) {
        calculatedRunningValues.setTdaAccountData(tdaAccountData);
    }

    public double getDayTradingFactor() {
        // Read from account properties. It differs from getDaytradingFactor, which derives 1.0 or
        // 4.0 from the margining and the account kind.
        return getAccountProperties().getDayTradingFactor();
    }

    public double getDTBPRemaining() {
        return getStoredRunningValues().getDTBPRemaining();
    }

    public long getDTBPTime() {
        return getStoredRunningValues().getDTBPTime();
    }

    public ExchangeMembership[] getExchangeMemberships() {
        return getIdentity().getExchangeMemberships();
    }

    public String getExchangeMembershipsString() {
        return getIdentity().getExchangeMembershipsString();
    }

    public long getNgOmsAccountId() {
        return getIdentity().getNgOmsAccountId();
    }

    public String getTraderSegment() {
        return getIdentity().getTraderSegment();
    }

    public String getExternalData() {
        return getIdentity().getExternalData();
    }

    public String getForexAccount() {
        // Read from the account key, as are the other account codes and the NgOms flag.
        return getAccountKey().getForexAccount();
    }

    public long getForexBillingId() {
        return getIdentity().getForexBillingId();
    }

    public Currency getForexCurrency() {
        return getIdentity().getForexCurrency();
    }

    public int getForexMarginProfileId() {
        return getIdentity().getForexMarginProfileId();
    }

    public int getForexRollDayId() {
        return getIdentity().getForexRollDayId();
    }

    public ForexTradingType getForexTradingType() {
        return getIdentity().getForexTradingType();
    }

    public double getForexUPLBalance() {
        return getIdentity().getForexUPLBalance();
    }

    /**
     * Retrieves forex version of the account. <br>
     * Do not confuse it with {@link #getVersion} or {@link #getHistoricVersion()} account versions
     *
     * @return forex version of the account
     * @see #getVersion
     * @see #getHistoricVersion()
     */
    public int getForexVersion() {
        return getIdentity().getForexVersion();
    }

    public String getFuturesAccount() {
        return getAccountKey().getFuturesAccount();
    }

    public long getFuturesBillingId() {
        return getIdentity().getFuturesBillingId();
    }

    public double getFuturesCommissionsYTD() {
        return getIdentity().getFuturesCommissionsYTD();
    }

    public double getEquityCommissionsYTD() {
        return getIdentity().getEquityCommissionsYTD();
    }

    public int getFuturesContractsLevel() {
        return getAccountProperties().getFuturesContractsLevel();
    }

    public double getFuturesLimit() {
        return getAccountProperties().getFuturesLimit();
    }

    public FuturesMargining getFuturesMargining() {
        return getAccountProperties().getFuturesMargining();
    }

    public double getFuturesSubaccountBalance() {
        return getStoredRunningValues().getFuturesBalance();
    }

    public double getFuturesSweeps() {
        return getIdentity().getFuturesSweeps();
    }

    public double getFuturesVolumeMTD() {
        return getIdentity().getFuturesVolumeMTD();
    }

    public String getGUIName() {
        return getIdentity().getGUIName();
    }

    /**
     * @return historic day id of the account
     * @see #getVersion
     */
    public int getHistoricDayId() {
        return getAccountVersion().getHistoricDayId();
    }

    /**
     * @return historic version of the account
     * @see #getVersion
     */
    public int getHistoricVersion() {
        return getAccountVersion().getHistoricVersion();
    }

    public double getIntradayLiqFunds() {
        return getIdentity().getIntradayLiqFunds();
    }

    public AccountKind getKind() {
        return getIdentity().getKind();
    }

    /**
     * @return last day id of the account
     * @see #getVersion
     */
    public int getLastDayId() {
        return getAccountVersion().getLastDayId();
    }

    public MarginingMethod getMarginingMethod() {
        return getIdentity().getMarginingMethod();
    }

    /**
     * @see #isTdamlFullFuturesMargining()
     */
    public boolean isCustomRegTMargining() {
        return getIdentity().isCustomRegTMargining();
    }

    public boolean isTdamlFullFuturesMargining() {
        return getIdentity().isTdamlFullFuturesMargining();
    }

    public MarginingMethod getForexMarginingMethod() {
        return getIdentity().getForexMarginingMethod();
    }

    public MarginingMethod getFuturesMarginingMethod() {
        return getIdentity().getFuturesMarginingMethod();
    }

    public int getMarginProfileId() {
        return getIdentity().getMarginProfileId();
    }

    public int getFuturesMarginProfileId() {
        return getIdentity().getFuturesMarginProfileId();
    }

    /**
     * This flag indicates that account is migrated to NgOms
     */
    public boolean isNgOmsAccount() {
        return getAccountKey().isNgOmsAccount();
    }

    public boolean isForceRemargin() {
        // True only for a portfolio-margined account whose margining method is TDAML.
        return isPortfolioMargining() && getMarginingMethod() == MarginingMethod.TDAML;
    }

    public boolean isPortfolioMargining() {
        // For NgOms accounts the flag comes from TDA data, which must be non-null here. Other
        // accounts are portfolio-margined exactly when their kind is RB_MARGIN.
        return isNgOmsAccount() ? getTdaAccountData().isPortfolioMargining()
            : getKind() == AccountKind.RB_MARGIN;
    }

    /**
     * Retrieves margin subaccount balance.
     *
     * @return the double value of margin subaccount balance
     */
    public double getMarginSubaccountBalance() {
        return getStoredRunningValues().getMarginBalance();
    }

    /**
     * Gets margin settled cash subaccount value.
     */
    public double getMarginSettledCashAmount() {
        return getStoredRunningValues().getAccountRunningValues().getMarginSettledCashAmount();
    }

    public double getStockBPFactor() {
        // Both portfolio-margined and cash-based accounts get factor 1.0; any other account gets
        // 2.0, which doubles option BP in getStockBP.
        if (isPortfolioMargining() || getKind().isCashBased()) {
            return 1.0;
        }
        return 2.0;
    }

    public double getDaytradingFactor() {
        // Returns 1.0 under the same conditions as getStockBPFactor, and 4.0 otherwise.
        if (isPortfolioMargining() || getKind().isCashBased()) {
            return 1.0;
        }
        return 4.0;
    }

    public String getName() {
        return getIdentity().getName();
    }

    public AccountOatsCode getOatsCode() {
        return getIdentity().getOatsCode();
    }

    public String getOfficeCode() {
        return getIdentity().getOfficeCode();
    }

    public long getOpenTime() {
        return getIdentity().getOpenTime();
    }

    public OptionApprovalLevel getOptionLevel() {
        return getAccountProperties().getOptionLevel();
    }

    public long getOvernightIsZeroTill() {
        return getIdentity().getOvernightIsZeroTill();
    }

    public double getOvernightLiqFunds() {
        return getIdentity().getOvernightLiqFunds();
    }

    /**
     * Retrieves the version of account properties.<br>
     * Do not confuse it with {@link #getVersion} or {@link #getHistoricVersion()} account versions and
     * {@link #getForexVersion() forex version}
     *
     * @return account properties version
     * @see #getVersion
     * @see #getHistoricVersion()
     */
    public int getPropertiesVersion() {
        return getAccountVersion().getPropertiesVersion();
    }

    public double getRBMMultiplier() {
        return getIdentity().getRBMMultiplier();
    }

    public String getRepCode() {
        return getIdentity().getRepCode();
    }

    public String getSecureAccountCode() {
        return getAccountKey().getSecureAccountCode();
    }

    public String getSecureForexAccount() {
        return getAccountKey().getSecureForexAccount();
    }

    public String getSecureGUIName() {
        return getIdentity().getSecureGUIName();
    }

    public double getShortSubaccountBalance() {
        return getStoredRunningValues().getShortBalance();
    }

    /**
     * Gets short settled cash subaccount value.
     */
    public double getShortSettledCashAmount() {
        return getStoredRunningValues().getAccountRunningValues().getShortSettledCashAmount();
    }

    public double getSMAValue() {
        return getStoredRunningValues().getSMAValue();
    }

    public double getCashReceipts() {
        return getStoredRunningValues().getCashReceipts();
    }

    public double getCashHold() {
        return getStoredRunningValues().getCashHold();
    }

    public AccountStatus getStatus() {
        return getIdentity().getStatus();
    }

    public StoredRunningValues getStoredRunningValues() {
        return getIdentity().getStoredRunningValues();
    }

    public String getTDAAccountCode() {
        return getAccountKey().getTDAAccountCode();
    }

    public String getTDASecuritiesCommissionScheduleName() {
        // Returns null when TDA data is absent or has no equities billing, instead of failing.
        return getTdaAccountData() != null && getTdaAccountData().getEquitiesBilling() != null ?
            getTdaAccountData().getEquitiesBilling().getName() : null;
    }

    public int getTotalDayTradesCount() {
        return getIdentity().getTotalDayTradesCount();
    }

    public int getTradesPerMonthCount() {
        return getIdentity().getTradesPerMonthCount();
    }

    public AccountType getType() {
        return getIdentity().getType();
    }

    /**
     * Gives the current version of this account.
     *
     * @return version of this account
     * @see AccountSummary#getHistoricVersion
     */
    public int getVersion() {
        return getAccountVersion().getVersion();
    }

    public boolean hasAssignedForexAccount() {
        return getAccountKey().hasAssignedForexAccount();
    }

    public boolean hasAssignedFuturesAccount() {
        return getAccountKey().hasAssignedFuturesAccount();
    }

    public boolean hasDaytradingLimits() {
        return getIdentity().hasDaytradingLimits();
    }

    /**
     * Current DTBP UI rules: DTBP is shown for pattern day traders that either have
     * day trading limits or are NgOms accounts.
     *
     * @return whether current DTBP needs to be shown to the caller or not.
     */
    public boolean shallShowDtbp() {
        return isPatternDayTrader() && (hasDaytradingLimits() || isNgOmsAccount());
    }

    public boolean hasForexAccount() {
        return getIdentity().hasForexAccount();
    }

    public boolean isVirtual() {
        return virtual;
    }

    private void setVirtual(boolean virtual) {
        // Private, so within this file it is reached only from Builder.build; the copy constructor
        // assigns the field directly.
        this.virtual = virtual;
    }

    @Override
    public String toString() {
        // Uses the current cash and option BP, which read as NaN when the Builder never set them.
        return identity.toString() + " $" + getCash() + "/" + getOptionBP();
    }

    public double convertToAccountCurrency(CurrencyConverter currencyConverter, MulticurrencyEntity entity,
        double amount)
    {
        // Forex-denominated entities convert into the identity's forex currency, and all others
        // into the account currency; the source currency is always the entity's own.
        Currency target = entity.getCurrency().isForex() ? getForexCurrency() : getCurrency();
        return currencyConverter.convert(entity.getCurrency(), target, amount);
    }

    public boolean hasWorkingOrders() {
        return calculatedRunningValues.hasWorkingOrders();
    }

    public void setHasWorkingOrders(boolean hasWorkingOrders) {
        calculatedRunningValues.setHasWorkingOrders(hasWorkingOrders);
    }

    public List<TradeOffer> getOpenTradeOffers() {
        return calculatedRunningValues.getOpenTradeOffers();
    }

    public void setOpenTradeOffers(List<TradeOffer> openTradeOffers) {
        calculatedRunningValues.setOpenTradeOffers(openTradeOffers);
    }

    public int getTotalFreeTradesCount() {
        // NgOms accounts take the count from TDA data. Others sum trades left over all open trade
        // offers, so an empty list gives 0.
        if (isNgOmsAccount()) {
            return getTdaAccountData().getFreeTradesCount();
        }
        int result = 0;
        for (TradeOffer offer : getOpenTradeOffers()) {
            result += offer.getTradesLeft();
        }
        return result;
    }

    public Billing getBilling() {
        return derivedProperties.getBilling();
    }

    public FuturesBilling getFuturesBilling() {
        // The NgOms branch reads from TDA data, so getEffectiveBilling also depends on that data
        // for such accounts.
        return isNgOmsAccount() ? getTdaAccountData().getFuturesBilling() : derivedProperties.getFuturesBilling();
    }

    /**
     * Set billing for account
     *
     * @param billing account billing
     */
    public void setBilling(Billing billing) {
        // Writes into the shared derived properties. The NgOms branch of getFuturesBilling and
        // getFinancingProfile ignores values set this way.
        derivedProperties.setBilling(billing);
    }

    /**
     * Set futures billing for account
     *
     * @param futuresBilling account futures billing
     */
    public void setFuturesBilling(FuturesBilling futuresBilling) {
        derivedProperties.setFuturesBilling(futuresBilling);
    }

    /**
     * Set exchange fee calculator for account.
     *
     * @param exchangeFeeCalculator exchange fee calculator
     */
    public void setExchangeFeeCalculator(ExchangeFeeCalculator exchangeFeeCalculator) {
        derivedProperties.setExchangeFeeCalc(exchangeFeeCalculator);
    }

    public ExchangeFeeCalculator getExchangeFeeCalculator() {
        return derivedProperties.getExchangeFeeCalc();
    }

    public void setForexBilling(ForexBilling forexBilling) {
        derivedProperties.setForexBilling(forexBilling);
    }

    public ForexBilling getForexBilling() {
        return derivedProperties.getForexBilling();
    }

    public MarginProfile getMarginProfile() {
        return derivedProperties.getMarginProfile();
    }

    public void setMarginProfile(MarginProfile marginProfile) {
        derivedProperties.setMarginProfile(marginProfile);
    }

    public FuturesMarginProfile getFuturesMarginProfile() {
        return derivedProperties.getFuturesMarginProfile();
    }

    public void setFuturesMarginProfile(FuturesMarginProfile marginProfile) {
        derivedProperties.setFuturesMarginProfile(marginProfile);
    }

    public MarginProfile getForexMarginProfile() {
        return derivedProperties.getForexMarginProfile();
    }

    public void setForexMarginProfile(MarginProfile marginProfile) {
        derivedProperties.setForexMarginProfile(marginProfile);
    }

    public FinancingProfile getFinancingProfile() {
        // For NgOms accounts the profile comes from TDA data, so setFinancingProfile has no
        // visible effect for them.
        return isNgOmsAccount() ? getTdaAccountData().getForexFinancingProfile()
            : derivedProperties.getFinancingProfile();
    }

    public void setFinancingProfile(FinancingProfile financingProfile) {
        derivedProperties.setFinancingProfile(financingProfile);
    }

    public Map<AccountRestriction, Long> getOpenRestrictions() {
        return derivedProperties.getOpenRestrictions();
    }

    public void setOpenRestrictions(Map<AccountRestriction, Long> openRestrictions) {
        derivedProperties.setOpenRestrictions(openRestrictions);
    }

    public boolean hasRestriction(AccountRestriction restriction) {
        // Only the presence of the key matters; the Long value stored with a restriction is
        // ignored. The map must be non-null.
        return getOpenRestrictions().containsKey(restriction);
    }

    public List<AccountTradeRestriction> getOpenTradeRestrictions() {
        return derivedProperties.getOpenTradeRestrictions();
    }

    public void setOpenTradeRestrictions(List<AccountTradeRestriction> openRestrictions) {
        derivedProperties.setOpenTradeRestrictions(openRestrictions);
    }

    public AccountInitialValues getInitialValues() {
        return derivedProperties.getInitialValues();
    }

    public void setInitialValues(AccountInitialValues initialValues) {
        derivedProperties.setInitialValues(initialValues);
    }

    public CalculatedRunningValues getCalculatedRunningValues() {
        return calculatedRunningValues;
    }

    public AccountDerivedProperties getAccountDerivedProperties() {
        return derivedProperties;
    }

    public AccountIdentity getIdentity() {
        return identity;
    }

    public AccountKey getAccountKey() {
        return identity.getAccountKey();
    }

    public AccountVersion getAccountVersion() {
        return identity.getAccountVersion();
    }

    public OrderManagementSystem getOms() {
        return identity.getOms();
    }

    public int[] getDayTradesCount() {
        return getStoredRunningValues().getDayTradesCount();
    }

    public int[] getInitialDayTradesCount() {
        return getStoredRunningValues().getInitialDayTradesCount();
    }

    public String getAccountCode() {
        return getAccountKey().getAccountCode();
    }

    /**
     * Gets the tos internal account id.
     *
     * @return account id.
     */
    public int getAccountId() {
        return getIdentity().getAccountId();
    }

    /**
     * Retrieves account properties
     *
     * @return account properties
     */
    public AccountProperties getAccountProperties() {
        return getIdentity().getAccountProperties();
    }

    public String getBaseCurrencySymbol() {
        return getIdentity().getBaseCurrencySymbol();
    }

    public long getBillingId() {
        return getIdentity().getBillingId();
    }

    public double getBPAdjustment() {
        return getAccountProperties().getBPAdjustment();
    }

    public double getCashAvailableForTrading() {
        return getStoredRunningValues().getCashAvailableForTrading();
    }

    public double getCashAvailableForWithdrawal() {
        return getStoredRunningValues().getCashAvailableForWithdrawal();
    }

    public double getAvailableFundsForTradingWithMmf() {
        return isNgOmsAccount() ?
            getTdaAccountData().getAvailableFundsForTradingWithMmf() :
            getStoredRunningValues().getCashAvailableForTrading();
    }

    public double getAvailableFundsForWithdrawalWithMmf() {
        return isNgOmsAccount() ?
            getTdaAccountData().getAvailableFundsForWithdrawalWithMmf() :
            getStoredRunningValues().getCashAvailableForWithdrawal();
    }

    /**
     * Retrieves cash subaccount balance.
     *
     * @return the double value of cash subaccount balance
     */
    public double getCashSubaccountBalance() {
        return getStoredRunningValues().getCashBalance();
    }

    /**
     * Gets cash settled cash subaccount value.
     */
    public double getCashSettledCashAmount() {
        return getStoredRunningValues().getAccountRunningValues().getCashSettledCashAmount();
    }

    /**
     * Returns current maintenance call
     */
    public double getCurrentMaintenanceCall() {
        if (isNgOmsAccount()) {
            // NgOms accounts report only a call of CURRENT severity. Other accounts report the
            // house maintenance call from initial values, or 0.0 when none are set.
            return findCurrentCallValueOrDefault(getTdaAccountData().getMaintenanceCall());
        } else {
            return getInitialValues() != null ? getInitialValues().getHouseMaintenanceCall() : 0.0;
        }
    }

    /**
     * Returns current Reg T call
     */
    public double getCurrentRegulationTCall() {
        if (isNgOmsAccount()) {
            return findCurrentCallValueOrDefault(getTdaAccountData().getRegulationCall());
        }

        AccountInitialValues initialValues = getInitialValues();
        double currentRegTCall = 0.0;
        if (initialValues != null) {
            // A NaN money-market figure is treated as 0 so it cannot turn the whole result into
            // NaN.
            double mmFunds = Double.isNaN(initialValues.getMmFunds()) ? 0.0 : initialValues.getMmFunds();
            // A call exists only when SMA plus money-market funds is negative. For example, SMA
            // −500 and funds 200 give min(−300, 0) = −300, so the call is 300; an SMA of 400 gives
            // 0.
            currentRegTCall = Math.abs(Math.min(initialValues.getSMAValue() + mmFunds, 0.0));
        }
        return currentRegTCall;
    }

    public double getCurrentDayTradingEquityCall() {
        if (isNgOmsAccount()) {
            // Same severity filter as the other NgOms call getters; otherwise the equity call from
            // initial values, or 0.0 without them.
            return findCurrentCallValueOrDefault(getTdaAccountData().getDayEquityCall());
        }

        return getInitialValues() != null ? getInitialValues().getEquityCall() : 0.0;
    }

    /**
     * Returns current DTBP call
     */
    public double getCurrentDTBPCall() {
        if (isNgOmsAccount()) {
            // NgOms accounts read the day trading call from TDA data; others read the DTBP call
            // from initial values, with 0.0 as the default.
            return findCurrentCallValueOrDefault(getTdaAccountData().getDayTradingCall());
        } else {
            return getInitialValues() != null ? getInitialValues().getDTBPCall() : 0.0;
        }
    }

    /**
     * Retrieves clearing code of symbol
     *
     * @param symbol needed symbol
     * @return clearing code of such symbol
     */
    public ClearingCode getClearingCode(Composite<?> symbol) {
        return getIdentity().getClearingCode(symbol);
    }

    public int getClearingDayId() {
        return getIdentity().getClearingDayId();
    }

    public ClearingFirm getClearingFirm() {
        return getIdentity().getClearingFirm();
    }

    public long getCloseTime() {
        return getIdentity().getCloseTime();
    }

    /**
     * Retrieves currency of the account
     *
     * @return currency
     */
    public Currency getCurrency() {
        return getIdentity().getCurrency();
    }

    /**
     * Retrieves currency for specific entity
     *
     * @return currency
     */
    public Currency getCurrencyFor(MulticurrencyEntity entity) {
        return getIdentity().getCurrencyFor(entity);
    }

    /**
     * Determines whether the customer is a Pattern DayTrader.
     *
     * @return true if he is, false otherwise.
     */
    public boolean isPatternDayTrader() {
        return getIdentity().isPatternDayTrader();
    }

    public boolean isPMBlock() {
        // Requires an open BF restriction and the helper's group check on this account; the helper
        // is consulted only when the restriction is present.
        return getOpenRestrictions().containsKey(AccountRestriction.BF) && PMBlockAccountHelper.isValidForGroup(this);
    }

    public boolean isAutotrade() {
        return getOpenRestrictions().containsKey(AccountRestriction.AUTOTRADE);
    }

    public boolean isSOMSAccount() {
        return getAccountProperties().isSOMSAccount();
    }

    public boolean isSCHWSuffixAccount() {
        // Case-sensitive suffix test on the account code.
        return getAccountCode().endsWith("SCHW");
    }

    public boolean isCryptoEligible() {
        // All four conditions must hold: a trading status, TDA as clearing firm, a kind that
        // allows crypto, and no open CRYPTO restriction.
        return getStatus().isTrading() && getClearingFirm() == ClearingFirm.TDA &&
            getKind().isCryptoAllowed() && !hasRestriction(AccountRestriction.CRYPTO);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both use only the account key.
        return getAccountKey().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Subclass instances pass the instanceof test, so they compare equal to a plain summary
        // with the same key.
        if (o instanceof AccountSummary) {
            return getAccountKey().equals(((AccountSummary) o).getAccountKey());
        }
        return false;
    }

    public double getTotalCash() {
        return calculatedRunningValues.getTotalCash();
    }

    public int getFinancingDayId() {
        return getIdentity().getFinancingDayId();
    }

    /**
     * Collects identity, day id, virtual flag and the two holders, then creates the summary in
     * build(). The day id defaults to 0 and the flag to false until they are set.
     */
    public static class Builder {

        private AccountIdentity accountIdentity;
        private int dayId;
        private boolean isVirtual;
        private CurrencyConverter currencyConverter;

        private final CalculatedRunningValues calculatedRunningValues;
        private AccountDerivedProperties derivedProperties;

        public Builder(AccountIdentity other) {
            accountIdentity = other;
            calculatedRunningValues = new CalculatedRunningValues();

            // Unset figures start as NaN so that values never calculated can be told apart from
            // real zeros.
            calculatedRunningValues.setCash(Double.NaN, Double.NaN);
            calculatedRunningValues.setOptionBP(Double.NaN);
            calculatedRunningValues.setRegularFuturesMargin(Double.NaN);
            calculatedRunningValues.setFuturesMargin(Double.NaN);
            calculatedRunningValues.setDTBP(Double.NaN);
            // Empty forex data and an empty cash balance list let getters that walk these
            // collections work before any data is set.
            calculatedRunningValues.setForexAccountData(ForexAccountData.EMPTY_ACCOUNT);
            calculatedRunningValues.setCashBalances(Collections.emptyList());

            // Defaults to a USD base currency with undefined billing and empty margin profiles;
            // setCurrencyInstrument replaces the currency when needed.
            derivedProperties = new AccountDerivedProperties(Instrument.USD);
            derivedProperties.setBilling(Billing.UNDEFINED);
            derivedProperties.setFuturesBilling(FuturesBilling.EMPTY);
            derivedProperties.setMarginProfile(MarginProfile.EMPTY_PROFILE);
            derivedProperties.setFuturesMarginProfile(FuturesMarginProfile.EMPTY_PROFILE);
        }

        public Builder(AccountSummary other) {
            this(other.getIdentity());

            // The cash balances are set before the running values are copied in, and the currency
            // is set before the derived properties are copied, so those later copies are applied
            // last.
            setTime(other.getDayId())
                .setCashBalances(other.getCashBalances())
                .setCurrencyInstrument(other.getBaseCurrency())
                .setVirtual(other.isVirtual())
                .setCalculatedRunningValues(other.getCalculatedRunningValues())
                .setDerivedProperties(other.getAccountDerivedProperties());
        }

        private Builder setDerivedProperties(AccountDerivedProperties accountDerivedProperties) {
            // Copies into the builder's current object rather than adopting the other summary's
            // instance, so the two summaries do not share derived properties.
            this.derivedProperties.copyFrom(accountDerivedProperties);
            return this;
        }

        private Builder setCalculatedRunningValues(CalculatedRunningValues calculatedRunningValues) {
            // Passes false to copyFrom, where the deprecated copy constructor passes true.
            this.calculatedRunningValues.copyFrom(calculatedRunningValues, false);
            return this;
        }

        private Builder setCurrencyConverter(CurrencyConverter currencyConverter) {
            this.currencyConverter = currencyConverter;
            return this;
        }

        public Builder setNetLiq(double... netLiq) {
            // A call with no values leaves the existing net liq array untouched instead of
            // installing an empty one.
            if (0 != netLiq.length)
                calculatedRunningValues.setNetLiq(netLiq);
            return this;
        }

        public Builder setAccountIdentity(AccountIdentity accountIdentity) {
            this.accountIdentity = accountIdentity;
            return this;
        }

        public Builder setTime(int dayId) {
            // Behaves exactly like setDayId; both only store the day id.
            this.dayId = dayId;
            return this;
        }

        public Builder setDayId(int dayId) {
            this.dayId = dayId;
            return this;
        }

        public Builder setCashBalances(List<CashBalance> cashBalances) {
            calculatedRunningValues.setCashBalances(cashBalances);
            return this;
        }

        public Builder setCurrencyInstrument(Instrument currencyInstrument) {
            // The check is by reference, so an equal but distinct instrument instance still
            // triggers a rebuild. Since the currency is fixed at construction, a new properties
            // object is made and the earlier settings are copied into it.
            if (this.derivedProperties.getCurrencyInstrument() != currencyInstrument) {
                AccountDerivedProperties oldDerivedProperties = this.derivedProperties;
                this.derivedProperties = new AccountDerivedProperties(currencyInstrument);
                this.derivedProperties.copyFrom(oldDerivedProperties);
            }
            return this;
        }

        public Builder setForexAccountData(ForexAccountData forexAccountData) {
            // Uses the identity held by the builder at this moment, so the identity should be set
            // before this call. The data must be non-null, because its cash balances are read.
            if (!accountIdentity.hasAssignedForexAccount() && !accountIdentity.getKind().supportsForex() &&
                forexAccountData.getCashBalances().isEmpty())
            {
                forexAccountData = ForexAccountData.EMPTY_ACCOUNT;
            }

            calculatedRunningValues.setForexAccountData(forexAccountData);
            return this;
        }

        public Builder setTDAAccountData(TDAAccountData tdaAccountData) {
            calculatedRunningValues.setTdaAccountData(tdaAccountData);
            return this;
        }

        public Builder setMarginProfile(MarginProfile marginProfile) {
            this.derivedProperties.setMarginProfile(marginProfile);
            return this;
        }

        public Builder setFuturesMarginProfile(FuturesMarginProfile futuresMarginProfile) {
            this.derivedProperties.setFuturesMarginProfile(futuresMarginProfile);
            return this;
        }

        public Builder setForexMarginProfile(MarginProfile forexMarginProfile) {
            this.derivedProperties.setForexMarginProfile(forexMarginProfile);
            return this;
        }

        public Builder setFinancingProfile(FinancingProfile financingProfile) {
            this.derivedProperties.setFinancingProfile(financingProfile);
            return this;
        }

        public Builder setVirtual(boolean virtual) {
            isVirtual = virtual;
            return this;
        }

        public Builder setBilling(Billing billing) {
            this.derivedProperties.setBilling(billing);
            return this;
        }

        public Builder setFuturesBilling(FuturesBilling billing) {
            this.derivedProperties.setFuturesBilling(billing);
            return this;
        }

        public Builder setForexBilling(ForexBilling billing) {
            this.derivedProperties.setForexBilling(billing);
            return this;
        }

        public Builder setExchangeFeeCalculator(ExchangeFeeCalculator calculator) {
            this.derivedProperties.setExchangeFeeCalc(calculator);
            return this;
        }

        public Builder setOpenRestrictions(Map<AccountRestriction, Long> openRestrictions) {
            this.derivedProperties.setOpenRestrictions(openRestrictions);
            return this;
        }

        public Builder setOpenTradeOffers(List<TradeOffer> openTradeOffers) {
            this.calculatedRunningValues.setOpenTradeOffers(openTradeOffers);
            return this;
        }

        public Builder setOpenTradeRestrictions(List<AccountTradeRestriction> openRestrictions) {
            this.derivedProperties.setOpenTradeRestrictions(openRestrictions);
            return this;
        }

        public Builder setInitialValues(AccountInitialValues initialValues) {
            this.derivedProperties.setInitialValues(initialValues);
            return this;
        }

        public AccountSummary build() {
            // The builder's own holders go into the summary by reference, so calling builder
            // setters after build() changes that summary, and a second build() shares the same
            // holders.
            AccountSummary result = new AccountSummary(accountIdentity, dayId, calculatedRunningValues, derivedProperties);
            // The virtual flag is not a constructor argument, so it is applied after construction
            // through the private setter.
            result.setVirtual(isVirtual);
            return result;
        }
    }


    private static double findCurrentCallValueOrDefault(TDAMarginCallData tdaMarginCallData) {
        // Returns 0.0 when the call data or its call is null, or when the call's severity is
        // anything other than CURRENT; otherwise it returns the call amount.
        return Optional.ofNullable(tdaMarginCallData)
            .map(TDAMarginCallData::getCall)
            .filter(call -> call.getSeverity() == TDACallSeverity.CURRENT)
            .map(TDACallEssence::getAmount)
            .orElse(0.0);
    }
}
