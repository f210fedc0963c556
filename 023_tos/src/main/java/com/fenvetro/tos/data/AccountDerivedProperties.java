/*
 * Mutable holder of settings attached to an account with a fixed currency instrument: billing for
 * general, futures and forex trading, margin profiles, a financing profile, open restrictions,
 * initial values and an exchange fee calculator. Billing and margin fields start at their EMPTY or
 * UNDEFINED constants and their setters reject null, so through the setters they never become
 * null, while the financing profile, initial values and fee calculator may be null. The two
 * restriction collections are stored as private copies and handed out as read-only views. copyFrom
 * moves every field except the currency instrument from another instance.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.forex.billing.ForexBilling;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.math.fees.ExchangeFeeCalculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AccountDerivedProperties implements Serializable {
    private static final long serialVersionUID = -7842132165498765423L;

    /**
     * Final and set only by the constructor, which does not check it for null; copyFrom leaves it
     * alone, so a copy keeps its own currency.
     */
    protected final Instrument currencyInstrument;                      // account currency
    protected Billing billing = Billing.UNDEFINED;                      // general billing
    protected FuturesBilling futuresBilling = FuturesBilling.EMPTY;     // futures and options on futures
    protected ForexBilling forexBilling = ForexBilling.UNDEFINED;       // forex
    private MarginProfile marginProfile = MarginProfile.EMPTY_PROFILE;
    private FuturesMarginProfile futuresMarginProfile = FuturesMarginProfile.EMPTY_PROFILE;
    private FinancingProfile financingProfile;                          // could be null!
    private MarginProfile forexMarginProfile = MarginProfile.EMPTY_PROFILE;

    /**
     * Default is the shared immutable empty map; the setter replaces it with a fresh EnumMap, so
     * the caller's map can change later without affecting this object.
     */
    protected Map<AccountRestriction, Long> openRestrictions = Collections.emptyMap();
    protected List<AccountTradeRestriction> openTradeRestrictions = Collections.emptyList();

    protected AccountInitialValues initialValues;                       // cached AccountInitialValues instances
    protected ExchangeFeeCalculator exchangeFeeCalc;

    public AccountDerivedProperties(Instrument currencyInstrument) {
        this.currencyInstrument = currencyInstrument;
    }

    public Instrument getCurrencyInstrument() {
        return currencyInstrument;
    }

    public Billing getBilling() {
        return billing;
    }

    public FuturesBilling getFuturesBilling() {
        return futuresBilling;
    }

    public ForexBilling getForexBilling() {
        return forexBilling;
    }

    public void setBilling(Billing billing) {
        if (billing == null) throw new IllegalArgumentException("Billing can not be null");
        this.billing = billing;
    }

    public void setFuturesBilling(FuturesBilling futuresBilling) {
        if (futuresBilling == null) throw new IllegalArgumentException("Futures Billing can not be null");
        this.futuresBilling = futuresBilling;
    }

    public void setForexBilling(ForexBilling forexBilling) {
        if (forexBilling == null) throw new IllegalArgumentException("Forex Billing can not be null");
        this.forexBilling = forexBilling;
    }

    public MarginProfile getMarginProfile() {
        return marginProfile;
    }

    public void setMarginProfile(MarginProfile marginProfile) {
        if (marginProfile == null) throw new IllegalArgumentException("Margin profile can not be null");
        this.marginProfile = marginProfile;
    }

    public FuturesMarginProfile getFuturesMarginProfile() {
        return futuresMarginProfile;
    }

    public void setFuturesMarginProfile(FuturesMarginProfile futuresMarginProfile) {
        if (futuresMarginProfile == null) throw new IllegalArgumentException("Futures margin profile can not be null");
        this.futuresMarginProfile = futuresMarginProfile;
    }

    public MarginProfile getForexMarginProfile() {
        return forexMarginProfile;
    }

    public void setForexMarginProfile(MarginProfile forexMarginProfile) {
        if (forexMarginProfile == null) throw new IllegalArgumentException("Forex margin profile can not be null");
        this.forexMarginProfile = forexMarginProfile;
    }

    public ExchangeFeeCalculator getExchangeFeeCalc() {
        return exchangeFeeCalc;
    }

    public void setExchangeFeeCalc(ExchangeFeeCalculator exchangeFeeCalc) {
        this.exchangeFeeCalc = exchangeFeeCalc;
    }

    public Map<AccountRestriction, Long> getOpenRestrictions() {
        // Read-only view over the internal copy; writes through it throw
        // UnsupportedOperationException, and because later setter calls swap the field, a view
        // taken earlier keeps showing the older map.
        return Collections.unmodifiableMap(openRestrictions);
    }

    public void setOpenRestrictions(Map<AccountRestriction, Long> openRestrictions) {
        this.openRestrictions = wrap(openRestrictions);
    }

    public List<AccountTradeRestriction> getOpenTradeRestrictions() {
        return Collections.unmodifiableList(openTradeRestrictions);
    }

    public void setOpenTradeRestrictions(List<AccountTradeRestriction> openTradeRestrictions) {
        this.openTradeRestrictions = wrap(openTradeRestrictions);
    }

    public AccountInitialValues getInitialValues() {
        return initialValues;
    }

    public void setInitialValues(AccountInitialValues initialValues) {
        this.initialValues = initialValues;
    }

    public FinancingProfile getFinancingProfile() {
        return financingProfile;
    }

    public void setFinancingProfile(FinancingProfile financingProfile) {
        this.financingProfile = financingProfile;
    }

    /**
     * Copy fields from source properties. No validation is performed.
     */
    public void copyFrom(AccountDerivedProperties other) {
        // Billing and profile objects are shared by reference with the source, not copied; only
        // the two restriction collections go through the setters and get their own copies.
        billing = other.billing;
        futuresBilling = other.futuresBilling;
        forexBilling = other.forexBilling;
        marginProfile = other.marginProfile;
        futuresMarginProfile = other.futuresMarginProfile;
        forexMarginProfile = other.forexMarginProfile;
        setOpenRestrictions(other.openRestrictions);
        setOpenTradeRestrictions(other.openTradeRestrictions);
        // From here on, null values in the source carry over as they are, since these fields have
        // no null checks.
        initialValues = other.initialValues;
        financingProfile = other.financingProfile;
        exchangeFeeCalc = other.getExchangeFeeCalc();
    }


    // ========== Helper methods ==========

    /**
     * Copies a list. Returns an empty list for null or empty input.
     */
    private static <T> List<T> wrap(List<T> original) {
        // Null and empty both become the shared immutable empty list; anything else is copied into
        // a new ArrayList, so a one-element input yields a separate one-element list.
        return original == null || original.isEmpty() ? Collections.<T>emptyList() : new ArrayList<T>(original);
    }

    /**
     * Copies an enumerations map. Returns an empty map for null or empty input.
     */
    private static <K extends Enum<K>, V> Map<K, V> wrap(Map<K, V> original) {
        // The empty check matters beyond saving a copy: the EnumMap copy constructor throws
        // IllegalArgumentException for an empty map that is not itself an EnumMap, since it cannot
        // tell the key type, so such a map would fail without it.
        return original == null || original.isEmpty() ? Collections.<K, V>emptyMap() : new EnumMap<K, V>(original);
    }
}
