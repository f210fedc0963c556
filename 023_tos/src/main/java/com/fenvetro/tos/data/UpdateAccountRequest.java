/*
 * Carries a partial update to one account: each boxed or object field left null is treated as a
 * property the request does not touch, and a non-null value is a requested new value. Callers
 * create it from a key or from an AccountIdentity snapshot and fill it through the setters.
 * hasChanges then tells whether anything was requested, and checkChanges validates the requested
 * values through AccountIdentity, Billing and FuturesBilling, returning the first error message.
 * hasStaleChanges compares the identity the request was built from with the currently stored
 * identity to decide whether the requested values rest on an outdated state.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountOatsCode;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A request to change the properties of an account.
 */
public class UpdateAccountRequest implements Serializable {
    /**
     * Fixed serial version for Serializable; changing it makes previously serialized instances of
     * this class fail to deserialize.
     */
    private static final long serialVersionUID = -7016181065952640822L;

    public static final String TCAM_OPT_OUT = "TCAM: runAccountOptOut";

    /**
     * Identifies the account being updated; checkChanges refuses to validate anything while its
     * account_code is null.
     */
    private AccountKey accountKey;
    /**
     * Boxed and object types let null stand for "not requested"; hasChanges and checkChanges test
     * these fields against null one by one.
     */
    private String accountCode;
    private String accountName;
    private AccountKind accountKind;
    private AccountStatus accountStatus;
    private Boolean patternDayTrader;
    private Boolean customMargin;
    private Boolean tdamlFullFuturesMargining;
    private Double futuresLimit;
    private Double bpAdjustment;
    private Double rbmMultiplier;
    private ClearingFirm clearingFirm;
    private String officeCode;
    private String repCode;
    private String forexAccount;
    private String futuresAccount;
    private Double forexUPLBalance;
    /**
     * Held by reference exactly as passed to the setter, so later changes the caller makes to the
     * array show through; the staleness check compares it element by element with Arrays.equals.
     */
    private int[] dayTradesCount;
    private Currency currency;
    private Integer forexMarginProfileId;
    private Integer financingProfileId;
    private FuturesMargining futuresMargining;
    private Double overnightLiqFunds;
    private Double intradayLiqFunds;
    private Long overnightIsZeroTill;
    private String externalData;
    private Integer marginProfileId;
    private Integer futuresMarginProfileId;
    private Long billingId;
    private Long forexBillingId;
    private Long futuresBillingId;
    private Integer forexRollDayId;
    private Integer financingDayId;
    private Integer tradesPerMonthCount;
    private FuturesVolumeMTD futuresVolumeMTD;
    private Double futuresCommissionsYTD;
    private Double equityCommissionsYTD;
    private Integer clearingDayId;
    private Double dayTradingFactor;
    private MarginingMethod marginingMethod;
    private MarginingMethod forexMarginingMethod;
    private MarginingMethod futuresMarginingMethod;
    private String comment;
    private ExchangeMembership[] exchangeMembership;
    private Integer futuresContractsLevel;
    private OptionApprovalLevel optionLevel;
    private ForexTradingType forexTradingType;
    private AccountOatsCode oatsCode;
    /**
     * Primitive, so it defaults to false and cannot mean "not requested"; hasChanges does not look
     * at it.
     */
    private boolean realTimeQuotes;
    private Long ngOmsAccountId;
    private Boolean applyTradingCap;
    private Boolean ngOmsAutoPositionEffect;
    private AccountRunningValues accountRunningValues;
    private AccountInitialValues accountInitialValues;
    private FuturesMarginProfile futuresMarginProfile;
    private Boolean formerTdaAccount;
    private Boolean asIndicator;
    private String verbalPassword;
    private OrderManagementSystem oms;

    private NgOmsUpdateAccountRequest ngOmsUpdateRequest;

    private String traderSegment;
    
    /**
     * One-way flag raised by resetHistoricRVDayId; nothing in the class lowers it again, and
     * hasChanges ignores it.
     */
    private boolean resetRVdayId;

    /**
     * Passes the key through AccountKey.toAccountKey instead of storing the argument as given;
     * setAccountKey does the same, so both paths store the key in the same form.
     */
    public UpdateAccountRequest(AccountKey accountKey) {
        this.accountKey = AccountKey.toAccountKey(accountKey);
    }

    /**
     * Seeds accountRunningValues from AccountRunningValues.getBuilder(account), then takes the
     * SMA, subaccount balances, cash figures, futures sweeps, receipts and hold from the same
     * identity, with the day-trading buying power and its time coming from the arguments. Because
     * accountRunningValues ends up non-null, hasChanges is true for such a request, and the
     * running-values comparison joins the staleness check.
     */
    public UpdateAccountRequest(AccountIdentity account, double dtbp, long dtbpTime) {
        this(account.getAccountKey());
        AccountRunningValues.Builder builder = AccountRunningValues.getBuilder(account);
        builder.setSMAAmount(account.getSMAValue());
        builder.setDTBP(dtbp);
        builder.setDTBPTime(dtbpTime);
        builder.setMarginBalance(account.getMarginSubaccountBalance());
        builder.setShortBalance(account.getShortSubaccountBalance());
        builder.setCashBalance(account.getCashSubaccountBalance());
        builder.setCashAvailableForTrading(account.getCashAvailableForTrading());
        builder.setCashAvailableForWithdrawal(account.getCashAvailableForWithdrawal());
        builder.setFuturesBalance(account.getFuturesSubaccountBalance());
        builder.setFuturesSweeps(account.getFuturesSweeps());
        builder.setCashReceipts(account.getCashReceipts());
        builder.setCashHold(account.getCashHold());
        accountRunningValues = builder.build();
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(AccountKey accountKey) {
        this.accountKey = AccountKey.toAccountKey(accountKey);
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public AccountKind getAccountKind() {
        return accountKind;
    }

    public void setAccountKind(AccountKind accountKind) {
        this.accountKind = accountKind;
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public boolean isRealTimeQuotes() {
        return realTimeQuotes;
    }

    public void setAccountStatus(AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setRealTimeQuotes(boolean realTimeQuotes) {
        this.realTimeQuotes = realTimeQuotes;
    }

    /**
     * Takes a primitive, so through this setter the field can only become TRUE or FALSE and never
     * return to null; isApplyTradingCap returns the boxed value, which stays null until this is
     * called.
     */
    public void setApplyTradingCap(boolean value) {
        applyTradingCap = value;
    }

    public Double getFuturesLimit() {
        return futuresLimit;
    }

    public void setFuturesLimit(Double futuresLimit) {
        this.futuresLimit = futuresLimit;
    }

    public Double getBPAdjustment() {
        return bpAdjustment;
    }

    public void setBPAdjustment(Double bpAdjustment) {
        this.bpAdjustment = bpAdjustment;
    }

    public Double getRBMMultiplier() {
        return rbmMultiplier;
    }

    public void setRBMMultiplier(Double rbmMultiplier) {
        this.rbmMultiplier = rbmMultiplier;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public void setClearingFirm(ClearingFirm clearingFirm) {
        this.clearingFirm = clearingFirm;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public String getRepCode() {
        return repCode;
    }

    public void setRepCode(String repCode) {
        this.repCode = repCode;
    }

    public String getForexAccount() {
        return forexAccount;
    }

    public void setForexAccount(String forexAccount) {
        this.forexAccount = forexAccount;
    }

    public String getFuturesAccount() {
        return futuresAccount;
    }

    public void setFuturesAccount(String futuresAccount) {
        this.futuresAccount = futuresAccount;
    }

    public Double getForexUPLBalance() {
        return forexUPLBalance;
    }

    public void setForexUPLBalance(Double forexUPLBalance) {
        this.forexUPLBalance = forexUPLBalance;
    }

    public int[] getDayTradesCount() {
        return dayTradesCount;
    }

    /**
     * The array is stored as given rather than copied; a non-null array marks day-trade counts as
     * requested and is checked by AccountIdentity.isValidDayTrades.
     */
    public void setDayTradesCount(int[] dayTradesCount) {
        this.dayTradesCount = dayTradesCount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * @deprecated Use {@link Currency#getSymbol() }
     */
    @Deprecated
    public String getBaseCurrencySymbol() {
        // Dereferences currency directly, so currency has to be set before this is called.
        return currency.getSymbol();
    }

    /**
     * @deprecated Use {@link #setCurrency(Currency)}
     */
    @Deprecated
    public void setBaseCurrencySymbol(String baseCurrencySymbol) {
        // Looks the symbol up with Currency.USD passed as the fallback argument to
        // Currency.findBySymbol.
        this.currency = Currency.findBySymbol(baseCurrencySymbol, Currency.USD);
    }

    public Integer getForexMarginProfileId() {
        return forexMarginProfileId;
    }

    public void setForexMarginProfileId(Integer forexMarginProfileId) {
        this.forexMarginProfileId = forexMarginProfileId;
    }

    public Integer getFinancingProfileId() {
        return financingProfileId;
    }

    public void setFinancingProfileId(Integer financingProfileId) {
        this.financingProfileId = financingProfileId;
    }

    public FuturesMargining getFuturesMargining() {
        return futuresMargining;
    }

    public void setFuturesMargining(FuturesMargining futuresMargining) {
        this.futuresMargining = futuresMargining;
    }

    public Boolean getPatternDayTrader() {
        return patternDayTrader;
    }

    public Boolean getCustomMargin() {
        return customMargin;
    }
    
    public Boolean getTdamlFullFuturesMargining() {
        return tdamlFullFuturesMargining;
    }

    public void setPatternDayTrader(Boolean patternDayTrader) {
        this.patternDayTrader = patternDayTrader;
    }

    public void setCustomMargin(Boolean customMargin) {
        this.customMargin = customMargin;
    }

    public void setTdamlFullFuturesMargining(Boolean tdamlFullFuturesMargining) {
        this.tdamlFullFuturesMargining = tdamlFullFuturesMargining;
    }

    public Double getOvernightLiqFunds() {
        return overnightLiqFunds;
    }

    /**
     * The primitive argument is boxed, so this setter marks overnightLiqFunds as requested every
     * time; there is no setter path back to null.
     */
    public void setOvernightLiqFunds(double overnightFunds) {
        this.overnightLiqFunds = overnightFunds;
    }

    public Double getIntradayLiqFunds() {
        return intradayLiqFunds;
    }

    /**
     * Like setOvernightLiqFunds, the boxed primitive leaves the field non-null after any call.
     */
    public void setIntradayLiqFunds(double intradayLiqFunds) {
        this.intradayLiqFunds = intradayLiqFunds;
    }

    public void setOvernightIsZeroTill(Long overnightIsZeroTill) {
        this.overnightIsZeroTill = overnightIsZeroTill;
    }

    public Long getOvernightIsZeroTill() {
        return overnightIsZeroTill;
    }

    public String getExternalData() {
        return externalData;
    }

    public void setExternalData(String externalData) {
        this.externalData = externalData;
    }

    public Integer getMarginProfileId() {
        return marginProfileId;
    }

    public void setMarginProfileId(Integer marginProfileId) {
        this.marginProfileId = marginProfileId;
    }

    public Integer getFuturesMarginProfileId() {
        return futuresMarginProfileId;
    }

    public void setFuturesMarginProfileId(Integer futuresMarginProfileId) {
        this.futuresMarginProfileId = futuresMarginProfileId;
    }

    public Long getBillingId() {
        return billingId;
    }

    public void setBillingId(Long billingId) {
        this.billingId = billingId;
    }

    public Long getForexBillingId() {
        return forexBillingId;
    }

    public void setForexBillingId(Long forexBillingId) {
        this.forexBillingId = forexBillingId;
    }

    public Long getFuturesBillingId() {
        return futuresBillingId;
    }

    public void setFuturesBillingId(Long futuresBillingId) {
        this.futuresBillingId = futuresBillingId;
    }

    /**
     * Sets the futures billing id and contracts level as a pair: both must be null or both
     * non-null. For example (7L, 2) and (null, null) pass, while (7L, null) and (null, 2) throw
     * InvalidUsageException before either field is touched.
     */
    public void setFuturesBillingParam(Long futuresBillingId, Integer futuresContractsLevel) {
        if ((futuresBillingId == null && futuresContractsLevel != null) ||
            (futuresBillingId != null && futuresContractsLevel == null))
            throw new InvalidUsageException("Both operands must be null or not null");
        this.futuresBillingId = futuresBillingId;
        // Goes through the setter, so anything setFuturesContractsLevel does also applies on this
        // path.
        setFuturesContractsLevel(futuresContractsLevel);
    }

    public Integer getForexRollDayId() {
        return forexRollDayId;
    }

    public Integer getFinancingDayId() {
        return financingDayId;
    }

    public void setForexRollDayId(Integer forexRollDayId) {
        this.forexRollDayId = forexRollDayId;
    }

    public void setFinancingDayId(Integer financingDayId) {
        this.financingDayId = financingDayId;
    }

    public Integer getTradesPerMonthCount() {
        return tradesPerMonthCount;
    }

    public void setTradesPerMonthCount(Integer tradesPerMonthCount) {
        this.tradesPerMonthCount = tradesPerMonthCount;
    }

    public FuturesVolumeMTD getFuturesVolumeMTD() {
        return futuresVolumeMTD;
    }

    public void setFuturesVolumeMTD(FuturesVolumeMTD futuresVolumeMTD) {
        this.futuresVolumeMTD = futuresVolumeMTD;
    }

    public Double getFuturesCommissionsYTD() {
        return futuresCommissionsYTD;
    }

    public void setFuturesCommissionsYTD(Double futuresCommissionsYTD) {
        this.futuresCommissionsYTD = futuresCommissionsYTD;
    }

    public Double getEquityCommissionsYTD() {
        return equityCommissionsYTD;
    }

    public void setEquityCommissionsYTD(Double equityCommissionsYTD) {
        this.equityCommissionsYTD = equityCommissionsYTD;
    }

    public Integer getClearingDayId() {
        return clearingDayId;
    }

    public void setClearingDayId(Integer clearingDayId) {
        this.clearingDayId = clearingDayId;
    }

    public Double getDayTradingFactor() {
        return dayTradingFactor;
    }

    public void setDayTradingFactor(Double dayTradingFactor) {
        this.dayTradingFactor = dayTradingFactor;
    }

    public MarginingMethod getMarginingMethod() {
        return marginingMethod;
    }

    public void setMarginingMethod(MarginingMethod marginingMethod) {
        this.marginingMethod = marginingMethod;
    }

    public MarginingMethod getForexMarginingMethod() {
        return forexMarginingMethod;
    }

    public void setForexMarginingMethod(MarginingMethod forexMarginingMethod) {
        this.forexMarginingMethod = forexMarginingMethod;
    }

    public MarginingMethod getFuturesMarginingMethod() {
        return futuresMarginingMethod;
    }

    public void setFuturesMarginingMethod(MarginingMethod futuresMarginingMethod) {
        this.futuresMarginingMethod = futuresMarginingMethod;
    }

    /**
     * A comment alone does not make hasChanges true; toString appends it only when it is
     * non-empty.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public ExchangeMembership[] getExchangeMembership() {
        return exchangeMembership;
    }

    public Integer getFuturesContractsLevel() {
        return futuresContractsLevel;
    }

    /**
     * The array is stored as given; when non-null it is checked by
     * AccountIdentity.isValidExchangeMembership.
     */
    public void setExchangeMembership(ExchangeMembership[] exchangeMembership) {
        this.exchangeMembership = exchangeMembership;
    }

    public void setFuturesContractsLevel(Integer futuresContractsLevel) {
        this.futuresContractsLevel = futuresContractsLevel;
    }

    public OptionApprovalLevel getOptionLevel() {
        return optionLevel;
    }

    public void setOptionLevel(OptionApprovalLevel optionLevel) {
        this.optionLevel = optionLevel;
    }

    public ForexTradingType getForexTradingType() {
        return forexTradingType;
    }

    public void setForexTradingType(ForexTradingType forexTradingType) {
        this.forexTradingType = forexTradingType;
    }

    public AccountOatsCode getOatsCode() {
        return oatsCode;
    }

    public void setOatsCode(AccountOatsCode oatsCode) {
        this.oatsCode = oatsCode;
    }

    /**
     * Replaces the running-values snapshot; a non-null value makes hasChanges true and brings the
     * snapshot subtraction into hasStaleRunningValuesChanges.
     */
    public void setAccountRunningValues(AccountRunningValues accountRunningValues) {
        this.accountRunningValues = accountRunningValues;
    }

    public AccountRunningValues getAccountRunningValues() {
        return accountRunningValues;
    }

    /**
     * A non-null value counts as a change in hasChanges, but neither checkChanges nor the
     * staleness check looks at it.
     */
    public void setAccountInitialValues(AccountInitialValues accountInitialValues) {
        this.accountInitialValues = accountInitialValues;
    }

    public FuturesMarginProfile getFuturesMarginProfile() {
        return futuresMarginProfile;
    }

    public void setFuturesMarginProfile(FuturesMarginProfile futuresMarginProfile) {
        this.futuresMarginProfile = futuresMarginProfile;
    }

    public Long getNgOmsAccountId() {
        return ngOmsAccountId;
    }

    public void setNgOmsAccountId(Long id) {
        ngOmsAccountId = id;
    }

    public Boolean getNgOmsAutoPositionEffect() {
        return ngOmsAutoPositionEffect;
    }

    public void setNgOmsAutoPositionEffect(Boolean ngOmsAutoPositionEffect) {
        this.ngOmsAutoPositionEffect = ngOmsAutoPositionEffect;
    }

    public AccountInitialValues getAccountInitialValues() {
        return accountInitialValues;
    }

    public NgOmsUpdateAccountRequest getNgOmsUpdateRequest() {
        return ngOmsUpdateRequest;
    }

    /**
     * A nested request for the NgOms side; being non-null is enough for hasChanges to report a
     * change.
     */
    public void setNgOmsUpdateRequest(NgOmsUpdateAccountRequest ngOmsUpdateRequest) {
        this.ngOmsUpdateRequest = ngOmsUpdateRequest;
    }

    public OrderManagementSystem getOms() {
        return oms;
    }

    public void setOms(OrderManagementSystem oms) {
        this.oms = oms;
    }

    public Boolean getFormerTdaAccount() {
        return formerTdaAccount;
    }

    public void setFormerTdaAccount(Boolean formerTdaAccount) {
        this.formerTdaAccount = formerTdaAccount;
    }

    public Boolean getAsIndicator() {
        return asIndicator;
    }

    public void setAsIndicator(Boolean asIndicator) {
        this.asIndicator = asIndicator;
    }

    public String getVerbalPassword() {
        return verbalPassword;
    }

    public void setVerbalPassword(String verbalPassword) {
        this.verbalPassword = verbalPassword;
    }

    /**
     * True when at least one listed field is non-null or hasForexChanges is true. The comment,
     * realTimeQuotes and resetRVdayId are not part of the test, so a request carrying only those
     * reports no changes. A new field that should count as an update has to be added to this
     * expression.
     */
    public boolean hasChanges() {
        return accountCode != null ||
            accountName != null ||
            accountKind != null ||
            accountStatus != null ||
            futuresLimit != null ||
            bpAdjustment != null ||
            rbmMultiplier != null ||
            clearingFirm != null ||
            officeCode != null ||
            repCode != null ||
            futuresAccount != null ||
            dayTradesCount != null ||
            currency != null ||
            futuresMargining != null ||
            patternDayTrader != null ||
            customMargin != null ||
            overnightLiqFunds != null ||
            externalData != null ||
            intradayLiqFunds != null ||
            marginProfileId != null ||
            futuresMarginProfileId != null ||
            accountRunningValues != null ||
            accountInitialValues != null ||
            tradesPerMonthCount != null ||
            futuresVolumeMTD != null ||
            clearingDayId != null ||
            dayTradingFactor != null ||
            marginingMethod != null ||
            exchangeMembership != null ||
            billingId != null ||
            futuresContractsLevel != null ||
            futuresCommissionsYTD != null ||
            equityCommissionsYTD != null ||
            futuresBillingId != null ||
            overnightIsZeroTill != null ||
            optionLevel != null ||
            oatsCode != null ||
            futuresMarginProfile != null ||
            hasForexChanges() ||
            applyTradingCap != null ||
            ngOmsAccountId != null ||
            ngOmsUpdateRequest != null ||
            forexMarginingMethod != null ||
            futuresMarginingMethod != null ||
            ngOmsAutoPositionEffect != null ||
            oms != null ||
            formerTdaAccount != null ||
            asIndicator != null ||
            traderSegment != null ||
            verbalPassword != null ||
            tdamlFullFuturesMargining != null;
    }

    /**
     * Covers the forex account, UPL balance, forex margin profile and billing ids, roll day,
     * trading type and the financing day and profile ids; forexMarginingMethod is not among them
     * and is tested directly in hasChanges.
     */
    public boolean hasForexChanges() {
        return forexAccount != null ||
            forexUPLBalance != null ||
            forexMarginProfileId != null ||
            forexBillingId != null ||
            forexRollDayId != null ||
            forexTradingType != null ||
            financingDayId != null ||
            financingProfileId != null;
    }

    /**
     * Checks if storedVersion of current {@link AccountIdentity} is newer than given account identity.
     * If the version is newer that means that some changes made to the account
     * do not correspond  to the current account state and they should be discarded.
     * @param updateIdentity the account identity which was used to construct current {@link UpdateAccountRequest}
     * @param storedIdentity the stored account identity on the moment of updating
     * @return true if some of the requested changes are stale
     */
    public boolean hasStaleChanges(AccountIdentity updateIdentity, AccountIdentity storedIdentity) {
        // Both identities must supply a version; the result is false whenever the update's version
        // is not before the stored one, whatever fields the request sets.
        AccountVersion updateVersion = updateIdentity.getAccountVersion();
        AccountVersion storedVersion = storedIdentity.getAccountVersion();
        // With an older update version, the request is stale when the properties version has moved
        // on, when an account code change is requested while the code differs between the two
        // snapshots, or when any requested running value differs. For example, an older update
        // version with equal properties versions, only intradayLiqFunds set, and both snapshots
        // agreeing on intraday funds makes every branch false, so the request is not stale.
        return updateVersion.isBefore(storedVersion) &&
            (updateVersion.getPropertiesVersion() < storedVersion.getPropertiesVersion() ||
            accountCode != null && !updateIdentity.getAccountCode().equals(storedIdentity.getAccountCode()) ||
            hasStaleRunningValuesChanges(updateIdentity.getStoredRunningValues(),
                                         storedIdentity.getStoredRunningValues()));
    }

    /**
     * Checks only the running values this request sets, each against the difference between the
     * snapshot the request was built from and the current stored one. Fields left null are
     * skipped, so a concurrent change to dayTradesCount does not make a request stale if that
     * request only sets overnightLiqFunds.
     */
    private boolean hasStaleRunningValuesChanges(StoredRunningValues updateValues, StoredRunningValues storedValues) {
        // The running-values block is compared by subtracting the stored snapshot from the update
        // snapshot and asking the result isDifferent; the scalar values use TosMath.equals and the
        // day-trade array uses Arrays.equals.
        return (accountRunningValues != null && updateValues.getAccountRunningValues().substract(storedValues.getAccountRunningValues()).isDifferent() ||
            forexUPLBalance != null && !TosMath.equals(updateValues.getForexUPLBalance(), storedValues.getForexUPLBalance()) ||
            dayTradesCount != null && !Arrays.equals(updateValues.getDayTradesCount(), storedValues.getDayTradesCount()) ||
            overnightLiqFunds != null && !TosMath.equals(updateValues.getOvernightLiqFunds(), storedValues.getOvernightLiqFunds()) ||
            intradayLiqFunds != null && !TosMath.equals(updateValues.getIntradayLiqFunds(), storedValues.getIntradayLiqFunds()) ||
            tradesPerMonthCount != null && !TosMath.equals(updateValues.getTradesPerMonthCount(), storedValues.getTradesPerMonthCount()) ||
            futuresCommissionsYTD != null && !TosMath.equals(updateValues.getFuturesCommissionsYTD(), storedValues.getFuturesCommissionsYTD()) ||
            equityCommissionsYTD != null && !TosMath.equals(updateValues.getEquityCommissionsYTD(), storedValues.getEquityCommissionsYTD()));
    }

    /**
     * Returns the first validation message, or null when every check passes. Checks run in a fixed
     * order and stop at the first failure, so with both a bad name and a bad office code only the
     * name message comes back. Fields left null are not validated.
     */
    public String checkChanges() {
        // An unresolved key stops validation at once, because the account code change and
        // margining method checks both need the current code.
        if (accountKey.account_code == null) {
            return "accountKey is not resolved";
        }
        String s;
        // s is assigned inside each condition and read only when the validator returned a message;
        // a null from a validator lets the next check run.
        if (accountCode != null && (s = AccountIdentity.isValidAccountCodeChange(accountKey.account_code, accountCode)) != null) {
            return s;
        }
        if (accountName != null && (s = AccountIdentity.isValidName(accountName)) != null) {
            return s;
        }
        // The option level is checked against this request's accountKind, which is null unless a
        // kind change is requested at the same time.
        if (optionLevel != null && (s = AccountIdentity.isValidOptionApprovalLevel(optionLevel, accountKind)) != null) {
            return s;
        }
        if (futuresLimit != null && (s = AccountIdentity.isValidFuturesLimit(futuresLimit)) != null) {
            return s;
        }
        if (bpAdjustment != null && (s = AccountIdentity.isValidBPAdjustment(bpAdjustment)) != null) {
            return s;
        }
        if (rbmMultiplier != null && (s = AccountIdentity.isValidRBMMultiplier(rbmMultiplier)) != null) {
            return s;
        }
        if (officeCode != null && (s = AccountIdentity.isValidOfficeCode(officeCode)) != null) {
            return s;
        }
        if (repCode != null && (s = AccountIdentity.isValidRepCode(repCode)) != null) {
            return s;
        }
        if (forexAccount != null && (s = AccountIdentity.isValidForexAccount(forexAccount)) != null) {
            return s;
        }
        if (futuresAccount != null && (s = AccountIdentity.isValidFuturesAccount(futuresAccount)) != null) {
            return s;
        }
        if (dayTradesCount != null && (s = AccountIdentity.isValidDayTrades(dayTradesCount)) != null) {
            return s;
        }
        if (currency != null && (s = AccountIdentity.isValidBaseCurrency(currency)) != null) {
            return s;
        }
        if (overnightLiqFunds != null && (s = AccountIdentity.isValidLiqFunds(overnightLiqFunds)) != null) {
            return s;
        }
        if (intradayLiqFunds != null && (s = AccountIdentity.isValidLiqFunds(intradayLiqFunds)) != null) {
            return s;
        }
        if (tradesPerMonthCount != null && (s = AccountIdentity.isValidTradesPerMonthCount(tradesPerMonthCount)) != null) {
            return s;
        }
        // The margining method is validated against the current code from the key, not against a
        // requested new accountCode.
        if (marginingMethod != null && (s = AccountIdentity.isValidMarginingMethod(accountKey.account_code, marginingMethod)) != null) {
            return s;
        }
        if (exchangeMembership != null && (s = AccountIdentity.isValidExchangeMembership(exchangeMembership)) != null) {
            return s;
        }
        // Billing ids are checked by FuturesBilling and Billing instead of AccountIdentity.
        if (futuresBillingId != null && (s = FuturesBilling.isValidFuturesBillingId(futuresBillingId)) != null) {
            return s;
        }
        if (billingId != null && (s = Billing.isValidBillingId(billingId)) != null) {
            return s;
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints a subset of the fields positionally without names, so reading a log line depends
        // on this order; null fields print as "null", and the comment is added only when it is
        // non-empty.
        return "[" +
            "" + accountKey +
            ", " + accountCode +
            ", " + accountName +
            ", " + accountKind +
            ", " + accountStatus +
            ", " + futuresLimit +
            ", " + clearingFirm +
            ", " + officeCode +
            ", " + repCode +
            ", " + forexAccount +
            ", " + futuresAccount +
            "," + forexUPLBalance +
            ", " + currency +
            ", " + forexMarginProfileId +
            ", " + futuresMargining +
            ", " + patternDayTrader +
            ", " + overnightLiqFunds +
            ", " + financingProfileId +
            ", " + overnightIsZeroTill +
            ", " + externalData +
            ", " + ngOmsAccountId +
            ", " + intradayLiqFunds +
            ", " + marginProfileId +
            ", " + futuresMarginProfileId +
            ", " + forexBillingId +
            ", " + forexRollDayId +
            ", " + financingDayId +
            ", " + tradesPerMonthCount +
            ", " + futuresVolumeMTD +
            ", " + futuresCommissionsYTD +
            ", " + equityCommissionsYTD +
            ", " + futuresContractsLevel +
            ", " + clearingDayId +
            ", " + dayTradingFactor +
            ", " + marginingMethod +
            ", " + customMargin +
            ", " + tdamlFullFuturesMargining +
            ", " + futuresBillingId +
            ", " + forexMarginingMethod +
            ", " + futuresMarginingMethod +
            ", " + forexTradingType +
            ", " + billingId +
            (comment != null && !comment.isEmpty() ? ", " + comment : "") +
            "]";
    }
    
    public boolean isResetRVdayId() {
        return resetRVdayId;
    }
    
    /**
     * Raises the flag that isResetRVdayId reports; the request offers no way to lower it.
     */
    public void resetHistoricRVDayId() {
        resetRVdayId = true;
    }

    public Boolean isApplyTradingCap() {
        return applyTradingCap;
    }
    
    /**
     * A non-null segment counts as a change in hasChanges, but checkChanges does not validate it
     * and toString does not print it.
     */
    public void setTraderSegment(String traderSegment) {
        this.traderSegment = traderSegment;
    }
    
    public String getTraderSegment() {
        return traderSegment;
    }
}
