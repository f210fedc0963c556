/*
 * Holds one account's identity and settings as a single value: its version and key, a bundle of
 * account properties, a set of stored running values, and a separate forex version number.
 * Instances come only from the nested Builder, which starts from defaults or copies an existing
 * account. Builder.build checks the day-trading buying power (DTBP) value and then hands the
 * builder to the private constructor, which turns its flat fields into AccountProperties and
 * StoredRunningValues. Most getters pass through to one of those two objects, while equals and
 * hashCode compare only the account key. The static isValid* methods return an error message, or
 * null when the value is allowed, and getClearingCode picks a clearing code from the firm, the
 * account kind and the legs of an order composite.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountOatsCode;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingCode;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.TransitionGroup;
import com.fenvetro.tos.enums.UserSearchCriterion;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.CodeUtil;
import com.fenvetro.tos.util.TradingFormatters;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * AccountIdentity class itself is immutable,
 * but some of its properties are not immutable (timeline)
 */
@UsedByNGA
public class AccountIdentity implements Serializable {
    private static final long serialVersionUID = 3658149260654215965L;

    /**
     * Upper length bound that isValidName passes to CodeUtil.isValidString, with 0 as the other
     * bound; changing it changes which names isValidName accepts.
     */
    public static final int MAX_NAME_LENGTH = 50;

    public static final int TOTAL_ACC_ID = -1;

    /**
     * Kept outside AccountVersion and AccountProperties; Builder(AccountIdentity) copies it
     * directly, so it survives rebuilding an account from an existing one.
     */
    protected final int forexVersion;

    // Account properties
    protected final AccountProperties accountProperties;

    // Stored running values
    protected final StoredRunningValues storedValues;

    // Version of account
    protected final AccountVersion accountVersion;

    /**
     * Runs only through Builder.build, after the DTBP check and after a zero DTBP time has forced
     * the remaining DTBP to positive infinity. The AccountVersion is assembled anew from the
     * builder's key and version fields, and the nested stored-values builder is built here, so
     * later changes to the builder do not reach this instance.
     */
    private AccountIdentity(final Builder builder) {
        this.accountVersion = builder.getAccountVersion();
        this.forexVersion = builder.forexVersion;
        this.accountProperties = new AccountProperties(builder);
        this.storedValues = builder.storedValues.build();
    }

    static public ClearingCode getClearingCode(ClearingFirm clearingFirm, AccountIdentity account,
            Composite<?> composite)
    {
        // Both checks run before the firm is looked at, so even the TDW branch, which reads
        // neither argument, rejects a null account or composite. A null clearingFirm passes these
        // checks and ends in the final else with UnsupportedOperationException.
        if (account == null)
            throw new NullPointerException("account");
        if (composite == null)
            throw new NullPointerException("composite");
        // PENSON and TDA share one rule: the first leg whose instrument is a non-future option
        // decides, and because the answer then depends only on the account kind, the remaining
        // legs never matter. For example, a stock leg followed by such an option leg on an
        // RB_MARGIN account gives PENSON_CMTA_111, and the same legs on a MARGIN account give
        // PENSON_CMTA_234.
        if (clearingFirm == ClearingFirm.PENSON) {
            for (CompositeLeg leg : composite.getLegs()) {
                if (leg.getInstrument().isNonFutureOption())
                    return account.getKind() == AccountKind.RB_MARGIN ?
                            ClearingCode.PENSON_CMTA_111 : ClearingCode.PENSON_CMTA_234;
            }
            // Reached when no leg matched, including a composite with no legs at all.
            return ClearingCode.PENSON_EQUITY;
        } else if (clearingFirm == ClearingFirm.TDW) {
            // The TDW code ignores both the legs and the account kind.
            return ClearingCode.TDW;
        } else if (clearingFirm == ClearingFirm.TDA) {
            for (CompositeLeg leg : composite.getLegs()) {
                if (leg.getInstrument().isNonFutureOption())
                    return account.getKind() == AccountKind.RB_MARGIN ?
                            ClearingCode.TDA_CMTA_778 : ClearingCode.TDA_CMTA_777;
            }
            // Same fallback as PENSON: no non-future-option leg means the equity code.
            return ClearingCode.TDA_EQUITY;
        } else {
            // Any firm without its own branch here is rejected instead of getting a default code.
            throw new UnsupportedOperationException("Unknown clearing code for " + clearingFirm);
        }
    }

    // ---- Getters ----
    public AccountProperties getAccountProperties() {
        // The getters below read through to accountProperties or storedValues; this object keeps
        // no copies of those values.
        return this.accountProperties;
    }

    public StoredRunningValues getStoredRunningValues() {
        return this.storedValues;
    }

    public AccountVersion getAccountVersion() {
        return this.accountVersion;
    }

    public final String getName() {
        return this.accountProperties.getName();
    }

    public AccountPermissionProperties getPermissionProperties() {
        // Builds a new AccountPermissionProperties on each call, so two calls never return the
        // same instance.
        return new AccountPermissionProperties(this);
    }

    /**
     * getName, getType, getKind, getOms, getStatus, getOpenTime and getCloseTime are final, so a
     * subclass cannot change them, while the other getters can be overridden.
     */
    public final AccountType getType() {
        return this.accountProperties.getType();
    }

    public final AccountKind getKind() {
        return this.accountProperties.getKind();
    }

    public final OrderManagementSystem getOms() {
        // The properties object names this value getOrderManagementSystem.
        return this.accountProperties.getOrderManagementSystem();
    }

    public final AccountStatus getStatus() {
        return this.accountProperties.getStatus();
    }

    public final long getOpenTime() {
        return this.accountProperties.getOpenTime();
    }

    public final long getCloseTime() {
        return this.accountProperties.getCloseTime();
    }

    public boolean isPatternDayTrader() {
        return this.accountProperties.isPatternDayTrader();
    }

    public boolean isCustomRegTMargining() {
        return this.accountProperties.isCustomRegTMarginig();
    }

    public boolean isTdamlFullFuturesMargining() {
        return this.accountProperties.isTdamlFullFuturesMargining();
    }

    public double getFuturesLimit() {
        return this.accountProperties.getFuturesLimit();
    }

    public long getBillingId() {
        return this.accountProperties.getBillingId();
    }

    public double getBPAdjustment() {
        return this.accountProperties.getBPAdjustment();
    }

    public double getDayTradingFactor() {
        return this.accountProperties.getDayTradingFactor();
    }

    /**
     * True only when a DTBP time has been recorded and the kind is not RB_MARGIN. For example,
     * time 0 gives false for any kind, a recorded time on a MARGIN account gives true, and the
     * same time on an RB_MARGIN account gives false.
     */
    public boolean hasDaytradingLimits() {
        // Daytrading limits are not applied to RB margin accounts
        return this.getDTBPTime() != 0 &&
               this.getKind() != AccountKind.RB_MARGIN;
    }

    public double getDTBPRemaining() {
        // Positive infinity whenever the DTBP time is 0, since Builder.build forces that value in
        // that case.
        return this.storedValues.getDTBPRemaining();
    }

    public long getDTBPTime() {
        return this.storedValues.getDTBPTime();
    }

    public double getSMAValue() {
        return this.storedValues.getSMAValue();
    }

    public double getMarginSubaccountBalance() {
        return this.storedValues.getMarginBalance();
    }

    public double getShortSubaccountBalance() {
        return this.storedValues.getShortBalance();
    }

    public double getCashSubaccountBalance() {
        return this.storedValues.getCashBalance();
    }

    public double getCashAvailableForTrading() {
        return this.storedValues.getCashAvailableForTrading();
    }

    public double getCashAvailableForWithdrawal() {
        return this.storedValues.getCashAvailableForWithdrawal();
    }

    public double getFuturesSubaccountBalance() {
        return this.storedValues.getFuturesBalance();
    }

    public double getFuturesSweeps() {
        return this.storedValues.getFuturesSweeps();
    }

    public double getRBMMultiplier() {
        return this.accountProperties.getRBMMultiplier();
    }

    public ClearingFirm getClearingFirm() {
        return this.accountProperties.getClearingFirm();
    }

    public String getOfficeCode() {
        return this.accountProperties.getOfficeCode();
    }

    public String getRepCode() {
        return this.accountProperties.getRepCode();
    }

    public int getClearingDayId() {
        return this.accountProperties.getClearingDayId();
    }

    public ClearingCode getClearingCode(Composite<?> composite) {
        // Uses this account's own clearing firm, so the null checks and the exception for unknown
        // firms in the static overload apply here too.
        return getClearingCode(this.getClearingFirm(), this, composite);
    }

    public boolean hasForexAccount() {
      // Because && binds tighter than ||, this reads as: an assigned forex account, or else a demo
      // type whose kind supports forex and whose key is not a TDA green account. For example, a
      // demo account with a supporting kind and a green key, but no assigned forex account, gives
      // false.
      return getAccountKey().hasAssignedForexAccount() ||
          getType().isDemo() && getKind().supportsForex() && !getAccountKey().isTDAGreenAccount();
    }

    public double getForexUPLBalance() {
        return this.storedValues.getForexUPLBalance();
    }

    public int getForexVersion() {
        return this.forexVersion;
    }

    public int[] getDayTradesCount() {
        // Builder.isValidDayTrades accepts only arrays of exactly five counts.
        return this.storedValues.getDayTradesCount();
    }

    public ExchangeMembership[] getExchangeMemberships() {
        return this.accountProperties.getExchangeMemberships();
    }

    public String getExchangeMembershipsString() {
        // A null array gives an empty string, and so does an empty array, because the loop then
        // adds nothing.
        if (this.getExchangeMemberships() == null)
            return "";

        final StringBuilder builder = new StringBuilder();
        // Each entry becomes "exchange=type;" using the enum toString values, so two entries give
        // "X=FULL;Y=FULL;" with a trailing semicolon. This is the same key=value; shape that
        // Builder.setExchangeMembershipByString splits.
        for (final ExchangeMembership membership : this.getExchangeMemberships()) {
            builder.append(membership.getExchange().toString())
                   .append("=")
                   .append(membership.getMembershipType().toString())
                   .append(";");
        }
        return builder.toString();
    }

    public int getTotalDayTradesCount() {
        // Adds every entry; for example {1, 0, 2, 0, 0} gives 3. A null array makes the loop throw
        // NullPointerException. Five counts that pass isValidDayTradesCount sum to at most 500000,
        // which fits in an int.
        int sum = 0;
        for (int trade : this.getDayTradesCount())
            sum += trade;
        return sum;
    }

    public String getGUIName() {
        // Produces "CODE (name)"; a null name is printed as "null" by string concatenation.
        return this.getAccountKey().getAccountCode() + " (" + this.getName() + ")";
    }

    public String getSecureGUIName() {
        // Same layout as getGUIName, with the account code taken from getSecureAccountCode.
        return this.getAccountKey().getSecureAccountCode() + " (" + this.getName() + ")";
    }

    public Currency getCurrency() {
        return this.accountProperties.getCurrency();
    }

    public String getBaseCurrencySymbol() {
        return getCurrency().getSymbol();
    }

    public int getForexMarginProfileId() {
        return this.accountProperties.getForexMarginProfileId();
    }

    public int getFinancingProfileId() {
        return this.accountProperties.getFinancingProfileId();
    }

    public FuturesMargining getFuturesMargining() {
        return this.accountProperties.getFuturesMargining();
    }

    public Currency getForexCurrency() { // Multicurrency
        // Returns FX_USD whatever the account's base currency is; getCurrencyFor relies on this
        // for forex entities.
        return Currency.FX_USD;
    }

    public Currency getCurrencyFor(MulticurrencyEntity suite) {
        // A null entity, or one with no currency, maps to UNKNOWN instead of throwing.
        if (suite == null || suite.getCurrency() == null)
            return Currency.UNKNOWN;

        // Forex currencies map to getForexCurrency, and any other currency maps to the account's
        // base currency, so a non-forex entity priced in another currency still reports the base
        // currency.
        return suite.getCurrency().isForex() ? this.getForexCurrency() : this.getCurrency();
    }

    public double getOvernightLiqFunds() {
        return this.storedValues.getOvernightLiqFunds();
    }

    public double getIntradayLiqFunds() {
        return this.storedValues.getIntradayLiqFunds();
    }

    public long getOvernightIsZeroTill() {
        return this.accountProperties.getOvernightIsZeroTill();
    }

    public long getNgOmsAccountId() {
        return this.accountProperties.getNgOmsAccountId();
    }

    public String getExternalData() {
        return this.accountProperties.getExternalData();
    }

    public int getMarginProfileId() {
        return this.accountProperties.getMarginProfileId();
    }

    public int getFuturesMarginProfileId() {
        return this.accountProperties.getFuturesMarginProfileId();
    }

    public long getForexBillingId() {
        return this.accountProperties.getForexBillingId();
    }

    public long getFuturesBillingId() {
        return this.accountProperties.getFuturesBillingId();
    }

    public int getForexRollDayId() {
        return this.accountProperties.getForexRollDayId();
    }

    public int getTradesPerMonthCount() {
        return this.storedValues.getTradesPerMonthCount();
    }

    public FuturesVolumeMTD getFuturesVolumeMTDs() {
        return this.storedValues.getFuturesVolumeMTDs();
    }

    public double getFuturesVolumeMTD() {
        // Uses the current trading time, so the result changes when the month rolls over.
        return getFuturesVolumeMTD(TradingTime.getMillis());
    }

    public double getFuturesVolumeMTD(long moment) {
        // A missing volume map counts as zero volume.
        if (this.storedValues.getFuturesVolumeMTDs() == null)
            return 0;
        // The lookup key is the year-month derived from the moment. A month with no entry gives
        // null, which is turned into 0 before the Double is unboxed to the double return value.
        final Double result = this.storedValues.getFuturesVolumeMTDs()
                                               .get(FuturesVolumeMTD.getFuturesVolumeMTDYearMonth(moment));
        return result == null ? 0 : result;
    }

    public double getFuturesCommissionsYTD() {
        return this.storedValues.getFuturesCommissionsYTD();
    }

    public double getEquityCommissionsYTD() {
        return this.storedValues.getEquityCommissionsYTD();
    }

    public double getCashReceipts() {
        return this.storedValues.getCashReceipts();
    }

    public double getCashHold() {
        return this.storedValues.getCashHold();
    }

    public int getRunningValuesUpdateDayId() {
        return this.storedValues.getRunningValuesUpdateDayId();
    }

    public boolean shouldStoreRunningValuesOnDay(int dayId) {
        // True only when an update day is recorded as positive and is earlier than dayId. For
        // example, a recorded day of 100 gives true for dayId 101 and false for 100; a recorded 0
        // always gives false.
        return this.storedValues.getRunningValuesUpdateDayId() < dayId &&
               this.storedValues.getRunningValuesUpdateDayId() > 0;
    }

    public int getFuturesContractsLevel() {
        return this.accountProperties.getFuturesContractsLevel();
    }

    public OptionApprovalLevel getOptionLevel() {
        return this.accountProperties.getOptionLevel();
    }

    public MarginingMethod getMarginingMethod() {
        return this.accountProperties.getMarginingMethod();
    }

    public MarginingMethod getForexMarginingMethod() {
        return this.accountProperties.getForexMarginingMethod();
    }

    public MarginingMethod getFuturesMarginingMethod() {
        return this.accountProperties.getFuturesMarginingMethod();
    }

    public ForexTradingType getForexTradingType() {
        return this.accountProperties.getForexTradingType();
    }

    public AccountOatsCode getOatsCode() {
        return this.accountProperties.getOatsCode();
    }

    public boolean isAsIndicator() {
        return this.accountProperties.isAsIndicator();
    }

    public long getMigrationTime() {
        return this.accountProperties.getMigrationTime();
    }

    public String getTraderSegment() {
        return this.accountProperties.getTraderSegment();
    }

    public String getVerbalPassword() {
        return this.accountProperties.getVerbalPassword();
    }

    public TransitionGroup getTransitionGroup() {
        return this.accountProperties.getTransitionGroup();
    }

    public boolean isFormerTdaAccount() {
        return this.accountProperties.isFormerTdaAccount();
    }

    // ---- End of getters ----

    @Override
    public String toString() {
        String updates = "";
        // Any non-zero update day, negative included, adds the suffix, giving "version (name)
        // TYPE/KIND/STATUS/RVU".
        if (this.storedValues.getRunningValuesUpdateDayId() != 0) updates += "/RVU";
        return this.accountVersion.toString() + " (" + this.getName() + ") " + this.getType() +
                "/" + this.getKind() + "/" + this.getStatus() + updates;
    }

    @Nullable
    public static String isValidAccountCode(final String newCode) {
        // Returns null for an allowed code and an error message otherwise, which matches the
        // @Nullable mark.
        return UserSearchCriterion.isValidAccountCode(newCode);
    }

    /**
     * Validate account code for change. It returns error description if the code is not allowable
     * and null if it is allowable.
     * This function must be called when account code change is attempted for the detection of possible error.
     *
     * @param oldCode the initial account code (must be correct)
     * @param newCode the new account code (must be unchecked at first)
     * @return error description or null if the change is allowable
     */
    public static String isValidAccountCodeChange(final String oldCode, final String newCode)
    {
        // An invalid old code breaks the method's precondition, so it throws instead of returning
        // a message the way an invalid new code does.
        if (isValidAccountCode(oldCode) != null)
            throw new IllegalArgumentException("old account code must be valid");
        String validationResult = isValidAccountCode(newCode);
        if (validationResult != null)
            return validationResult;

        // Additionally, the account can't move between green and orange account origins
        final AccountKey oldKey = AccountKey.createByCode(oldCode);
        // Only the green flags of the two keys are compared; any change that keeps both codes on
        // the same side is allowed once the new code is itself valid.
        final AccountKey newKey = AccountKey.createByCode(newCode);
        if (oldKey.isTDAGreenAccount() == newKey.isTDAGreenAccount())
            return null;

        return "change from one account origin to another is prohibited";
    }

    public static String isValidMarginingMethod(final String code, final MarginingMethod method) {
        // Only NONE is restricted, and the code is parsed into a key only in that case; every
        // other method gives null whatever the code is.
        if (method == MarginingMethod.NONE) {
            final AccountKey accountKey = AccountKey.createByCode(code);
            if (!accountKey.isTDAGreenAccount())
                return "only TDAGreen account can have " + MarginingMethod.NONE + " margining";
        }
        return null;
    }

    public static String isValidName(final String name) {
        // The message from CodeUtil gets an "account name " prefix, so callers see which field
        // failed.
        final String message = CodeUtil.isValidString(name, 0, MAX_NAME_LENGTH, true);
        return message == null ? null : "account name " + message;
    }

    public static String isValidOptionApprovalLevel(final OptionApprovalLevel level, AccountKind kind) {
        String message = null;
        // CASH combined with FULL is the only rejected pairing; a null level or a null kind
        // passes. Builder() defaults to FULL, so a builder switched to CASH needs another level to
        // pass this check.
        if (kind == AccountKind.CASH && level == OptionApprovalLevel.FULL) {
            message = "cash account can't have 'Full' option approval level";
        }
        return message;
    }

    public static String isValidType(final AccountType type) {
        return type == null ? "account type is null" : null;
    }

    public static String isValidKind(final AccountKind kind) {
        return kind == null ? "account kind is null" : null;
    }

    public static String isValidFuturesLimit(double limit) {
        // NaN and infinity are rejected first because every comparison with NaN is false, so NaN
        // would slip past the range checks below. The allowed range is 0 to 1e12 inclusive; -0.5
        // gives "futures limit is negative" and exactly 1e12 passes.
        if (Double.isNaN(limit) || Double.isInfinite(limit))
            return "invalid futures limit number";
        if (limit > 1e12d)
            return "futures limit is too big";
        if (limit < 0)
            return "futures limit is negative";
        return null;
    }

    public static String isValidBPAdjustment(double adjust) {
        // Negative adjustments are allowed, so only the magnitude is limited to 1e12.
        if (Double.isNaN(adjust) || Double.isInfinite(adjust))
            return "invalid bp adjustment number";
        if (Math.abs(adjust) > 1e12d)
            return "bp adjustment is too big";
        return null;
    }

    public static String isValidLiqFunds(double liqFunds) {
        // Same rules as the BP adjustment: must be finite, and its absolute value at most 1e12.
        if (Double.isNaN(liqFunds) || Double.isInfinite(liqFunds))
            return "invalid liq. funds number";
        if (Math.abs(liqFunds) > 1e12d)
            return "liq. funds number is too big";
        return null;
    }

    public static String isValidRBMMultiplier(double multiplier) {
        // Allowed range is above 0 up to 1e12, so 0 is rejected as well as negatives; Builder()
        // starts from 1.0.
        if (Double.isNaN(multiplier) || Double.isInfinite(multiplier))
            return "invalid rbm multiplier number";
        if (multiplier > 1e12d)
            return "rbm multiplier is too big";
        if (multiplier <= 0)
            return "rbm multiplier must be positive";
        return null;
    }

    public static String isValidClearingFirm(final ClearingFirm clearingFirm) {
        return clearingFirm == null ?
               "clearing firm is null" :
               null;
    }

    public static String isValidOfficeCode(final String officeCode) {
        // Office and rep codes share the bounds 0 and 10 with the last flag true, and differ only
        // in the message prefix.
        final String message = CodeUtil.isValidString(officeCode, 0, 10, true);
        return message == null ? null : "office code " + message;
    }

    public static String isValidRepCode(final String repCode) {
        final String message = CodeUtil.isValidString(repCode, 0, 10, true);
        return message == null ? null : "rep code " + message;
    }

    public static String isValidForexAccount(String fxAccountCode) {
        // Forex and futures account codes use 20 as the bound and false as the last flag, unlike
        // the office and rep codes.
        final String message = CodeUtil.isValidString(fxAccountCode, 0, 20, false);
        return message == null ? null : "forex account code " + message;
    }

    public static String isValidFuturesAccount(String futures_account_code) {
        final String message = CodeUtil.isValidString(futures_account_code, 0, 20, false);
        return message == null ? null : "futures account code " + message;
    }

    public static String isValidDayTrades(int[] dayTrades) {
        // Exactly five counts are required. A null array and a wrong length are reported before
        // any count is checked.
        String result = dayTrades == null ? "day trades is null" :
                dayTrades.length != 5 ? "invalid day trades size " + dayTrades.length : null;
        if (result != null)
            return result;
        // Stops at the first bad count and appends its value; for example {1, 2, -3, 0, 0} gives
        // "negative day trades count (-3)".
        for (int dayTrade : dayTrades) {
            result = isValidDayTradesCount(dayTrade);
            if (result != null) {
                result += " (" + dayTrade + ")";
                break;
            }
        }
        return result;
    }

    public static String isValidExchangeMembership(final ExchangeMembership[] exchangeMembership) {
        // An empty array is valid.
        if (exchangeMembership == null)
            return "exchanges memberships is null";

        // Compares every pair by exchange only, so two entries for the same exchange clash even
        // when their membership types differ. A null element makes getExchange throw
        // NullPointerException.
        for (int i = 0; i < exchangeMembership.length; i++) {
            ExchangeMembership mem_i = exchangeMembership[i];
            for (int j = i + 1; j < exchangeMembership.length; j++)
                if (mem_i.getExchange().equals(exchangeMembership[j].getExchange()))
                    return "Invalid exchanges memberships.Account can't contain two identical exchanges!";
        }

        return null;
    }

    public static String isValidDayTradesCount(final int count) {
        // Zero is a valid count
        return count < 0 ? "negative day trades count" :
                count > 100000 ? "too big day trades count" :
                                null;
    }

    public static String isValidDayTradingFactor(final int dayTradingFactor) {
        // Zero is accepted; only negative factors are rejected.
        return dayTradingFactor < 0 ? "negative day trading factor" : null;
    }

    public static String isValidBaseCurrency(final Currency currency) {
        // Rejects null and any forex currency. The message prints the currency, so a null value
        // reads "base currency null".
        return currency != null && !currency.isForex() ? null : "base currency " + currency;
    }

    public static String isValidTradesPerMonthCount(final int tradesPerMonthCount) {
        // Zero is allowed; only negative counts are rejected.
        return tradesPerMonthCount < 0 ? "trades per month count cannot be negative" : null;
    }

    public static String isValidFuturesVolumeMTD(final double futuresVolumeMTD) {
        // Zero is allowed; only negative volumes are rejected.
        return futuresVolumeMTD < 0 ? "Futures per month count cannot be negative" : null;
    }

    public static String isValidMinFuturesLevel(int minFuturesContractsLevel) {
        // Zero is allowed and matches the Builder() default.
        return minFuturesContractsLevel < 0 ? "Min futures contracts level cannot be negative" : null;
    }

    // ---- equals hash helpers ----
    public AccountKey getAccountKey() {
        // The key sits inside the AccountVersion, so equals, hashCode and the code and id getters
        // below all depend on the builder having set it.
        return this.getAccountVersion().getAccountKey();
    }

    public boolean hasAssignedForexAccount() {
        return this.getAccountKey().hasAssignedForexAccount();
    }

    public int getAccountId() {
        return this.getAccountVersion().getAccountId();
    }

    public String getAccountCode() {
        return this.getAccountKey().getAccountCode();
    }

    public int getVersion() {
        return this.getAccountVersion().getVersion();
    }

    public boolean isApplyTradingCap() {
        return this.accountProperties.isApplyTradingCap();
    }

    public boolean isNgOmsAutoPositionEffect() {
        return this.accountProperties.isNgOmsAutoPositionEffect();
    }

    public boolean isNgOmsAccount() {
        return this.getAccountKey().isNgOmsAccount();
    }

    public boolean isTDAOrangeAccount() {
        // Orange means a TDA clearing firm on a key that is not green.
        return !this.isTDAGreenAccount() && this.getClearingFirm() == ClearingFirm.TDA;
    }

    public boolean isTDAAccount() {
        // Given the orange rule, this is true for any green key whatever its clearing firm, or for
        // any TDA-cleared account. For example, a green key cleared through PENSON still counts as
        // a TDA account.
        return this.isTDAGreenAccount() || this.isTDAOrangeAccount();
    }

    public boolean isTDAGreenAccount() {
        return this.getAccountKey().isTDAGreenAccount();
    }

    public boolean isSOMSAccount() {
        return this.accountProperties.isSOMSAccount();
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both are based on the account key
        return this.getAccountKey().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The key is the only thing compared, so two versions of the same account with different
        // properties or running values are equal. A subclass instance with the same key is equal
        // too, because of instanceof.
        if (this == obj) {
            return true;
        }
        if (obj instanceof com.fenvetro.tos.data.AccountIdentity) {
            com.fenvetro.tos.data.AccountIdentity other = (com.fenvetro.tos.data.AccountIdentity) obj;
            return this.getAccountKey().equals(other.getAccountKey());
        }
        return false;
    }
    // ---- end of equals hash helpers ----


    public int getFinancingDayId() {
        return this.accountProperties.getFinancingDayId();
    }


    public static class Builder
    {
        /**
         * Starts with id 0, null codes and NG OMS id 0. Each key setter below rebuilds the key
         * from the current one and changes a single field, so the order of those setters does not
         * matter. A later setAccountKey, or setAccountProperties with a non-null key, replaces all
         * of them.
         */
        AccountKey accountKey = new AccountKey(0, (String) null, (String) null, (String) null, 0);
        int version;
        int historicVersion;
        int lastDayId;
        int historicDayId;
        int propertiesVersion;
        long ngOmsVersion;
        long ngOmsHistoricVersion;
        int ngOmsHistoricDayId;
        String name;
        AccountType type;
        AccountKind kind;
        AccountStatus status;
        AccountOatsCode oatsCode;
        long openTime;
        long closeTime;
        boolean patternDayTrader;
        boolean customRegtMargining;
        boolean tdamlFullFuturesMargining;
        double futuresLimit;
        double bpAdjustment;
        double rbmMultiplier;
        long billingId;
        long forexBillingId = 0;
        long futuresBillingId = 0;
        int marginProfileId = 0;
        int futuresMarginProfileId = 0;
        int forexMarginProfileId = 0;
        int financingProfileId = 0;
        MarginingMethod marginingMethod;
        FuturesMargining futuresMargining;
        ClearingFirm clearingFirm;
        MarginingMethod forexMarginingMethod;
        MarginingMethod futuresMarginingMethod;
        String officeCode = "";
        String repCode = "";
        int clearingDayId;
        int forexVersion;
        Currency currency = Currency.USD;
        long overnightIsZeroTill;
        int forexRollDayId;
        int financingDayId;
        String externalData;
        double dayTradingFactor;
        ExchangeMembership[] exchangeMemberships;
        int futuresContractsLevel;
        OptionApprovalLevel optionLevel;
        ForexTradingType forexTradingType;
        boolean applyTradingCap;
        boolean ngOmsAutoPositionEffect;
        /**
         * setStoredRunningValues replaces this builder entirely, so call it before setters such as
         * setDtbpRemaining or setSmaValue, or their values are lost.
         */
        StoredRunningValues.Builder storedValues = new StoredRunningValues.Builder();
        OrderManagementSystem oms;
        boolean asIndicator;
        boolean formerTdaAccount;
        long migrationTime;
        String traderSegment;
        TransitionGroup transitionGroup;
        public String verbalPassword;

        /**
         * openTime is taken from the trading clock when the builder is created, not when build is
         * called. Fields with no default here, such as name, closeTime and the billing ids, stay
         * null or zero.
         */
        public Builder() {
            this.currency = Currency.USD;
            this.officeCode = "";
            this.repCode = "";
            this.futuresMargining = FuturesMargining.REGULAR;
            this.rbmMultiplier = 1.0;
            this.status = AccountStatus.NEW;
            this.openTime = TradingTime.getMillis();
            this.clearingFirm = ClearingFirm.PENSON; // Just to provide value
            this.kind = AccountKind.MARGIN;
            this.type = AccountType.REAL;
            this.status = AccountStatus.NEW;
            this.marginingMethod = MarginingMethod.DEFAULT;
            this.forexMarginingMethod = MarginingMethod.DEFAULT;
            this.futuresMarginingMethod = MarginingMethod.DEFAULT;
            this.exchangeMemberships = new ExchangeMembership[0];
            this.futuresContractsLevel = 0; // By default can't trade futures
            this.optionLevel = OptionApprovalLevel.FULL;
            this.forexTradingType = ForexTradingType.DEFAULT;
            this.oatsCode = AccountOatsCode.NONE;
            this.applyTradingCap = false;
            this.ngOmsAutoPositionEffect = false;
            this.oms = OrderManagementSystem.TOS;
        }

        public Builder(final com.fenvetro.tos.data.AccountIdentity account) {
            // The version is applied before the properties so that a non-null key inside the
            // properties replaces the key that came from the version. None of the defaults from
            // Builder() are applied on this path.
            this.setAccountVersion(account.getAccountVersion());
            this.forexVersion = account.forexVersion;

            this.setAccountProperties(account.getAccountProperties());
            // The stored values go into a fresh nested builder made from the account's
            // StoredRunningValues.
            this.setStoredRunningValues(account.getStoredRunningValues());
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setAccountProperties(final AccountProperties accountProperties) {
            this.name = accountProperties.getName();
            this.type = accountProperties.getType();
            this.kind = accountProperties.getKind();
            this.status = accountProperties.getStatus();
            this.openTime = accountProperties.getOpenTime();
            this.closeTime = accountProperties.getCloseTime();
            this.patternDayTrader = accountProperties.isPatternDayTrader();
            this.customRegtMargining = accountProperties.isCustomRegTMarginig();
            this.tdamlFullFuturesMargining = accountProperties.isTdamlFullFuturesMargining();
            this.futuresLimit = accountProperties.getFuturesLimit();
            this.billingId = accountProperties.getBillingId();
            this.bpAdjustment = accountProperties.getBPAdjustment();
            this.rbmMultiplier = accountProperties.getRBMMultiplier();
            this.futuresMargining = accountProperties.getFuturesMargining();
            this.clearingFirm = accountProperties.getClearingFirm();
            this.officeCode = accountProperties.getOfficeCode();
            this.repCode = accountProperties.getRepCode();
            this.clearingDayId = accountProperties.getClearingDayId();
            this.currency = accountProperties.getCurrency();
            this.forexMarginProfileId = accountProperties.getForexMarginProfileId();
            this.financingProfileId = accountProperties.getFinancingProfileId();
            this.overnightIsZeroTill = accountProperties.getOvernightIsZeroTill();
            this.externalData = accountProperties.getExternalData();
            this.marginProfileId = accountProperties.getMarginProfileId();
            this.futuresMarginProfileId = accountProperties.getFuturesMarginProfileId();
            this.forexBillingId = accountProperties.getForexBillingId();
            this.futuresBillingId = accountProperties.getFuturesBillingId();
            this.forexRollDayId = accountProperties.getForexRollDayId();
            this.financingDayId = accountProperties.getFinancingDayId();
            this.dayTradingFactor = accountProperties.getDayTradingFactor();
            this.marginingMethod = accountProperties.getMarginingMethod();
            this.forexMarginingMethod = accountProperties.getForexMarginingMethod();
            this.futuresMarginingMethod = accountProperties.getFuturesMarginingMethod();
            this.exchangeMemberships = accountProperties.getExchangeMemberships();
            // A properties object without a key leaves the builder's current key in place.
            if (accountProperties.getAccountKey() != null) {
                this.setAccountKey(accountProperties.getAccountKey());
            }
            this.futuresContractsLevel = accountProperties.getFuturesContractsLevel();
            this.optionLevel = accountProperties.getOptionLevel();
            this.forexTradingType = accountProperties.getForexTradingType();
            this.oatsCode = accountProperties.getOatsCode();
            this.applyTradingCap = accountProperties.isApplyTradingCap();
            this.ngOmsAutoPositionEffect = accountProperties.isNgOmsAutoPositionEffect();
            this.oms = accountProperties.getOrderManagementSystem();
            this.asIndicator = accountProperties.isAsIndicator();
            this.formerTdaAccount = accountProperties.isFormerTdaAccount();
            this.migrationTime = accountProperties.getMigrationTime();
            this.traderSegment = accountProperties.getTraderSegment();
            this.transitionGroup = accountProperties.getTransitionGroup();
            this.verbalPassword = accountProperties.getVerbalPassword();

            return this;
        }

        public AccountKey getAccountKey() {
            return this.accountKey;
        }

        // AccountVersion
        public AccountVersion getAccountVersion() {
            // An NG OMS version of 0 maps to the shared ZERO_NGOMS_VERSION, so the NG OMS historic
            // version and day are dropped; a version of 0 with a historic version of 5 loses the
            // 5. A new AccountVersion is made on each call.
            final NgOmsAccountVersion ngOmsAccountVersion = this.ngOmsVersion != 0
                    ? new NgOmsAccountVersion(this.ngOmsVersion, this.ngOmsHistoricVersion, this.ngOmsHistoricDayId)
                    : NgOmsAccountVersion.ZERO_NGOMS_VERSION;

            return new AccountVersion(this.accountKey,
                    this.version,
                    this.historicVersion,
                    this.lastDayId,
                    this.historicDayId,
                    this.propertiesVersion,
                    ngOmsAccountVersion);
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setAccountId(final int account_id) {
            // AccountKey is rebuilt, not changed in place; the other four key fields are carried
            // over from the current key.
            this.accountKey = new AccountKey(
                    account_id,
                    this.accountKey.getAccountCode(),
                    this.accountKey.getForexAccount(),
                    this.accountKey.getFuturesAccount(),
                    this.accountKey.getNgOmsAccountId()
            );

            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setAccountCode(final String account_code) {
            this.accountKey = new AccountKey(
                    this.accountKey.getAccountId(),
                    account_code,
                    this.accountKey.getForexAccount(),
                    this.accountKey.getFuturesAccount(),
                    this.accountKey.getNgOmsAccountId()
            );
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexAccount(final String fxAccount) {
            this.accountKey = new AccountKey(
                    this.accountKey.getAccountId(),
                    this.accountKey.getAccountCode(),
                    fxAccount,
                    this.accountKey.getFuturesAccount(),
                    this.accountKey.getNgOmsAccountId()
            );

            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesAccount(final String futuresAccount) {
            this.accountKey = new AccountKey(
                    this.accountKey.getAccountId(),
                    this.accountKey.getAccountCode(),
                    this.accountKey.getForexAccount(),
                    futuresAccount,
                    this.accountKey.getNgOmsAccountId()
            );

            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setApplyTradingCap(final boolean applyTradingCap) {
            this.applyTradingCap = applyTradingCap;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setNgOmsAutoPositionEffect(final boolean ngOmsAutoPositionEffect) {
            this.ngOmsAutoPositionEffect = ngOmsAutoPositionEffect;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setNgOmsAccountId(final long ngOmsAccountId) {
            this.accountKey = new AccountKey(
                    this.accountKey.getAccountId(),
                    this.accountKey.getAccountCode(),
                    this.accountKey.getForexAccount(),
                    this.accountKey.getFuturesAccount(),
                    ngOmsAccountId
            );

            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setAccountKey(final AccountKey value) {
            // Replaces the whole key, undoing any earlier setAccountId, setAccountCode,
            // setForexAccount, setFuturesAccount or setNgOmsAccountId.
            this.accountKey = value;
            return this;
        }

        private void setAccountVersion(final AccountVersion value) {
            // Called only from Builder(AccountIdentity). It splits the AccountVersion back into
            // flat fields, the reverse of getAccountVersion, and the two match except when the NG
            // OMS version is 0.
            this.setAccountKey(value.getAccountKey());
            this.version = value.getVersion();
            this.historicVersion = value.getHistoricVersion();
            this.lastDayId = value.getLastDayId();
            this.historicDayId = value.getHistoricDayId();
            this.propertiesVersion = value.getPropertiesVersion();
            this.ngOmsVersion = value.getNgOmsAccountVersion().getVersion();
            this.ngOmsHistoricVersion = value.getNgOmsAccountVersion().getHistoricVersion();
            this.ngOmsHistoricDayId = value.getNgOmsAccountVersion().getHistoricDayId();
        }

        public Builder setVersion(final int version) {
            this.version = version;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setHistoricVersion(final int value) {
            this.historicVersion = value;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setLastDayId(final int value) {
            this.lastDayId = value;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setHistoricDayId(final int value) {
            this.historicDayId = value;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setPropertiesVersion(final int value) {
            this.propertiesVersion = value;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setNgOmsVersion(final long ngOmsVersion) {
            this.ngOmsVersion = ngOmsVersion;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setNgOmsHistoricVersion(final long ngOmsHistoricVersion) {
            this.ngOmsHistoricVersion = ngOmsHistoricVersion;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setNgOmsHistoricDayId(final int ngOmsHistoricDayId) {
            this.ngOmsHistoricDayId = ngOmsHistoricDayId;
            return this;
        }


        public com.fenvetro.tos.data.AccountIdentity.Builder setName(final String name) {
            this.name = name;
            return this;
        }

        // type
        public com.fenvetro.tos.data.AccountIdentity.Builder setType(final AccountType type) {
            this.type = type;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setKind(final AccountKind kind) {
            this.kind = kind;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setStatus(final AccountStatus status) {
            this.status = status;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOpenTime(final long open_time) {
            this.openTime = open_time;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setCloseTime(final long close_time) {
            this.closeTime = close_time;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setPatternDayTrader(final boolean patternDayTrader) {
            this.patternDayTrader = patternDayTrader;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setCustomRegTMarginig(final boolean customRegtMargining) {
            this.customRegtMargining = customRegtMargining;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setTdamlFullFuturesMargining(final boolean tdamlFullFuturesMargining) {
            this.tdamlFullFuturesMargining = tdamlFullFuturesMargining;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setDtbpRemaining(final double dtbp) {
            // When the DTBP time is 0, build replaces this value with positive infinity. No setter
            // in this Builder sets the DTBP time directly; it comes in through
            // setAccountRunningValues or setStoredRunningValues.
            this.storedValues.setDTBP(dtbp);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setSmaValue(final double smaValue) {
            this.storedValues.setSmaValue(smaValue);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setMarginBalance(final double marginBalance) {
            this.storedValues.setMarginBalance(marginBalance);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesBalance(final double futuresBalance) {
            this.storedValues.setFuturesBalance(futuresBalance);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesLimit(final double futuresLimit) {
            this.futuresLimit = futuresLimit;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setBillingId(final long billingId) {
            this.billingId = billingId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setBPAdjustment(final double bpAdjustment) {
            this.bpAdjustment = bpAdjustment;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setRBMMultiplier(final double rbmMultiplier) {
            this.rbmMultiplier = rbmMultiplier;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesMargining(final FuturesMargining futuresMargining) {
            this.futuresMargining = futuresMargining;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setClearingFirm(final ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOfficeCode(final String officeCode) {
            this.officeCode = officeCode;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setRepCode(final String repCode) {
            this.repCode = repCode;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setClearingDayId(final int clearingDayId) {
            this.clearingDayId = clearingDayId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexVersion(final int version) {
            this.forexVersion = version;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setExchangeMembership(final ExchangeMembership[] exchangeMemberships) {
            this.exchangeMemberships = exchangeMemberships;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesContractsLevel(final int futuresContractsLevel) {
            this.futuresContractsLevel = futuresContractsLevel;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOptionLevel(final OptionApprovalLevel optionLevel) {
            this.optionLevel = optionLevel;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setExchangeMembershipByString(final String exchangeMembershipString) {
            // e.g. exchangeMembershipString="NYSE=FULL;TOSTWS=FULL;"
            if (exchangeMembershipString == null) {
                // A null string clears the memberships to an empty array instead of leaving the
                // previous value.
                this.exchangeMemberships = new ExchangeMembership[0];
                return this;
            }
            final String[] memberships = exchangeMembershipString.split(";");
            final List<ExchangeMembership> exchangeMemberships = new ArrayList<>();
            try {
                for (String membership : memberships) {
                    final String[] values = membership.split("=");
                    // Entries without exactly one '=' are skipped, including the empty piece that
                    // an empty input string splits into, so "" gives an empty array.
                    if (values.length != 2) {
                        continue;
                    }
                    // ExchangeMembershipType.valueOf needs the exact constant name and throws
                    // IllegalArgumentException otherwise, which ends the loop through the catch
                    // below.
                    final ExchangeMembership em = new ExchangeMembership(ExchangeMembershipType.valueOf(values[1]), Exchange.find(values[0]));
                    exchangeMemberships.add(em);
                }
            } catch (Exception e) {
                // parsing stops at the first malformed entry; entries parsed so far are kept
            }

            // Always replaces the previous memberships, even when nothing was parsed.
            this.exchangeMemberships = exchangeMemberships.toArray(new ExchangeMembership[exchangeMemberships.size()]);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexUPLBalance(final double forexUPLBalance) {
            this.storedValues.setForexUPLBalance(forexUPLBalance);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setDayTradesCount(final int[] dayTradesCount) {
            this.storedValues.setDayTradesCount(dayTradesCount);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setTradesPerMonthCount(final int tradesPerMonthCount) {
            this.storedValues.setTradesPerMonthCount(tradesPerMonthCount);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesVolumeMTD(final FuturesVolumeMTD futuresVolumeMTD) {
            this.storedValues.setFuturesVolumeMTDs(futuresVolumeMTD);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesCommissionsYTD(final double futuresCommissionsYTD) {
            this.storedValues.setFuturesCommissionsYTD(futuresCommissionsYTD);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setEquityCommissionsYTD(final double equityCommissionsYTD) {
            this.storedValues.setEquityCommissionsYTD(equityCommissionsYTD);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOvernightFunds(final double overnightFunds) {
            this.storedValues.setOvernightFunds(overnightFunds);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setIntradayLiqFunds(final double intradayLiqFunds) {
            this.storedValues.setIntradayLiqFunds(intradayLiqFunds);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setAccountRunningValues(final AccountRunningValues accountRunningValues) {
            // build reads the DTBP time and value from these running values, so this setter feeds
            // the DTBP check.
            this.storedValues.setAccountRunningValues(accountRunningValues);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setRunningValuesUpdateDayId(final int dayId) {
            this.storedValues.setRunningValuesUpdateDayId(dayId);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setStoredRunningValues(final StoredRunningValues storedRunningValues) {
            // Drops every stored value set on the builder so far, including DTBP, balances and
            // counts, and starts again from the given object.
            this.storedValues = new StoredRunningValues.Builder(storedRunningValues);
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexMarginProfileId(final int forexMarginProfileId) {
            this.forexMarginProfileId = forexMarginProfileId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFinancingProfileId(final int financingProfileId) {
            this.financingProfileId = financingProfileId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOvernightIsZeroTill(long overnightIsZeroTill) {
            this.overnightIsZeroTill = overnightIsZeroTill;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setMarginProfileId(final int marginProfileId) {
            this.marginProfileId = marginProfileId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesMarginProfileId(final int futuresMarginProfileId) {
            this.futuresMarginProfileId = futuresMarginProfileId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexBillingId(final long forexBillingId) {
            this.forexBillingId = forexBillingId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesBillingId(final long futuresBillingId) {
            this.futuresBillingId = futuresBillingId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexRollDayId(final int forexRollDayId) {
            this.forexRollDayId = forexRollDayId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFinancingDayId(final int financingDayId) {
            this.financingDayId = financingDayId;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setExternalData(final String externalData) {
            this.externalData = externalData;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setDayTradingFactor(final double dayTradingFactor) {
            this.dayTradingFactor = dayTradingFactor;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setMarginingMethod(final MarginingMethod marginingMethod) {
            this.marginingMethod = marginingMethod;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexMarginingMethod(final MarginingMethod marginingMethod) {
            this.forexMarginingMethod = marginingMethod;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFuturesMarginingMethod(final MarginingMethod marginingMethod) {
            this.futuresMarginingMethod = marginingMethod;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setForexTradingType(final ForexTradingType forexTradingType) {
            this.forexTradingType = forexTradingType;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOatsCode(AccountOatsCode oatsCode) {
            this.oatsCode = oatsCode;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setOrderManagementSystem(final OrderManagementSystem oms) {
            this.oms = oms;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setAsIndicator(final boolean asIndicator) {
            this.asIndicator = asIndicator;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setFormerTdaAccount(final boolean formerTdaAccount) {
            this.formerTdaAccount = formerTdaAccount;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setMigrationTime(final long migrationTime) {
            this.migrationTime = migrationTime;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setTraderSegment(final String traderSegment) {
            this.traderSegment = traderSegment;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setTransitionGroup(final TransitionGroup transitionGroup) {
            this.transitionGroup = transitionGroup;
            return this;
        }

        public com.fenvetro.tos.data.AccountIdentity.Builder setVerbalPassword(final String verbalPassword) {
            this.verbalPassword = verbalPassword;
            return this;
        }

        /**
         * Builds the account. Rejects an invalid dtbp value when a dtbp time is set;
         * without a dtbp time the remaining dtbp is set to positive infinity.
         */
        public com.fenvetro.tos.data.AccountIdentity build() {
            // The time and the value both come from the nested builder's running values, so they
            // reflect whatever setter ran last.
            final long dtbp_time = this.storedValues.getAccountRunningValues().getDTBPTime();
            final double dtbp = this.storedValues.getAccountRunningValues().getDTBP();
            // With a recorded DTBP time, a value that MarginingUtil.hasIllegalShares rejects stops
            // the build with IllegalArgumentException, and the message shows the value formatted
            // as buying power.
            if (dtbp_time != 0 && MarginingUtil.hasIllegalShares(dtbp))
                throw new IllegalArgumentException("Infinite/invalid dtbp value is not allowed: " + TradingFormatters.formatBP(dtbp));
            if (dtbp_time == 0) {
                // This writes into the builder itself, so the infinite value stays for later
                // builds from the same builder. For example, time 0 and DTBP 5000 produce an
                // account whose remaining DTBP is infinite.
                this.setDtbpRemaining(Double.POSITIVE_INFINITY);
            }

            return new com.fenvetro.tos.data.AccountIdentity(this);
        }
    }
}
