/*
 * A serializable record of one account's descriptive, billing and margin settings. The
 * package-private constructor fills it once from an AccountIdentity.Builder, and callers then read
 * it through getters. Every field except oms is final, so the values are fixed when the object is
 * built. Most getters return a field unchanged. The exceptions are isCustomRegTMarginig and
 * isSOMSAccount, which combine fields, and getNgOmsAccountId, which reads through the stored
 * AccountKey. The static initializer registers the class with SerializerFactory as soon as the
 * class is initialized.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.audit.serialization.NonAuditableField;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountOatsCode;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.TransitionGroup;

import java.io.Serializable;

public class AccountProperties implements Serializable {

    /**
     * Java serialization compares this value when reading an object back. Changing it makes
     * previously written instances unreadable. Adding or removing fields while keeping it is
     * tolerated under the default serialization rules.
     */
    private static final long serialVersionUID = 3658456987542399546L;

    static {
        // Runs once, during class initialization, so the registration is done before the first
        // instance exists, because constructing an instance forces initialization.
        SerializerFactory.registerClass(AccountProperties.class);
    }

    /**
     * Taken from builder.getAccountKey() rather than copied from a builder field.
     * getNgOmsAccountId dereferences it, so a null key makes that getter throw
     * NullPointerException.
     */
    protected final AccountKey accountKey;
    protected final String name;
    protected final AccountType type;
    protected final AccountOatsCode oatsCode;
    protected final AccountKind kind;
    protected final AccountStatus status;
    protected final long openTime;
    protected final long closeTime;
    protected final Currency currency;
    protected final String externalData;
    protected final boolean asIndicator;

    @NonAuditableField
    protected final int forexRollDayId;
    protected final long billingId;
    protected final ClearingFirm clearingFirm;
    protected final String officeCode;
    protected final String repCode;

    @NonAuditableField
    protected final int clearingDayId;
    protected final long forexBillingId;
    protected final long futuresBillingId;
    protected final boolean patternDayTrader;
    protected final boolean customRegtMargining;
    protected final boolean tdamlFullFuturesMargining;
    protected final double futuresLimit;
    protected final int marginProfileId;
    protected final int futuresMarginProfileId;
    protected final MarginingMethod marginingMethod;
    protected final FuturesMargining futuresMargining;
    protected final MarginingMethod forexMarginingMethod;
    protected final MarginingMethod futuresMarginingMethod;
    protected final double dayTradingFactor;
    protected final double bpAdjustment;
    protected final double rbmMultiplier;
    protected final int forexMarginProfileId;
    protected final int financingProfileId;
    protected final long overnightIsZeroTill;
    protected final ExchangeMembership[] exchangeMemberships;
    protected final int futuresContractsLevel;
    protected final OptionApprovalLevel optionLevel;
    protected final ForexTradingType forexTradingType;
    protected final boolean applyTradingCap;
    protected final boolean ngOmsAutoPositionEffect;

    @NonAuditableField
    protected final int financingDayId;
    /**
     * The only field not declared final. Code in this package or in a subclass may reassign it
     * after construction, and that changes what getOrderManagementSystem and isSOMSAccount report.
     */
    protected OrderManagementSystem oms;
    protected final boolean formerTdaAccount;

    protected final long migrationTime;
    /**
     * traderSegment and verbalPassword are private rather than protected, so subclasses can reach
     * them only through their getters.
     */
    private final String traderSegment;
    protected final TransitionGroup transitionGroup;
    private final String verbalPassword;

    /**
     * Package-private, so only classes in com.fenvetro.tos.data can call it, and a subclass
     * declared in another package cannot chain to it. Each builder value is assigned one to one,
     * with no validation, defaulting or null checks. Whatever the builder holds, nulls included,
     * becomes the stored value.
     */
    AccountProperties(AccountIdentity.Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.kind = builder.kind;
        this.oatsCode = builder.oatsCode;
        this.status = builder.status;
        this.openTime = builder.openTime;
        this.closeTime = builder.closeTime;
        this.patternDayTrader = builder.patternDayTrader;
        this.customRegtMargining = builder.customRegtMargining;
        this.tdamlFullFuturesMargining = builder.tdamlFullFuturesMargining;
        this.dayTradingFactor = builder.dayTradingFactor;
        this.futuresLimit = builder.futuresLimit;
        this.billingId = builder.billingId;
        this.bpAdjustment = builder.bpAdjustment;
        this.rbmMultiplier = builder.rbmMultiplier;
        this.futuresMargining = builder.futuresMargining;
        this.clearingFirm = builder.clearingFirm;
        this.officeCode = builder.officeCode;
        this.repCode = builder.repCode;
        this.clearingDayId = builder.clearingDayId;
        this.currency = builder.currency;
        this.forexMarginProfileId = builder.forexMarginProfileId;
        this.financingProfileId = builder.financingProfileId;
        this.overnightIsZeroTill = builder.overnightIsZeroTill;
        this.externalData = builder.externalData;
        this.marginProfileId = builder.marginProfileId;
        this.futuresMarginProfileId = builder.futuresMarginProfileId;
        this.forexBillingId = builder.forexBillingId;
        this.futuresBillingId = builder.futuresBillingId;
        this.forexRollDayId = builder.forexRollDayId;
        this.financingDayId = builder.financingDayId;
        this.marginingMethod = builder.marginingMethod;
        this.forexMarginingMethod = builder.forexMarginingMethod;
        this.futuresMarginingMethod = builder.futuresMarginingMethod;
        this.accountKey = builder.getAccountKey();
        this.exchangeMemberships = builder.exchangeMemberships;
        this.futuresContractsLevel = builder.futuresContractsLevel;
        this.optionLevel = builder.optionLevel;
        this.forexTradingType = builder.forexTradingType;
        this.applyTradingCap = builder.applyTradingCap;
        this.ngOmsAutoPositionEffect = builder.ngOmsAutoPositionEffect;
        this.oms = builder.oms;
        this.asIndicator = builder.asIndicator;
        this.formerTdaAccount = builder.formerTdaAccount;
        this.migrationTime = builder.migrationTime;
        this.traderSegment = builder.traderSegment;
        this.transitionGroup = builder.transitionGroup;
        this.verbalPassword = builder.verbalPassword;
    }

    /**
     * The first six getters are declared final, so a subclass cannot change these reads. All the
     * getters after them may be overridden.
     */
    public final String getName() {
        return name;
    }

    public final AccountType getType() {
        return type;
    }

    public final AccountKind getKind() {
        return kind;
    }

    public final AccountStatus getStatus() {
        return status;
    }

    public final long getOpenTime() {
        return openTime;
    }

    /**
     * @return time when account was closed.
     */
    public final long getCloseTime() {
        return closeTime;
    }

    public boolean isPatternDayTrader() {
        return patternDayTrader;
    }

    /**
     * Returns true only when the stored flag is set and kind is IRA_MGN, DAY_TRADE or MARGIN. For
     * example, customRegtMargining true with any other kind, or with a null kind, gives false. The
     * raw field alone does not decide the answer.
     */
    public boolean isCustomRegTMarginig() {
        return customRegtMargining &&
            (AccountKind.IRA_MGN == kind || AccountKind.DAY_TRADE == kind || AccountKind.MARGIN == kind);
    }

    public boolean isTdamlFullFuturesMargining() {
        return tdamlFullFuturesMargining;
    }

    public double getFuturesLimit() {
        return futuresLimit;
    }

    public long getBillingId() {
        return billingId;
    }

    public double getBPAdjustment() {
        return bpAdjustment;
    }

    public double getDayTradingFactor() {
        return dayTradingFactor;
    }

    public double getRBMMultiplier() {
        return rbmMultiplier;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public String getRepCode() {
        return repCode;
    }

    public int getClearingDayId() {
        return clearingDayId;
    }

    public FuturesMargining getFuturesMargining() {
        return futuresMargining;
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getForexMarginProfileId() {
        return forexMarginProfileId;
    }

    public int getFinancingProfileId() {
        return financingProfileId;
    }

    public long getOvernightIsZeroTill() {
        return overnightIsZeroTill;
    }

    /**
     * The id is not stored on this class. It is read from the ngOmsAccountId field of the
     * AccountKey captured at construction.
     */
    public long getNgOmsAccountId() {
        return accountKey.ngOmsAccountId;
    }

    public String getExternalData() {
        return externalData;
    }

    public int getMarginProfileId() {
        return marginProfileId;
    }

    public int getFuturesMarginProfileId() {
        return futuresMarginProfileId;
    }

    public long getForexBillingId() {
        return forexBillingId;
    }

    public long getFuturesBillingId() {
        return futuresBillingId;
    }

    public int getForexRollDayId() {
        return forexRollDayId;
    }

    public MarginingMethod getMarginingMethod() {
        return marginingMethod;
    }

    public MarginingMethod getForexMarginingMethod() {
        return forexMarginingMethod;
    }

    public MarginingMethod getFuturesMarginingMethod() {
        return futuresMarginingMethod;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    /**
     * Returns the same array reference the constructor took from the builder, and no copy is made
     * at either step. A caller that writes into the array therefore changes what every later call
     * sees.
     */
    public ExchangeMembership[] getExchangeMemberships() {
        return exchangeMemberships;
    }

    public int getFuturesContractsLevel() {
        return futuresContractsLevel;
    }

    public OptionApprovalLevel getOptionLevel() {
        return optionLevel;
    }

    public ForexTradingType getForexTradingType() {
        return forexTradingType;
    }

    public AccountOatsCode getOatsCode() {
        return oatsCode;
    }

    public boolean isApplyTradingCap() {
        return applyTradingCap;
    }

    public boolean isNgOmsAutoPositionEffect() {
        return ngOmsAutoPositionEffect;
    }

    public OrderManagementSystem getOrderManagementSystem() {
        return oms;
    }

    public boolean isAsIndicator() {
        return asIndicator;
    }

    public int getFinancingDayId() {
        return financingDayId;
    }

    public boolean isFormerTdaAccount() {
        return formerTdaAccount;
    }

    public long getMigrationTime() {
        return migrationTime;
    }

    public String getTraderSegment() {
        return traderSegment;
    }

    public TransitionGroup getTransitionGroup() {
        return transitionGroup;
    }

    /**
     * Goes through getOrderManagementSystem rather than reading oms directly, so a subclass
     * override of that getter also decides this result. A null oms compares unequal and gives
     * false.
     */
    public boolean isSOMSAccount() {
        return getOrderManagementSystem() == OrderManagementSystem.SOMS;
    }

    public String getVerbalPassword() {
        return verbalPassword;
    }
}
