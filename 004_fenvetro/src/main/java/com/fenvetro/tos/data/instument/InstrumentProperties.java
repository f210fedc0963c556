/*
 * Holds the attributes of one instrument and checks, builds, compares and compactly serializes
 * them. Small enumerated and boolean attributes are packed into one int through the static Flag
 * fields. Values shared by an option series are read from a SeriesCommonProperties object, and
 * collapseOptionSeriesProperties can make equal series share that object. New instances come from
 * the nested Builder, whose with* methods check each value against the instrument type already set
 * on the builder. writeExternal writes only the optional fields marked in a computed bit set and
 * leaves out the option symbol, description and MMY when they can be rebuilt; readExternal reads
 * in the same order and rebuilds them. After reading, finishDeserialization must attach the
 * transient parent and the currency instrument, and readResolve swaps the USD entry for its shared
 * instance.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.Tags;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.CsgCode;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.InstrumentSubType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.IssuerClassificationLevel1;
import com.fenvetro.tos.enums.IssuerClassificationLevel2;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.SecurityClassificationLevel1;
import com.fenvetro.tos.enums.SecurityClassificationLevel2;
import com.fenvetro.tos.enums.SecurityClassificationLevel3;
import com.fenvetro.tos.enums.Tradeability;
import com.fenvetro.tos.live.CanonicalSymbolProvider;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.Flag;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.glossary.PriceIncrements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Instances come from Builder.build, the copy constructor or readExternal. Outside those paths,
 * the shown methods that change fields are getFlags (the European bit), setFlagsInternal,
 * collapseOptionSeriesProperties (the series object) and finishDeserialization (parent, currency
 * and schedule).
 */
public class InstrumentProperties implements Externalizable {

    private static final long serialVersionUID = -4940697928926422439L;


    // ------------------- INTERNAL BIT FLAGS -------------------
    private static final Flag TYPE_FLAG;
    /**
     * Each of these static flags describes one slice of the packed int held in the flags field.
     * The builder below decides where each slice sits.
     */
    private static final Flag SUB_TYPE_FLAG;
    private static final Flag OPTION_TYPE_FLAG;
    private static final Flag STATUS_FLAG;
    private static final Flag INDUSTRY_FLAG;
    private static final Flag TRADEABILITY_FLAG;
    private static final Flag OPTION_ELIGIBLE_FLAG;
    private static final Flag FRONT_END_LOAD_FLAG;
    private static final Flag TDA_SOURCE_UNRESOLVED_FLAG;
    private static final Flag EUROPEAN_FLAG;

    static {
        // all flags share one builder so that they occupy consecutive bits of the same mask
        Flag.Builder builder = new Flag.Builder();
        // The order of these calls fixes where each slice sits in the mask. Inserting, removing or
        // reordering a call, or changing an enum's size, can move the later slices and change the
        // meaning of flags ints that are already stored or serialized.
        TYPE_FLAG = builder.createEnumFlag(InstrumentType.values());
        SUB_TYPE_FLAG = builder.createEnumFlag(InstrumentSubType.values());
        OPTION_TYPE_FLAG = builder.createEnumFlag(OptionType.values());
        STATUS_FLAG = builder.createEnumFlag(InstrumentStatus.values());
        // The industry code is stored as a raw integer slice rather than an enum ordinal.
        // Builder.withIndustry only accepts values from -1 to 9999 before packing them here.
        INDUSTRY_FLAG = builder.createRawFlag(14);
        TRADEABILITY_FLAG = builder.createEnumFlag(Tradeability.values());
        OPTION_ELIGIBLE_FLAG = builder.createBooleanFlag();
        FRONT_END_LOAD_FLAG = builder.createBooleanFlag();
        TDA_SOURCE_UNRESOLVED_FLAG = builder.createBooleanFlag();
        // The European bit repeats seriesCommonProperties.isEuropean(). getFlags, Builder.setFlags
        // and Builder.withEuropean keep the two in step.
        EUROPEAN_FLAG = builder.createBooleanFlag();
    }

    // ------------------- DATA -------------------
    private transient Instrument parent;
    /**
     * Series-wide values such as spc, dv, expirations, settlement type, expiration style and the
     * European and mini markers are all read through this object. After
     * collapseOptionSeriesProperties several options may hold the very same instance, so a change
     * made through one option would show in all of them.
     */
    private SeriesCommonProperties seriesCommonProperties = new SeriesCommonProperties();
    /**
     * Packs the type, sub type, option type, status, industry, tradeability and four boolean
     * markers. The type slice is also cached in the transient type field, and setFlagsInternal
     * updates both together.
     */
    private int flags;

    /**
     * This field is not written by writeExternal. readExternal restores it from the flags through
     * setFlagsInternal, and Builder.withType sets it together with the matching flag slice.
     */
    private transient InstrumentType type;
    /**
     * This is always the first value in the externalized form. When it equals the USD instrument's
     * id, writing and reading stop right after it, and readResolve supplies the complete USD
     * properties.
     */
    private int instrumentId;
    private String symbol;

    // future
    private int firstNoticeDay;
    /**
     * A day id, with 0 meaning none. Like firstNoticeDay, it is written only when nonzero, shifted
     * down by 15000, and shifted back up on reading.
     */
    private int firstDeliveryDay;

    // future option
    private String mmy;
    /**
     * A WideDecimal-encoded strike. It stays 0 when the stream carries no strike; getStrike
     * converts it to a double.
     */
    private long strikeDecimal;

    // others
    private String description;
    /**
     * An empty string is stored as null, both here and in Builder.withCusip. It is never written
     * for futures or options on futures.
     */
    private String cusip;
    /**
     * Serialized through a lookup of well-known exchange MICs, so common values take less space
     * than a full string.
     */
    private String opol;

    /**
     * 0 means no schedule of its own. finishDeserialization copies the parent's id and schedule
     * when this is 0 and tradingSchedule is null.
     */
    private int tradingScheduleId = 0;
    private Schedule tradingSchedule;

    /**
     * Serialized as its text through a table of well-known increment strings, then parsed back
     * with PriceIncrements.valueOf. Builder rejects null.
     */
    private PriceIncrements priceIncrements;

    /**
     * Both margins are WideDecimal-encoded. They travel together under bit 1 of the external flag;
     * when that bit is clear, readExternal leaves both at their Java default.
     */
    private long initialMarginDecimal;
    private long maintenanceMarginDecimal;

    // product
    private String refSymbol;
    /**
     * Written as null when it is the instrument that owns these properties. finishDeserialization
     * then puts that instrument back here.
     */
    private Instrument currencyInstrument;
    /**
     * Set from the currency instrument's symbol through Currency.findBySymbol, with
     * Currency.UNKNOWN used when the symbol matches no currency.
     */
    private Currency currency;

    // exchange trading hours
    private String exchangeTradingHours;

    // bonds
    private long interestRateDecimal;

    /**
     * When true, Builder skips the checks on option type, strike and last trading day, and drops
     * the first notice day. writeExternal does not write it, so a read instance has false here.
     */
    private boolean fake;

    /**
     * Serialized as its raw tag string and rebuilt with new Tags(raw) on reading.
     */
    private Tags tags;

    /**
     * sus, ssid and suqs are written together as a group when any one of them is non-empty.
     */
    private String sus;
    private String ssid;
    private String suqs;
    /**
     * The five classification levels are written together as a group when any one of them is
     * non-null.
     */
    private SecurityClassificationLevel1 secClassLvl1;
    private SecurityClassificationLevel2 secClassLvl2;
    private SecurityClassificationLevel3 secClassLvl3;
    private IssuerClassificationLevel1 issuerClassLvl1;
    private IssuerClassificationLevel2 issuerClassLvl2;

    private String iceHedge;
    /**
     * csgCode, dxFeedSym, sweepFundInd, convertibleType and levRate share one external-flag bit
     * and are written together as a group.
     */
    private CsgCode csgCode;
    private String dxFeedSym;
    private boolean sweepFundInd;
    private String convertibleType;
    private int levRate;

    /**
     * readExternal fills an instance made by this constructor. Builder() also uses it as the empty
     * starting point, so its field defaults (including a fresh SeriesCommonProperties) become the
     * builder's defaults.
     */
    public InstrumentProperties() {
    }

    /**
     * Builder.build is the only shown caller. cusip and opol pass through trimEmptyToNull again,
     * so an empty string never reaches these fields.
     */
    private InstrumentProperties(Instrument parent, SeriesCommonProperties seriesCommonProperties,
        int flags, InstrumentType type, int instrumentId, String symbol,
        int firstNoticeDay, int firstDeliveryDay,
        String mmy, long strikeDecimal,
        String description, String cusip, String opol, int tradingScheduleId, Schedule tradingSchedule, PriceIncrements priceIncrements,
        long initialMarginDecimal, long maintenanceMarginDecimal,
        String refSymbol, Instrument currencyInstrument, Currency currency,
        String exchangeTradingHours, long interestRateDecimal, boolean fake, Tags tags, String sus, String ssid, String suqs,
        SecurityClassificationLevel1 secClassLvl1, SecurityClassificationLevel2 secClassLvl2, SecurityClassificationLevel3 secClassLvl3,
        IssuerClassificationLevel1 issuerClassLvl1, IssuerClassificationLevel2 issuerClassLvl2, String iceHedge, CsgCode csgCode, String dxFeedSym, boolean sweepFundInd, String convertibleType, int levRate)
    {
        this.parent = parent;
        this.seriesCommonProperties = seriesCommonProperties;
        this.flags = flags;
        this.instrumentId = instrumentId;
        this.symbol = symbol;
        this.type = type;
        this.firstNoticeDay = firstNoticeDay;
        this.firstDeliveryDay = firstDeliveryDay;
        this.mmy = mmy;
        this.description = description;
        this.cusip = trimEmptyToNull(cusip);
        this.opol = trimEmptyToNull(opol);
        this.tradingScheduleId = tradingScheduleId;
        this.tradingSchedule = tradingSchedule;
        this.priceIncrements = priceIncrements;
        this.refSymbol = refSymbol;
        this.currencyInstrument = currencyInstrument;
        this.currency = currency;
        this.exchangeTradingHours = exchangeTradingHours;
        this.fake = fake;
        this.tags = tags;
        this.strikeDecimal = strikeDecimal;
        this.initialMarginDecimal = initialMarginDecimal;
        this.maintenanceMarginDecimal = maintenanceMarginDecimal;
        this.interestRateDecimal = interestRateDecimal;
        this.ssid = ssid;
        this.sus = sus;
        this.suqs = suqs;
        this.secClassLvl1 = secClassLvl1;
        this.secClassLvl2 = secClassLvl2;
        this.secClassLvl3 = secClassLvl3;
        this.issuerClassLvl1 = issuerClassLvl1;
        this.issuerClassLvl2 = issuerClassLvl2;
        this.iceHedge = iceHedge;
        this.csgCode = csgCode;
        this.dxFeedSym = dxFeedSym;
        this.sweepFundInd = sweepFundInd;
        this.convertibleType = convertibleType;
        this.levRate = levRate;
    }

    /**
     * Copies every field reference from ip and replaces only the parent. The series object and the
     * tags end up shared with ip, not duplicated.
     */
    public InstrumentProperties(Instrument parent, InstrumentProperties ip) {
        this.parent = parent;
        this.seriesCommonProperties = ip.seriesCommonProperties;
        this.flags = ip.flags;
        this.type = ip.type;
        this.instrumentId = ip.instrumentId;
        this.symbol = ip.symbol;
        this.firstNoticeDay = ip.firstNoticeDay;
        this.firstDeliveryDay = ip.firstDeliveryDay;
        this.mmy = ip.mmy;
        this.strikeDecimal = ip.strikeDecimal;
        this.description = ip.description;
        this.cusip = ip.cusip;
        this.opol = ip.opol;
        this.tradingScheduleId = ip.tradingScheduleId;
        this.tradingSchedule = ip.tradingSchedule;
        this.priceIncrements = ip.priceIncrements;
        this.initialMarginDecimal = ip.initialMarginDecimal;
        this.maintenanceMarginDecimal = ip.maintenanceMarginDecimal;
        this.refSymbol = ip.refSymbol;
        this.currencyInstrument = ip.currencyInstrument;
        this.currency = ip.currency;
        this.exchangeTradingHours = ip.exchangeTradingHours;
        this.interestRateDecimal = ip.interestRateDecimal;
        this.fake = ip.fake;
        this.tags = ip.tags;
        this.ssid = ip.ssid;
        this.sus = ip.sus;
        this.suqs = ip.suqs;
        this.secClassLvl1 = ip.secClassLvl1;
        this.secClassLvl2 = ip.secClassLvl2;
        this.secClassLvl3 = ip.secClassLvl3;
        this.issuerClassLvl1 = ip.issuerClassLvl1;
        this.issuerClassLvl2 = ip.issuerClassLvl2;
        this.iceHedge = ip.iceHedge;
        this.csgCode = ip.csgCode;
        this.dxFeedSym = ip.dxFeedSym;
        this.sweepFundInd = ip.sweepFundInd;
        this.convertibleType = ip.convertibleType;
        this.levRate = ip.levRate;
    }

    /**
     * Makes options with equal series properties share one SeriesCommonProperties instance. The
     * first instance seen for each hash code is kept as the shared one, and any later equal
     * instance is replaced by it on the InstrumentProperties returned from getInstumentProperties.
     * For example, three options A, B and C with equal series values end up with B and C pointing
     * at A's object. If two unequal objects share a hash code, the later one keeps its own
     * instance, and so does every later copy of it. Non-options are never touched.
     */
    public static void collapseOptionSeriesProperties(Collection<Instrument> instruments) {
        Map<Integer, SeriesCommonProperties> singletonPropertiesByHash = new HashMap<>();
        for (Instrument instrument : instruments) {
            if (instrument.isOption()) {
                InstrumentProperties ip = instrument.getInstumentProperties();
                SeriesCommonProperties candidate = ip.getSeriesCommonProperties();
                int candidateHashCode = candidate.hashCode();
                SeriesCommonProperties existingEqual = singletonPropertiesByHash.get(candidateHashCode);
                if (existingEqual == null) {
                    singletonPropertiesByHash.put(candidateHashCode, candidate);
                } else {
                    if (candidate.equals(existingEqual)) {
                        ip.seriesCommonProperties = existingEqual;
                    }
                }
            }
        }
    }

    public boolean isStandardOption() {
        return seriesCommonProperties.isStandardOption();
    }

    /**
     * Must run after readExternal and before anything that dereferences parent, such as
     * isFutureOption, isNonFutureOption, equals, hashCode or writeExternal, because parent is
     * transient and never read from the stream. Both steps only fill gaps: a currency instrument
     * that came from the stream and a parent that is already set are left as they are, so repeated
     * calls change nothing more.
     */
    public void finishDeserialization(@NotNull Instrument instrument, @NotNull Instrument parent) {
        // A null here means the stream left out a currency instrument that pointed back at the
        // owner. The owner itself, passed in as instrument, takes its place, and the currency is
        // looked up from its symbol.
        if (currencyInstrument == null) {
            currencyInstrument = instrument;
            currency = Currency.findBySymbol(instrument.getSymbol(), Currency.UNKNOWN);
        }
        if (this.parent == null) {
            this.parent = parent;
            // inherit trading schedule from parent when none is set
            if (tradingScheduleId == 0 && tradingSchedule == null) {
                this.tradingScheduleId = parent.getTradingScheduleId();
                this.tradingSchedule = parent.getTradingSchedule();
            }
        }
    }

    public SeriesCommonProperties getSeriesCommonProperties() {
        return seriesCommonProperties;
    }

    /**
     * Returns null when there is no currency instrument. hasSameValues compares currencies through
     * this symbol rather than through the Instrument objects.
     */
    public String getCurrencySymbol() {
        return getCurrencyInstrumentSymbol(currencyInstrument);
    }

    protected static String getCurrencyInstrumentSymbol(Instrument currencyInstrument) {
        return currencyInstrument != null ? currencyInstrument.getSymbol() : null;
    }

    public boolean isProduct() {
        return isProduct(type);
    }

    public boolean isFuture() {
        return isFuture(type);
    }

    public boolean isOption() {
        return isOption(type);
    }

    public boolean isBond() {
        return isBond(type);
    }

    /**
     * Dereferences parent, so it needs a parent for any option. For non-options the && stops
     * before parent is read.
     */
    private boolean isFutureOption() {
        return isOption() && parent.isFuture();
    }

    private static boolean isProduct(InstrumentType type) {
        return type == InstrumentType.PRODUCT;
    }

    private static boolean isBond(InstrumentType type) {
        return type == InstrumentType.BOND;
    }

    private static boolean isFuture(InstrumentType type) {
        return type == InstrumentType.FUTURE;
    }

    private static boolean isOption(InstrumentType type) {
        return type == InstrumentType.OPTION;
    }

    private static boolean isFutureOption(InstrumentType type, InstrumentType parentType) {
        return isOption(type) && isFuture(parentType);
    }

    /**
     * This getter also writes: it copies the series European flag into the stored flags before
     * returning them. writeExternal, equals and hashCode read the field itself and see the bit
     * only as last stored.
     */
    public int getFlags() {
        flags = EUROPEAN_FLAG.setValue(flags, seriesCommonProperties.isEuropean());
        return flags;
    }

    /**
     * The only shown place, apart from the constructors, that changes flags. It re-derives the
     * cached type so that the two cannot drift apart.
     */
    protected void setFlagsInternal(int flags) {
        this.flags = flags;
        this.type = maskType(flags);
    }

    /**
     * The type slice holds an InstrumentType ordinal and indexes values() directly. An ordinal
     * outside the enum throws ArrayIndexOutOfBoundsException.
     */
    public static InstrumentType maskType(int flags) {
        return InstrumentType.values()[TYPE_FLAG.getOrdinal(flags)];
    }

    /**
     * Applies Builder's option-type rules using this instance's own type.
     */
    public void checkOptionType(OptionType optionType) {
        Builder.checkOptionType(optionType, isOption());
    }

    public OptionType getOptionType() {
        return maskOptionType(flags);
    }

    public static OptionType maskOptionType(int flags) {
        return OPTION_TYPE_FLAG.getEnumValue(flags, OptionType.values());
    }

    /**
     * Requires both the OPTION type and the European marker on the series object. A non-option
     * whose series says European still returns false.
     */
    public boolean isEuropeanOption() {
        return isOption() && seriesCommonProperties.isEuropean();
    }

    public Tradeability getTradeability() {
        return TRADEABILITY_FLAG.getEnumValue(flags, Tradeability.values());
    }

    public InstrumentStatus getStatus() {
        return STATUS_FLAG.getEnumValue(flags, InstrumentStatus.values());
    }

    public InstrumentType getType() {
        return type;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    public String getSymbol() {
        return symbol;
    }

    public Instrument getParent() {
        return parent;
    }

    /**
     * This getter and the ones through isMini simply forward to the series object. Options that
     * collapseOptionSeriesProperties has merged therefore always report identical values here.
     */
    public double getSpc() {
        return seriesCommonProperties.getSpc();
    }

    public long getSpcDecimal() {
        return seriesCommonProperties.getSpcDecimal();
    }

    public long getDvDecimal() {
        return seriesCommonProperties.getDvDecimal();
    }

    public double getDv() {
        return seriesCommonProperties.getDv();
    }

    public int getRealExpirationDayId() {
        return seriesCommonProperties.getRealExpirationDayId();
    }

    public long getRealExpiration() {
        return seriesCommonProperties.getRealExpiration();
    }

    /**
     * Returns the series' last trading day id. checkExpiration validates that value when
     * Builder.withLastTradingDay sets it.
     */
    public int getLastTradingDay() {
        return seriesCommonProperties.getLastTradingDayId();
    }

    @Deprecated
    public long getExpiration() {
        return seriesCommonProperties.getExpiration();
    }

    public int getExpirationDayId() {
        return seriesCommonProperties.getExpirationDayId();
    }

    public SettlementType getSettlementType() {
        return seriesCommonProperties.getSettlementType();
    }

    public String getAdditionalUnderlyings() {
        return seriesCommonProperties.getAdditionalUnderlyings();
    }

    public TosAdditionalUnderlyings getTosAdditionalUnderlyings() {
        return seriesCommonProperties.getTosAdditionalUnderlyings();
    }

    public ExpirationStyle getExpirationStyle() {
        return seriesCommonProperties.getExpirationStyle();
    }

    public boolean isMini() {
        return seriesCommonProperties.isMini();
    }

    /**
     * Applies Builder's expiration rules to the given day id, using this instance's type and
     * symbol. The symbol only appears in the error message.
     */
    public void checkExpiration(int expirationDayId) {
        Builder.checkExpiration(expirationDayId, type, symbol);
    }

    /**
     * Returns the first notice day id of the futures, or 0.
     */
    public int getFirstNoticeDay() {
        return firstNoticeDay;
    }

    /**
     * Returns the first delivery day of the futures, or 0.
     */
    public int getFirstDeliveryDay() {
        return firstDeliveryDay;
    }

    /**
     * Returns the MMY, or null.
     */
    public String getMmy() {
        return mmy;
    }

    /** @return strike of this instrument */
    public double getStrike() {
        return WideDecimal.toDouble(strikeDecimal);
    }

    public long getStrikeDecimal() {
        return strikeDecimal;
    }

    /**
     * Applies Builder's strike rules using this instance's type: non-options must pass NaN, and
     * options must pass a finite positive value.
     */
    public void checkStrike(double strike) {
        Builder.checkStrike(strike, isOption());
    }

    /**
     * Replaces the static provider that readExternal uses to canonicalize each symbol it reads.
     * Only reads that start after the call are affected, and the default provider returns the
     * symbol unchanged.
     */
    public static void setCanonicalSymbolProvider(CanonicalSymbolProvider provider) {
        canonicalSymbolProvider = provider;
    }

    public String getDescription() {
        return description;
    }

    public String getCusip() {
        return cusip;
    }

    public String getOpol() {
        return opol;
    }

    public int getTradingScheduleId() {
        return tradingScheduleId;
    }

    /** @return schedule of trading */
    public Schedule getTradingSchedule() {
        return tradingSchedule;
    }

    public PriceIncrements getPriceIncrements() {
        return priceIncrements;
    }

    /** @return initial margin */
    public double getInitialMargin() {
        return WideDecimal.toDouble(initialMarginDecimal);
    }

    public long getInitialMarginDecimal() {
        return initialMarginDecimal;
    }

    /** @return maintenance margin */
    public double getMaintenanceMargin() {
        return WideDecimal.toDouble(maintenanceMarginDecimal);
    }

    public long getMaintenanceMarginDecimal() {
        return maintenanceMarginDecimal;
    }

    /** @return reference symbol (for products) */
    public String getRefSymbol() {
        return refSymbol;
    }

    /**
     * @return instrument that represents the currency this instrument is settled in.
     */
    public Instrument getCurrencyInstrument() {
        return currencyInstrument;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getExchangeTradingHours() {
        return exchangeTradingHours;
    }

    /** @return interest rate (for bonds) */
    public double getInterestRate() {
        return WideDecimal.toDouble(interestRateDecimal);
    }

    public long getInterestRateDecimal() {
        return interestRateDecimal;
    }

    /** @return {@code true}, if instrument is not a real one */
    public boolean isFake() {
        return fake;
    }

    /** @return {@code true}, if this instrument is an OSI option */
    public boolean isOSIOption() {
        // Needs a parent, because isNonFutureOption dereferences it. A null symbol gives false
        // instead of reaching SymbolUtil.
        return isNonFutureOption() &&
            getSymbol() != null &&
            SymbolUtil.isOSIOptionSymbol(getSymbol());
    }

    /** @return {@code true}, if this instrument is a non-future option */
    public boolean isNonFutureOption() {
        // Dereferences parent for options only. Non-options return false before parent is read.
        return isOption() && !parent.isFuture();
    }

    /**
     * @return {@code true} if this instrument has {@link com.fenvetro.tos.data.Tags}
     */
    public boolean hasTags() {
        return tags != null;
    }

    public Tags getTags() {
        return tags;
    }

    public String getRawTags() {
        return tags == null ? null : tags.getRawTags();
    }

    /**
     * @return {@code true} if other {@code InstrumentProperties} have same {@code Tags}
     */
    public boolean hasSameTags(InstrumentProperties other) {
        // Null-safe: two instances that both have no tags count as having the same tags.
        return Objects.equals(tags, other.tags);
    }

    public FrequencyType getFredFrequency() {
        return tags == null ? null : tags.getFredFrequency();
    }

    public Set<Integer> getFredCategories() {
        // Returns an empty set when there are no tags. Otherwise it wraps the tags' own set in an
        // unmodifiable view, so the view follows later changes made to that set through the Tags
        // object.
        return tags == null ? Collections.emptySet() : Collections.unmodifiableSet(tags.getFredCategories());
    }

    public String getFredUnits() {
        return tags == null ? null : tags.getFredUnits();
    }

    public String getFredUnitsShort() {
        return tags == null ? null : tags.getFredUnitsShort();
    }

    public SeasonalAdjustmentType getSeasonalAdjustmentType() {
        return tags == null ? null : tags.getSeasonalAdjustmentType();
    }

    public int getFredPopularity() {
        // Returns 0 when no tags exist, so "no tags" cannot be told apart from a popularity of
        // zero.
        return tags == null ? 0 : tags.getPopularity();
    }

    public long getObservationStartDate() {
        // Long.MIN_VALUE stands for "no tags" in both observation date getters.
        return tags == null ? Long.MIN_VALUE : tags.getObservationStartDate();
    }

    public long getObservationEndDate() {
        return tags == null ? Long.MIN_VALUE : tags.getObservationEndDate();
    }

    public String getSus() {
        return sus;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSuqs() {
        return suqs;
    }

    public SecurityClassificationLevel1 getSecClassLvl1() {
        return secClassLvl1;
    }

    public SecurityClassificationLevel2 getSecClassLvl2() {
        return secClassLvl2;
    }

    public SecurityClassificationLevel3 getSecClassLvl3() {
        return secClassLvl3;
    }

    public IssuerClassificationLevel1 getIssuerClassLvl1() {
        return issuerClassLvl1;
    }

    public IssuerClassificationLevel2 getIssuerClassLvl2() {
        return issuerClassLvl2;
    }

    public String getIceHedge() {
        return iceHedge;
    }

    public CsgCode getCsgCode() {
        return csgCode;
    }

    public String getDxFeedSym() {
        return dxFeedSym;
    }

    public boolean isSweepFundInd() {
        return sweepFundInd;
    }

    public String getConvertibleType() {
        return convertibleType;
    }

    public int getLevRate() {
        return levRate;
    }

    /**
     * Returns 0 for every non-option. For options it XORs the expiration day id, the strike, the
     * spc hash and the option type's hash. Enum hash codes are identity based, so the result is
     * meaningful only within one JVM run.
     */
    public int customHashCode() {
        return !isOption() ? 0 : getExpirationDayId() ^ Long.hashCode(strikeDecimal) ^ seriesCommonProperties.getSpcHashCode() ^ getOptionType().hashCode();
    }

    /**
     * Combines every field in the usual multiply-by-31 chain. parent and currencyInstrument
     * contribute their own hashCode, so the result depends on how Instrument defines hashing.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
            + seriesCommonProperties.hashCode();
        result = prime * result
            + (parent == null ? 0 : parent.hashCode());
        result = prime * result + Integer.hashCode(flags);
        result = prime * result + (type == null ? 0 : type.hashCode());
        result = prime * result + Integer.hashCode(instrumentId);
        result = prime * result + (symbol == null ? 0 : symbol.hashCode());
        result = prime * result + Integer.hashCode(firstNoticeDay);
        result = prime * result + Integer.hashCode(firstDeliveryDay);
        result = prime * result + (mmy == null ? 0 : mmy.hashCode());
        result = prime * result + Long.hashCode(strikeDecimal);
        result = prime * result + (description == null ? 0 : description.hashCode());
        result = prime * result + (cusip == null ? 0 : cusip.hashCode());
        result = prime * result + (opol == null ? 0 : opol.hashCode());
        result = prime * result + Integer.hashCode(tradingScheduleId);
        result = prime * result + (tradingSchedule == null ? 0 : tradingSchedule.hashCode());
        result = prime * result + (priceIncrements == null ? 0 : priceIncrements.hashCode());
        result = prime * result + Long.hashCode(initialMarginDecimal);
        result = prime * result + Long.hashCode(maintenanceMarginDecimal);
        result = prime * result + (refSymbol == null ? 0 : refSymbol.hashCode());
        result = prime * result + (currencyInstrument == null ? 0 : currencyInstrument.hashCode());
        result = prime * result + (currency == null ? 0 : currency.hashCode());
        result = prime * result + (exchangeTradingHours == null ? 0 : exchangeTradingHours.hashCode());
        result = prime * result + Long.hashCode(interestRateDecimal);
        result = prime * result + Boolean.hashCode(fake);
        result = prime * result + (tags == null ? 0 : tags.hashCode());
        result = prime * result + (ssid == null ? 0 : ssid.hashCode());
        result = prime * result + (sus == null ? 0 : sus.hashCode());
        result = prime * result + (suqs == null ? 0 : suqs.hashCode());
        result = prime * result + (secClassLvl1 == null ? 0 : secClassLvl1.hashCode());
        result = prime * result + (secClassLvl2 == null ? 0 : secClassLvl2.hashCode());
        result = prime * result + (secClassLvl3 == null ? 0 : secClassLvl3.hashCode());
        result = prime * result + (issuerClassLvl1 == null ? 0 : issuerClassLvl1.hashCode());
        result = prime * result + (issuerClassLvl2 == null ? 0 : issuerClassLvl2.hashCode());
        result = prime * result + (iceHedge == null ? 0 : iceHedge.hashCode());
        result = prime * result + (csgCode == null ? 0 : csgCode.hashCode());
        result = prime * result + (dxFeedSym == null ? 0 : dxFeedSym.hashCode());
        result = prime * result + Boolean.hashCode(sweepFundInd);
        result = prime * result + (convertibleType == null ? 0 : convertibleType.hashCode());
        result = prime * result + Integer.hashCode(levRate);
        return result;
    }

    /**
     * Both instances must have a parent, since parent.getSymbol() is called without a null check.
     * Parents are compared only by symbol, and all other fields are compared one by one, with
     * null-safe checks for the objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        InstrumentProperties other = (InstrumentProperties) obj;
        return Objects.equals(seriesCommonProperties, other.seriesCommonProperties) &&
            Objects.equals(parent.getSymbol(), other.parent.getSymbol()) &&
            flags == other.flags &&
            instrumentId == other.instrumentId &&
            firstNoticeDay == other.firstNoticeDay &&
            firstDeliveryDay == other.firstDeliveryDay &&
            strikeDecimal == other.strikeDecimal &&
            initialMarginDecimal == other.initialMarginDecimal &&
            maintenanceMarginDecimal == other.maintenanceMarginDecimal &&
            interestRateDecimal == other.interestRateDecimal &&
            fake == other.fake &&
            type == other.type &&
            Objects.equals(symbol, other.symbol) &&
            Objects.equals(mmy, other.mmy) &&
            Objects.equals(description, other.description) &&
            Objects.equals(cusip, other.cusip) &&
            Objects.equals(opol, other.opol) &&
            tradingScheduleId == other.tradingScheduleId &&
            Objects.equals(tradingSchedule, other.tradingSchedule) &&
            Objects.equals(priceIncrements, other.priceIncrements) &&
            Objects.equals(refSymbol, other.refSymbol) &&
            Objects.equals(currencyInstrument, other.currencyInstrument) &&
            Objects.equals(currency, other.currency) &&
            Objects.equals(exchangeTradingHours, other.exchangeTradingHours) &&
            Objects.equals(tags, other.tags) &&
            Objects.equals(ssid, other.ssid) &&
            Objects.equals(sus, other.sus) &&
            Objects.equals(suqs, other.suqs) &&
            Objects.equals(secClassLvl1, other.secClassLvl1) &&
            Objects.equals(secClassLvl2, other.secClassLvl2) &&
            Objects.equals(secClassLvl3, other.secClassLvl3) &&
            Objects.equals(issuerClassLvl1, other.issuerClassLvl1) &&
            Objects.equals(issuerClassLvl2, other.issuerClassLvl2) &&
            Objects.equals(iceHedge, other.iceHedge) &&
            Objects.equals(csgCode, other.csgCode) &&
            Objects.equals(dxFeedSym, other.dxFeedSym) &&
            sweepFundInd == other.sweepFundInd &&
            Objects.equals(convertibleType, other.convertibleType) &&
            levRate == other.levRate;
    }

    public boolean hasSameInstrumentId(InstrumentProperties other) {
        return instrumentId == other.instrumentId;
    }

    /**
     * Compares the strike directly and asks the series objects to compare spc and dv.
     */
    public boolean hasSameStrikeSpcDv(InstrumentProperties other) {
        return strikeDecimal == other.strikeDecimal && seriesCommonProperties.hasSameSpcDv(other.seriesCommonProperties);
    }

    /**
     * Requires a non-null symbol. It returns false when cusip is null, which is how an empty CUSIP
     * is always stored.
     */
    public boolean isSymbolEqualsCusip(Instrument instrument) {
        return symbol.equals(cusip);
    }

    public boolean isFrontEndLoad() {
        return FRONT_END_LOAD_FLAG.getBooleanValue(flags);
    }

    /**
     * The flag bit alone is not enough: the type must also be one that InstrumentType accepts as
     * an option underlying.
     */
    public boolean isOptionEligible() {
        return getType().isValidOptionUnderlyingType() && OPTION_ELIGIBLE_FLAG.getBooleanValue(flags);
    }

    public boolean isTdaSourceUnresolved() {
        return TDA_SOURCE_UNRESOLVED_FLAG.getBooleanValue(flags);
    }

    public int getIndustry() {
        return INDUSTRY_FLAG.getIntValue(flags);
    }

    public boolean isSpcEqualsDv() {
        return seriesCommonProperties.isSpcEqualsDv();
    }

    public boolean hasSingularDv() {
        return seriesCommonProperties.hasSingularDv();
    }

    public InstrumentSubType getSubType() {
        return SUB_TYPE_FLAG.getEnumValue(flags, InstrumentSubType.values());
    }

    /**
     * @return {@code true} if other {@code InstrumentProperties} have same values
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean hasSameValues(InstrumentProperties other) {
        return
            TosMath.equals(symbol, other.symbol) &&
                TosMath.equals(cusip, other.cusip) &&
                getType() == other.getType() &&
                getStatus() == other.getStatus() &&
                TosMath.equals(description, other.description) &&
                seriesCommonProperties.hasSameSpcDv(other.seriesCommonProperties) &&
                seriesCommonProperties.hasSameSettlementType(other.seriesCommonProperties) &&
                TosMath.equals(opol, other.opol) &&
                tradingScheduleId == other.tradingScheduleId &&
                TosMath.equals(priceIncrements, other.priceIncrements) &&
                // options
                (!isOption() ||
                    (seriesCommonProperties.hasSameOptionValues(other.seriesCommonProperties) &&
                        // common option values
                        TosMath.equals(seriesCommonProperties.isEuropean(), other.seriesCommonProperties.isEuropean()) &&
                        TosMath.equals(mmy, other.mmy) && TosMath.equals(strikeDecimal, other.strikeDecimal) &&
                        getOptionType() == other.getOptionType() &&
                        isOSIOption() == other.isOSIOption())) &&
                // products
                (!isProduct() || (
                    getTradeability() == other.getTradeability() &&
                        TosMath.equals(refSymbol, other.refSymbol))) &&
                // futures
                (!isFuture() || (
                    firstNoticeDay == other.firstNoticeDay &&
                        firstDeliveryDay == other.firstDeliveryDay)) &&
                // currency
                TosMath.equals(getCurrencySymbol(), other.getCurrencySymbol()) &&
                // bonds
                TosMath.equals(interestRateDecimal, other.interestRateDecimal) &&
                // tags
                TosMath.equals(getRawTags(), other.getRawTags()) &&
                // exchange trading hours
                TosMath.equals(exchangeTradingHours, other.exchangeTradingHours) &&
                // security classification levels
                TosMath.equals(getSecClassLvl1(), other.getSecClassLvl1()) &&
                TosMath.equals(getSecClassLvl2(), other.getSecClassLvl2()) &&
                TosMath.equals(getSecClassLvl3(), other.getSecClassLvl3()) &&
                // issuer classification levels
                TosMath.equals(getIssuerClassLvl1(), other.getIssuerClassLvl1()) &&
                TosMath.equals(getIssuerClassLvl2(), other.getIssuerClassLvl2()) &&
                TosMath.equals(getSus(), other.getSus()) &&
                TosMath.equals(getSuqs(), other.getSuqs()) &&
                TosMath.equals(getSsid(), other.getSsid()) &&
                // ICE Hedge
                TosMath.equals(getIceHedge(), other.getIceHedge()) &&
                // csg code
                TosMath.equals(getCsgCode(), other.getCsgCode()) &&
                // dxFeed symbol
                TosMath.equals(getDxFeedSym(), other.getDxFeedSym()) &&
                // sweep fund indicator
                isSweepFundInd() == other.isSweepFundInd() &&
                // convertible type
                TosMath.equals(getConvertibleType(), other.getConvertibleType()) &&
                // leverage rate
                getLevRate() == other.getLevRate();
    }

    // each bit of the external flag tells which optional fields are serialized
    private int calculateExternalFlag() {
        // Builds the bit set that tells readExternal which optional sections follow. A set bit
        // means the value is present or must be written explicitly; a clear bit lets the reader
        // use a default or rebuild the value. writeExternal and readExternal test these same
        // constants, so a bit's meaning cannot change without changing both methods.
        int result = 0;
        // For options the symbol is left out when it equals the one rebuilt from the underlying
        // symbol, expiration, option type and strike. Non-options always write it. This line
        // dereferences parent only for options.
        if (!isOption() || !buildExpectedOsiSymbol(type, parent.getType(), parent.getUnderlyingSymbol()).equals(symbol))
            result |= 0x100;
        // Left out when an option's description matches the expected one. For an option on a
        // future that is the symbol without its first character; for any other option it is null,
        // so a null description is never written.
        if (!isOption() || !Objects.equals(buildExpectedOptionDescription(type, parent.getType()), getDescription()))
            result |= 0x200;
        // Set when either margin holds a real value. WideDecimal NaN in both means "no margins",
        // and then neither is written.
        if (!WideDecimal.isNaN(initialMarginDecimal) || !WideDecimal.isNaN(maintenanceMarginDecimal))
            result |= 1;
        if (getTosAdditionalUnderlyings() != null)
            result |= 4;
        // Makes the strike get written when any of these three values is nonzero. If the bit is
        // clear, the reader sets the strike to 0.
        if (getLastTradingDay() != 0 || strikeDecimal != 0 || getRealExpirationDayId() != 0)
            result |= 8;
        // The MMY is written only when it differs from the one derived from the real expiration
        // day. With no real expiration, a null MMY needs no bytes.
        if (!Objects.equals(buildExpectedMMY(), getMmy()))
            result |= 0x800;
        if (getFirstNoticeDay() != 0)
            result |= 0x1000;
        if (getFirstDeliveryDay() != 0)
            result |= 0x100000;
        // 0x2000 marks "has its own schedule id", and 0x4000 marks "needs an explicit payload".
        // When an option's id equals its parent's, only 0x2000 is set: the reader leaves the id at
        // 0 and the schedule null, and finishDeserialization then takes both from the parent.
        if (tradingScheduleId != 0) {
            result |= 0x2000;
            if (!isOption() || tradingScheduleId != parent.getTradingScheduleId())
                result |= 0x4000;
        }
        // The mini, expiration style and settlement type bits carry no payload of their own. Those
        // values travel inside seriesCommonProperties, which is written whole.
        if (isMini())
            result |= 0x10000;
        if (getExpirationStyle() != null)
            result |= 0x8000;
        if (hasTags())
            result |= 0x20000;
        if (getSettlementType() != null)
            result |= 0x40000;
        if (getExchangeTradingHours() != null)
            result |= 0x80000;
        // When any one of these three is non-empty, all three are written, including ones that are
        // null.
        if (StringUtils.isNotEmpty(sus) || StringUtils.isNotEmpty(ssid) || StringUtils.isNotEmpty(suqs))
            result |= 0x800000;
        if (secClassLvl1 != null || secClassLvl2 != null || secClassLvl3 != null || issuerClassLvl1 != null || issuerClassLvl2 != null)
            result |= 0x1000000;
        if (StringUtils.isNotEmpty(iceHedge))
            result |= 0x2000000;
        // Any single non-default value among these five is enough to make writeExternal write all
        // five.
        if (csgCode != null || StringUtils.isNotEmpty(dxFeedSym) || sweepFundInd || StringUtils.isNotEmpty(convertibleType) || levRate != 0)
            result |= 0x4000000;
        return result;
    }

    private String buildExpectedOptionDescription(InstrumentType type, InstrumentType parentType) {
        return buildExpectedOptionDescription(type, parentType, getSymbol());
    }

    /**
     * For an option on a future, the expected description is the symbol without its first
     * character; for example, symbol "XABC" gives "ABC". For every other case it is null.
     */
    public static String buildExpectedOptionDescription(InstrumentType type, InstrumentType parentType, String symbol) {
        return isFutureOption(type, parentType) ? symbol.substring(1) : null;
    }

    private String buildExpectedMMY() {
        return buildExpectedMMY(getRealExpirationDayId());
    }

    /**
     * A real expiration day id of 0 gives null. Otherwise the result is that day's
     * year_month_day_number from Timing.CST, turned into a decimal string.
     */
    public static String buildExpectedMMY(int realExpirationDayId) {
        return realExpirationDayId == 0 ? null : Integer.toString(Timing.CST.getById(realExpirationDayId).year_month_day_number);
    }

    /**
     * Reads this instance's real expiration, option type and strike. readExternal must therefore
     * have read the series object, the flags and the strike before calling it to rebuild a symbol.
     */
    public String buildExpectedOsiSymbol(InstrumentType type, InstrumentType parentType, String underlyingSymbol) {
        return Instrument.buildOptionSymbol(
            isFutureOption(type, parentType),
            underlyingSymbol,
            getRealExpirationDayId(),
            getOptionType(),
            getStrike());
    }

    /**
     * Externalizable deserialization calls this. It gives the shared USD instance a chance to
     * replace the freshly read object.
     */
    public Object readResolve() throws ObjectStreamException {
        return Instrument.USD.getInstumentProperties().readResolve(this);
    }

    protected InstrumentProperties readResolve(InstrumentProperties ip) throws ObjectStreamException {
        // readExternal stops right after the id for USD, leaving the other fields empty. This swap
        // is what gives callers the complete USD properties.
        return ip.hasSameInstrumentId(Instrument.USD.getInstumentProperties()) ? Instrument.USD.getInstumentProperties() : ip;
    }

    /**
     * The write order here is the stream format, and readExternal must read the same items in the
     * same order under the same conditions. Requires a non-null parent, whose flags and underlying
     * symbol are always written.
     */
    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        IOUtil.writeCompactInt(oo, instrumentId);
        if (instrumentId == Instrument.USD.getInstrumentId())
            return;
        // A self-reference is written as null. The reader gets that null back, and
        // finishDeserialization then restores the owning instrument.
        oo.writeObject(currencyInstrument != null && currencyInstrument.getInstumentProperties() != this ? currencyInstrument : null);
        oo.writeObject(seriesCommonProperties);
        IOUtil.writeCompactInt(oo, flags);
        // The parent's flags let the reader work out the parent's type, and with it whether this
        // is an option on a future, even though the parent object itself is not written.
        IOUtil.writeCompactInt(oo, parent.getInstumentProperties().flags);
        // Always written, even when unused, because the reader needs it to rebuild an option
        // symbol that bit 0x100 left out.
        IOUtil.writeUTFString(oo, parent.getUnderlyingSymbol());
        // Skipped for futures and options on futures. readExternal tests the same condition using
        // types masked from the two flag words it has just read.
        if (!isFuture() && !isFutureOption())
            IOUtil.writeUTFString(oo, cusip);
        int extFlag = calculateExternalFlag();
        IOUtil.writeCompactInt(oo, extFlag);

        ExternalizationHelper.writeWellKnownString(oo, Exchange.WELL_KNOWN_MICS, opol);
        // The payload needs both bits; see calculateExternalFlag for the case where only 0x2000 is
        // set.
        if ((extFlag & 0x2000) != 0 && (extFlag & 0x4000) != 0) {
            IOUtil.writeCompactInt(oo, tradingScheduleId);
            oo.writeObject(tradingSchedule);
        }
        if ((extFlag & 8) != 0)
            IOUtil.writeCompactLong(oo, strikeDecimal);
        if ((extFlag & 0x100) != 0)
            IOUtil.writeUTFString(oo, symbol);
        if ((extFlag & 0x200) != 0)
            IOUtil.writeUTFString(oo, description);
        if ((extFlag & 1) != 0) {
            IOUtil.writeCompactLong(oo, initialMarginDecimal);
            IOUtil.writeCompactLong(oo, maintenanceMarginDecimal);
        }
        if ((extFlag & 0x800) != 0)
            IOUtil.writeUTFString(oo, mmy);
        // The constant 15000 is subtracted before writing and added back on reading, so values
        // near it become small compact ints. For example, 15030 is written as 30.
        if ((extFlag & 0x1000) != 0)
            IOUtil.writeCompactInt(oo, firstNoticeDay - 15000);
        if (isFuture() || isFutureOption())
            IOUtil.writeCompactInt(oo, 0); // placeholder, first delivery day is written further below
        // Only products carry a reference symbol, so only products write one; readExternal applies
        // the same type test.
        if (isProduct())
            IOUtil.writeUTFString(oo, refSymbol);
        String pi = getPriceIncrements() == null ? null : getPriceIncrements().getText();
        ExternalizationHelper.writeWellKnownString(oo, ExternalizationHelper.PRICE_INCREMENTS, pi);
        // Written unconditionally for bonds, whatever its value, and never for other types.
        if (isBond())
            IOUtil.writeCompactLong(oo, interestRateDecimal);
        if ((extFlag & 0x20000) != 0)
            IOUtil.writeUTFString(oo, getRawTags());
        if ((extFlag & 0x80000) != 0)
            IOUtil.writeUTFString(oo, exchangeTradingHours);
        // Uses the same 15000 offset as the first notice day.
        if ((extFlag & 0x100000) != 0)
            IOUtil.writeCompactInt(oo, firstDeliveryDay - 15000);
        if ((extFlag & 0x800000) != 0) {
            IOUtil.writeUTFString(oo, sus);
            IOUtil.writeUTFString(oo, ssid);
            IOUtil.writeUTFString(oo, suqs);
        }
        if ((extFlag & 0x1000000) != 0) {
            IOUtil.writeObject(oo, secClassLvl1);
            IOUtil.writeObject(oo, secClassLvl2);
            IOUtil.writeObject(oo, secClassLvl3);
            IOUtil.writeObject(oo, issuerClassLvl1);
            IOUtil.writeObject(oo, issuerClassLvl2);
        }
        if ((extFlag & 0x2000000) != 0)
            IOUtil.writeUTFString(oo, iceHedge);
        if ((extFlag & 0x4000000) != 0) {
            IOUtil.writeObject(oo, csgCode);
            IOUtil.writeUTFString(oo, dxFeedSym);
            oo.writeBoolean(sweepFundInd);
            IOUtil.writeUTFString(oo, convertibleType);
            IOUtil.writeCompactInt(oo, levRate);
        }
    }

    /**
     * Reads items in exactly the order writeExternal wrote them. Because parent is not available
     * yet, the parent's type comes from the parent flags in the stream. parent itself stays null
     * until finishDeserialization runs.
     */
    @Override
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        instrumentId = IOUtil.readCompactInt(oi);
        if (instrumentId == Instrument.USD.getInstrumentId())
            return;
        currencyInstrument = (Instrument) oi.readObject();
        seriesCommonProperties = (SeriesCommonProperties) oi.readObject();
        // These flags must be stored before anything else is rebuilt, because getOptionType, used
        // when an option symbol is rebuilt further down, reads the flags field.
        int flags = IOUtil.readCompactInt(oi);
        setFlagsInternal(flags);
        InstrumentType type = InstrumentProperties.maskType(flags);
        int parentFlags = IOUtil.readCompactInt(oi);
        InstrumentType parentType = InstrumentProperties.maskType(parentFlags);

        String underlyingSymbol = IOUtil.readUTFString(oi);
        if (!isFuture(type) && !isFutureOption(type, parentType))
            cusip = IOUtil.readUTFString(oi);
        int extFlag = IOUtil.readCompactInt(oi);

        opol = ExternalizationHelper.readWellKnownString(oi, Exchange.WELL_KNOWN_MICS);
        // There are three cases. With both bits set, the id and schedule are read. With only
        // 0x2000 set, the fields stay at their defaults so the parent's schedule can be inherited
        // later. With no bits set, the fields are cleared explicitly.
        if ((extFlag & 0x2000) != 0) {
            if ((extFlag & 0x4000) != 0) {
                tradingScheduleId = IOUtil.readCompactInt(oi);
                tradingSchedule = (Schedule) oi.readObject();
            }
        } else {
            tradingScheduleId = 0;
            tradingSchedule = null;
        }
        if ((extFlag & 8) != 0)
            strikeDecimal = IOUtil.readCompactLong(oi);
        else
            strikeDecimal = 0;
        // If the symbol is not in the stream, it is rebuilt from the underlying symbol together
        // with the strike, flags and series object that were read above. This only works because
        // those reads come first.
        String symbol = ((extFlag & 0x100) != 0) ? IOUtil.readUTFString(oi) : buildExpectedOsiSymbol(type, parentType, underlyingSymbol);
        // Passes the symbol through the static provider. The provider returns the symbol unchanged
        // unless setCanonicalSymbolProvider has replaced it.
        this.symbol = canonicalSymbolProvider.getCanonicalSymbol(symbol);
        // A null currency instrument means the instrument is its own currency, so its own symbol,
        // as read before canonicalization, is used for the lookup.
        this.currency = Currency.findBySymbol(currencyInstrument == null ? symbol : currencyInstrument.getSymbol(), Currency.UNKNOWN);
        description = ((extFlag & 0x200) != 0) ? IOUtil.readUTFString(oi) : buildExpectedOptionDescription(type, parentType);
        if ((extFlag & 1) != 0) {
            initialMarginDecimal = IOUtil.readCompactLong(oi);
            maintenanceMarginDecimal = IOUtil.readCompactLong(oi);
        }
        // Uses the real expiration from the series object read above when the MMY was left out of
        // the stream.
        mmy = ((extFlag & 0x800) != 0) ? IOUtil.readUTFString(oi) : buildExpectedMMY();
        if ((extFlag & 0x1000) != 0)
            firstNoticeDay = IOUtil.readCompactInt(oi) + 15000;
        if (isFuture(type) || isFutureOption(type, parentType))
            IOUtil.readCompactInt(oi); // placeholder, first delivery day is read further below
        if (isProduct(type))
            refSymbol = IOUtil.readUTFString(oi);
        String pi = ExternalizationHelper.readWellKnownString(oi, ExternalizationHelper.PRICE_INCREMENTS);
        // The string read here is whatever priceIncrements.getText() produced, or null if
        // writeExternal had no price increments.
        priceIncrements = PriceIncrements.valueOf(pi);
        if (isBond(type))
            interestRateDecimal = IOUtil.readCompactLong(oi);
        if ((extFlag & 0x20000) != 0)
            tags = new Tags(IOUtil.readUTFString(oi));
        if ((extFlag & 0x80000) != 0)
            exchangeTradingHours = IOUtil.readUTFString(oi);
        if ((extFlag & 0x100000) != 0)
            firstDeliveryDay = IOUtil.readCompactInt(oi) + 15000;
        if ((extFlag & 0x800000) != 0) {
            sus = IOUtil.readUTFString(oi);
            ssid = IOUtil.readUTFString(oi);
            suqs = IOUtil.readUTFString(oi);
        }
        if ((extFlag & 0x1000000) != 0) {
            secClassLvl1 = (SecurityClassificationLevel1) IOUtil.readObject(oi);
            secClassLvl2 = (SecurityClassificationLevel2) IOUtil.readObject(oi);
            secClassLvl3 = (SecurityClassificationLevel3) IOUtil.readObject(oi);
            issuerClassLvl1 = (IssuerClassificationLevel1) IOUtil.readObject(oi);
            issuerClassLvl2 = (IssuerClassificationLevel2) IOUtil.readObject(oi);
        }
        if ((extFlag & 0x2000000) != 0)
            iceHedge = IOUtil.readUTFString(oi);
        if ((extFlag & 0x4000000) != 0) {
            csgCode = (CsgCode) IOUtil.readObject(oi);
            dxFeedSym = IOUtil.readUTFString(oi);
            sweepFundInd = oi.readBoolean();
            convertibleType = IOUtil.readUTFString(oi);
            levRate = IOUtil.readCompactInt(oi);
        }
    }

    @Override
    public String toString() {
        // Dereferences parent only through a null check, so it can be called before
        // finishDeserialization.
        return "InstrumentProperties{" +
            "symbol=" + symbol +
            ", parent=" + (parent == null ? null : parent.getSymbol()) +
            ", type=" + type +
            ", instrumentId=" + instrumentId +
            '}';
    }

    /**
     * Only the empty string becomes null; any other value, including one made of blanks, is
     * returned unchanged.
     */
    private static String trimEmptyToNull(String cusip) {
        return cusip != null && cusip.isEmpty() ? null : cusip;
    }

    /**
     * Builder for {@code InstrumentProperties}.
     * @see SeriesCommonProperties
     */
    public static class Builder {
        /**
         * Every series-wide setter in this builder forwards here, and build() turns it into the
         * new instance's SeriesCommonProperties.
         */
        private final SeriesCommonProperties.Builder seriesCommonBuilder;
        private Instrument parent;
        private int flags;
        private InstrumentType type;
        private int instrumentId;
        private String symbol;
        private int firstNoticeDay;
        private int firstDeliveryDay;
        private String mmy;
        private long strikeDecimal;
        private String description;
        private String cusip;
        private String opol;
        private int tradingScheduleId = 0;
        private Schedule tradingSchedule;
        private PriceIncrements priceIncrements;
        private long initialMarginDecimal;
        private long maintenanceMarginDecimal;
        private String refSymbol;
        private Instrument currencyInstrument;
        private Currency currency;
        private String exchangeTradingHours;
        private long interestRateDecimal;
        private boolean fake;
        private Tags tags;
        private String sus;
        private String ssid;
        private String suqs;
        private SecurityClassificationLevel1 secClassLvl1;
        private SecurityClassificationLevel2 secClassLvl2;
        private SecurityClassificationLevel3 secClassLvl3;
        private IssuerClassificationLevel1 issuerClassLvl1;
        private IssuerClassificationLevel2 issuerClassLvl2;
        private String iceHedge;
        private CsgCode csgCode;
        private String dxFeedSym;
        private boolean sweepFundInd;
        private String convertibleType;
        private int levRate;

        /**
         * Starts from the values of an existing instance so they can be changed. Object fields
         * such as tags and the schedule are copied as references, so add*Tag calls on this builder
         * modify the Tags object that ip also holds.
         */
        public Builder(InstrumentProperties ip) {
            this.seriesCommonBuilder = new SeriesCommonProperties.Builder(ip.seriesCommonProperties);
            this.parent = ip.parent;
            this.flags = ip.flags;
            this.type = ip.type;
            this.instrumentId = ip.instrumentId;
            this.symbol = ip.symbol;
            this.firstNoticeDay = ip.firstNoticeDay;
            this.firstDeliveryDay = ip.firstDeliveryDay;
            this.mmy = ip.mmy;
            this.strikeDecimal = ip.strikeDecimal;
            this.description = ip.description;
            this.cusip = ip.cusip;
            this.opol = ip.opol;
            this.tradingScheduleId = ip.tradingScheduleId;
            this.tradingSchedule = ip.tradingSchedule;
            this.priceIncrements = ip.priceIncrements;
            this.initialMarginDecimal = ip.initialMarginDecimal;
            this.maintenanceMarginDecimal = ip.maintenanceMarginDecimal;
            this.refSymbol = ip.refSymbol;
            this.currencyInstrument = ip.currencyInstrument;
            this.currency = ip.currency;
            this.exchangeTradingHours = ip.exchangeTradingHours;
            this.interestRateDecimal = ip.interestRateDecimal;
            this.fake = ip.fake;
            this.tags = ip.tags;
            this.sus = ip.sus;
            this.ssid = ip.ssid;
            this.suqs = ip.suqs;
            this.secClassLvl1 = ip.secClassLvl1;
            this.secClassLvl2 = ip.secClassLvl2;
            this.secClassLvl3 = ip.secClassLvl3;
            this.issuerClassLvl1 = ip.issuerClassLvl1;
            this.issuerClassLvl2 = ip.issuerClassLvl2;
            this.iceHedge = ip.iceHedge;
            this.csgCode = ip.csgCode;
            this.dxFeedSym = ip.dxFeedSym;
            this.sweepFundInd = ip.sweepFundInd;
            this.convertibleType = ip.convertibleType;
            this.levRate = ip.levRate;
        }

        /**
         * The empty template leaves type null. Validations that depend on type then treat the
         * builder as a plain non-option, non-product, non-future.
         */
        public Builder() {
            this(new InstrumentProperties());
        }

        /**
         * Each call creates a new instance from the builder's current values and a newly built
         * series object. The builder can be used again afterwards.
         */
        public InstrumentProperties build() {
            SeriesCommonProperties seriesCommonProperties = (seriesCommonBuilder == null) ? SeriesCommonProperties.EMPTY : seriesCommonBuilder.build();
            return new InstrumentProperties(
                parent,
                seriesCommonProperties,
                flags,
                type,
                instrumentId,
                symbol,
                firstNoticeDay,
                firstDeliveryDay,
                mmy,
                strikeDecimal,
                description, cusip, opol, tradingScheduleId, tradingSchedule, priceIncrements,
                initialMarginDecimal, maintenanceMarginDecimal,
                refSymbol,
                currencyInstrument, currency,
                exchangeTradingHours,
                interestRateDecimal,
                fake,
                tags,
                sus, ssid, suqs,
                secClassLvl1, secClassLvl2, secClassLvl3,
                issuerClassLvl1, issuerClassLvl2,
                iceHedge,
                csgCode, dxFeedSym, sweepFundInd, convertibleType, levRate);
        }

        public InstrumentType getType() {
            return type;
        }

        public String getSymbol() {
            return symbol;
        }

        /**
         * Replaces every bit at once, takes the type from the mask and sends the European bit to
         * the series builder, so the flag and the series value agree.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            this.type = InstrumentProperties.maskType(flags);
            this.seriesCommonBuilder.withEuropean(InstrumentProperties.EUROPEAN_FLAG.getBooleanValue(flags));
            return this;
        }

        /**
         * Call this before the type-dependent setters, because they check the type held at the
         * time they are called. For example, on a new builder the type is null, so
         * withTradeability with any value other than UNDEFINED is rejected. A null argument throws
         * from ordinal().
         */
        public Builder withType(InstrumentType type) {
            this.type = type;
            this.flags = TYPE_FLAG.setValue(this.flags, type.ordinal());
            return this;
        }

        public Builder withStatus(InstrumentStatus status) {
            if (status == null)
                throw new NullPointerException();
            // Only the status slice changes; all other bits in flags are left as they are.
            this.flags = STATUS_FLAG.setValue(this.flags, status);
            return this;
        }

        /**
         * Updates the series builder and the flag bit together so the two stay consistent.
         */
        public Builder withEuropean(boolean isEuropean) {
            this.seriesCommonBuilder.withEuropean(isEuropean);
            this.flags = EUROPEAN_FLAG.setValue(this.flags, isEuropean);
            return this;
        }

        /**
         * The check depends on fake and type at the time of the call, so withFake and withType
         * must come first for them to take effect.
         */
        public Builder withOptionType(OptionType optionType) {
            if (!fake)
                checkOptionType(optionType, InstrumentProperties.isOption(type));
            this.flags = OPTION_TYPE_FLAG.setValue(this.flags, optionType);
            return this;
        }

        @SuppressWarnings("unused")
        protected static void checkOptionType(OptionType optionType, boolean isOption) {
            if (optionType == null)
                throw new NullPointerException();
            if (!isOption && optionType != OptionType.UNDEFINED)
                throw new IllegalArgumentException("Non-options must have undefined option type.");
            if (isOption && optionType == OptionType.UNDEFINED)
                throw new IllegalArgumentException("Options must have defined option type.");
        }

        /**
         * The accepted range is -1 to 9999 inclusive; 10000 or -2 throws before anything is
         * packed.
         */
        public Builder withIndustry(int industry) {
            if (industry < -1 || industry > 9999)
                throw new IllegalArgumentException("Industry: " + industry);
            this.flags = INDUSTRY_FLAG.setValue(this.flags, industry);
            return this;
        }

        public Builder withTradeability(Tradeability tradeability) {
            if (tradeability == null)
                throw new NullPointerException();
            // Only PRODUCT instruments may carry a tradeability other than UNDEFINED.
            if (!InstrumentProperties.isProduct(type) && tradeability != Tradeability.UNDEFINED)
                throw new IllegalArgumentException("Non-products must have undefined tradeability.");
            this.flags = TRADEABILITY_FLAG.setValue(this.flags, tradeability);
            return this;
        }

        public Builder withOptionEligible(boolean isOptionEligible) {
            this.flags = OPTION_ELIGIBLE_FLAG.setValue(this.flags, isOptionEligible);
            return this;
        }

        public Builder withSubType(InstrumentSubType subType) {
            if (subType == null)
                throw new NullPointerException();
            this.flags = SUB_TYPE_FLAG.setValue(this.flags, subType);
            return this;
        }

        public Builder withFrontEndLoad(boolean isFrontEndLoad) {
            this.flags = FRONT_END_LOAD_FLAG.setValue(this.flags, isFrontEndLoad);
            return this;
        }

        public Builder withTdaSourceUnresolved(boolean isTdaSourceUnresolved) {
            this.flags = TDA_SOURCE_UNRESOLVED_FLAG.setValue(this.flags, isTdaSourceUnresolved);
            return this;
        }

        public Builder withInstrumentId(int instrumentId) {
            this.instrumentId = instrumentId;
            return this;
        }

        public Builder withSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder withParent(Instrument parent) {
            this.parent = parent;
            return this;
        }

        /**
         * For fake instruments the value is dropped silently and the earlier first notice day
         * stays. Otherwise a nonzero day is allowed only for futures, and it must not be negative.
         */
        public Builder withFirstNoticeDayId(int firstNoticeDayId) {
            if (fake)
                return this;
            if (!InstrumentProperties.isFuture(type) && firstNoticeDayId != 0)
                throw new IllegalArgumentException("Only futures may have first notice day.");
            if (firstNoticeDayId < 0)
                throw new IllegalArgumentException("First notice day must be positive.");
            this.firstNoticeDay = firstNoticeDayId;
            return this;
        }

        /**
         * Unlike withFirstNoticeDayId, this setter has no exemption for fake instruments. A
         * nonzero day on any non-future throws.
         */
        public Builder withFirstDeliveryDay(int firstDeliveryDay) {
            if (!InstrumentProperties.isFuture(type) && firstDeliveryDay != 0)
                throw new IllegalArgumentException("Only futures may have first delivery day.");
            if (firstDeliveryDay < 0)
                throw new IllegalArgumentException("First delivery day must be positive.");
            this.firstDeliveryDay = firstDeliveryDay;
            return this;
        }

        public Builder withMmy(String mmy) {
            // null is accepted. Any other value must be exactly 6 or 8 characters long; for
            // example, "12345" is rejected.
            if (mmy != null && mmy.length() != 8 && mmy.length() != 6)
                throw new IllegalArgumentException("Incorrect MMY: '" + mmy + "'");
            this.mmy = mmy;
            return this;
        }

        /**
         * null means "leave the strike unchanged". Other values are checked (unless fake) and then
         * stored in WideDecimal form, so a non-option passes NaN.
         */
        public Builder withStrike(Double strike) {
            if (strike == null)
                return this;
            if (!fake)
                checkStrike(strike, InstrumentProperties.isOption(type));
            return withStrikeDecimal(WideDecimal.composeWide(strike));
        }

        @SuppressWarnings("unused")
        protected static void checkStrike(double strike, boolean isOption) {
            if (!isOption && !Double.isNaN(strike))
                throw new IllegalArgumentException("Non-options must have no strike.");
            if (isOption && (Double.isNaN(strike) || Double.isInfinite(strike) || strike <= 0))
                throw new IllegalArgumentException("Options must have finite positive strike.");
        }

        /**
         * Stores the encoded value without any of the checks that withStrike applies.
         */
        public Builder withStrikeDecimal(long strikeDecimal) {
            this.strikeDecimal = strikeDecimal;
            return this;
        }

        /**
         * Options ignore the argument completely and keep their current description. Non-options
         * must pass a non-null value, and Instrument.isValidDescription must return null for it;
         * any message it returns becomes the exception text.
         */
        public Builder withDescription(String description) {
            if (!InstrumentProperties.isOption(type) && description == null) {
                throw new IllegalArgumentException("Non-options must have valid description.");
            }
            if (InstrumentProperties.isOption(type))
                return this;

            String msg = Instrument.isValidDescription(description);
            if (msg != null)
                throw new IllegalArgumentException(msg);
            this.description = description;
            return this;
        }

        /**
         * An empty value becomes null before checking, and values over 30 characters are rejected.
         * Detecting an option on a future needs the parent, so set the parent and the type first;
         * without a parent, only plain futures are refused.
         */
        public Builder withCusip(String cusip) {
            cusip = trimEmptyToNull(cusip);
            if (cusip != null && cusip.length() > 30)
                throw new IllegalArgumentException("CUSIP is too long: " + cusip);
            if (cusip != null && (InstrumentProperties.isFuture(type) || (parent != null && InstrumentProperties.isFutureOption(type, parent.getType()))))
                throw new IllegalArgumentException("Futures and futures options must have no CUSIP");
            this.cusip = cusip;
            return this;
        }

        public Builder withOpol(String opol) {
            this.opol = trimEmptyToNull(opol);
            return this;
        }

        public Builder withTradingScheduleId(int tradingScheduleId) {
            this.tradingScheduleId = tradingScheduleId;
            return this;
        }

        public Builder withTradingSchedule(Schedule tradingSchedule) {
            this.tradingSchedule = tradingSchedule;
            return this;
        }

        /**
         * Parsing depends on the current type, so set the type first. The result is stored in the
         * series builder.
         */
        public Builder withAdditionalUnderlyings(String additionalUnderlyings) {
            TosAdditionalUnderlyings addUnderlyings = Instrument.parseTosAdditionalUnderlyings(type, additionalUnderlyings);
            return withTosAdditionalUnderlyings(addUnderlyings);
        }

        public Builder withPriceIncrements(PriceIncrements priceIncrements) {
            if (priceIncrements == null)
                throw new NullPointerException();
            this.priceIncrements = priceIncrements;
            return this;
        }

        /**
         * null leaves the margin unchanged. Options may only pass NaN, which keeps them marked as
         * having no margin.
         */
        public Builder withInitialMargin(Double initialMargin) {
            if (initialMargin == null)
                return this;
            if (InstrumentProperties.isOption(type) && !Double.isNaN(initialMargin))
                throw new IllegalArgumentException("Options must have no initial margin.");
            return withInitialMarginDecimal(WideDecimal.composeWide(initialMargin));
        }

        public Builder withInitialMarginDecimal(long initialMarginDecimal) {
            this.initialMarginDecimal = initialMarginDecimal;
            return this;
        }

        public Builder withMaintenanceMargin(Double maintenanceMargin) {
            if (maintenanceMargin == null)
                return this;
            if (InstrumentProperties.isOption(type) && !Double.isNaN(maintenanceMargin))
                throw new IllegalArgumentException("Options must have no maintenance margin.");
            return withMaintenanceMarginDecimal(WideDecimal.composeWide(maintenanceMargin));
        }

        public Builder withMaintenanceMarginDecimal(long maintenanceMarginDecimal) {
            this.maintenanceMarginDecimal = maintenanceMarginDecimal;
            return this;
        }

        /**
         * The value is trimmed to null first, so an empty string is accepted for non-products. A
         * non-null value longer than 240 characters is rejected.
         */
        public Builder withRefSymbol(String refSymbol) {
            refSymbol = trimEmptyToNull(refSymbol);
            if (!InstrumentProperties.isProduct(type) && refSymbol != null)
                throw new IllegalArgumentException("Non-products must have no reference symbol.");
            if (refSymbol != null && refSymbol.length() > 240)
                throw new IllegalArgumentException("Reference symbol should not be longer than 240 chars.");
            this.refSymbol = refSymbol;
            return this;
        }

        public Builder withCurrencyInstrument(Instrument currencyInstrument) {
            this.currencyInstrument = currencyInstrument;
            return this;
        }

        public Builder withCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder withExchangeTradingHours(String exchangeTradingHours) {
            this.exchangeTradingHours = exchangeTradingHours;
            return this;
        }

        public Builder withInterestRate(Double interestRate) {
            if (interestRate == null)
                return this;
            // Only bonds may carry a real interest rate; everything else must pass NaN.
            if (!InstrumentProperties.isBond(type) && !Double.isNaN(interestRate))
                throw new IllegalArgumentException("Non-bond must have no interest rate.");
            return withInterestRateDecimal(WideDecimal.composeWide(interestRate));
        }

        public Builder withInterestRateDecimal(long interestRateDecimal) {
            this.interestRateDecimal = interestRateDecimal;
            return this;
        }

        /**
         * Call this before the setters it relaxes, since they read fake at the moment they run.
         */
        public Builder withFake(boolean fake) {
            this.fake = fake;
            return this;
        }

        public Builder withTags(Tags tags) {
            this.tags = tags;
            return this;
        }

        /**
         * Like the other string setters below, empty input is stored as null, which keeps
         * calculateExternalFlag and the serialized form consistent.
         */
        public Builder withSUS(String sus) {
            sus = trimEmptyToNull(sus);
            this.sus = sus;
            return this;
        }

        public Builder withSSID(String ssid) {
            ssid = trimEmptyToNull(ssid);
            this.ssid = ssid;
            return this;
        }

        public Builder withSUQS(String suqs) {
            suqs = trimEmptyToNull(suqs);
            this.suqs = suqs;
            return this;
        }

        public Builder withSecClassLvl1(SecurityClassificationLevel1 secClassLvl1) {
            this.secClassLvl1 = secClassLvl1;
            return this;
        }

        public Builder withSecClassLvl2(SecurityClassificationLevel2 secClassLvl2) {
            this.secClassLvl2 = secClassLvl2;
            return this;
        }

        public Builder withSecClassLvl3(SecurityClassificationLevel3 secClassLvl3) {
            this.secClassLvl3 = secClassLvl3;
            return this;
        }

        public Builder withIssuerClassLvl1(IssuerClassificationLevel1 issuerClassLvl1) {
            this.issuerClassLvl1 = issuerClassLvl1;
            return this;
        }

        public Builder withIssuerClassLvl2(IssuerClassificationLevel2 issuerClassLvl2) {
            this.issuerClassLvl2 = issuerClassLvl2;
            return this;
        }

        public Builder withCsgCode(CsgCode csgCode) {
            this.csgCode = csgCode;
            return this;
        }

        public Builder withDxFeedSym(String dxFeedSym) {
            dxFeedSym = trimEmptyToNull(dxFeedSym);
            this.dxFeedSym = dxFeedSym;
            return this;
        }

        public Builder withSweepFundInd(boolean sweepFundInd) {
            this.sweepFundInd = sweepFundInd;
            return this;
        }

        public Builder withConvertibleType(String convertibleType) {
            convertibleType = trimEmptyToNull(convertibleType);
            this.convertibleType = convertibleType;
            return this;
        }

        public Builder withLevRate(int levRate) {
            this.levRate = levRate;
            return this;
        }

        /**
         * Creates the Tags object on first use and keeps it, so later add*Tag calls all fill the
         * same object.
         */
        public Tags getTagsOrCreate() {
            if (tags == null) {
                tags = new Tags();
            }
            return tags;
        }

        /**
         * Each add*Tag method changes the shared Tags object and then stores it again through
         * withTags. Stored again, the reference is the same object.
         */
        public Builder addFredFrequencyTag(FrequencyType frequency) {
            Tags tags = getTagsOrCreate();
            tags.setFredFrequency(frequency);
            return withTags(tags);
        }

        public Builder addFredUnitsTag(String units) {
            Tags tags = getTagsOrCreate();
            tags.setFredUnits(units);
            return withTags(tags);
        }

        public Builder addFredUnitsShortTag(String unitsShort) {
            Tags tags = getTagsOrCreate();
            tags.setFredUnitsShort(unitsShort);
            return withTags(tags);
        }

        public Builder addFredCategoriesTag(Set<Integer> categories) {
            Tags tags = getTagsOrCreate();
            tags.setFredCategories(categories);
            return withTags(tags);
        }

        public Builder addSeasonalAdjustmentTypeTag(SeasonalAdjustmentType seasonalAdjustmentType) {
            Tags tags = getTagsOrCreate();
            tags.setSeasonalAdjustmentType(seasonalAdjustmentType);
            return withTags(tags);
        }

        public Builder addFredPopularityTag(int popularity) {
            Tags tags = getTagsOrCreate();
            tags.setPopularity(popularity);
            return withTags(tags);
        }

        public Builder addObservationStartDateTag(long date) {
            Tags tags = getTagsOrCreate();
            tags.setObservationStartDate(date);
            return withTags(tags);
        }

        public Builder addObservationEndDateTag(long date) {
            Tags tags = getTagsOrCreate();
            tags.setObservationEndDate(date);
            return withTags(tags);
        }

        public Builder withExpirationStyle(ExpirationStyle expirationStyle) {
            this.seriesCommonBuilder.withExpirationStyle(expirationStyle);
            return this;
        }

        public Builder withMini(boolean mini) {
            this.seriesCommonBuilder.withMini(mini);
            return this;
        }

        /**
         * null means "leave unchanged"; this applies to withDv below as well.
         */
        public Builder withSpc(Double spc) {
            if (spc == null)
                return this;
            this.seriesCommonBuilder.withSpc(spc);
            return this;
        }

        public Builder withSpcDecimal(long spcDecimal) {
            this.seriesCommonBuilder.withSpcDecimal(spcDecimal);
            return this;
        }

        public Builder withDv(Double dv) {
            if (dv == null)
                return this;
            this.seriesCommonBuilder.withDv(dv);
            return this;
        }

        public Builder withDvDecimal(long dvDecimal) {
            this.seriesCommonBuilder.withDvDecimal(dvDecimal);
            return this;
        }

        public Builder withRealExpiration(int realExpiration) {
            this.seriesCommonBuilder.withRealExpiration(realExpiration);
            return this;
        }

        public Builder withSettlementType(SettlementType settlementType) {
            this.seriesCommonBuilder.withSettlementType(settlementType);
            return this;
        }

        /**
         * Unless the instrument is fake, the day is checked against the type and symbol held now,
         * so set both first. An option without a last trading day throws, and the message includes
         * its symbol.
         */
        public Builder withLastTradingDay(int lastTradingDayId) {
            if (!fake)
                checkExpiration(lastTradingDayId, type, symbol);
            this.seriesCommonBuilder.withLastTradingDay(lastTradingDayId);
            return this;
        }

        /**
         * Only bonds, futures, options and products may have a nonzero day. Options must have one,
         * and negative ids are rejected; for example, an option with day 0 throws a message that
         * ends with its symbol.
         */
        public static void checkExpiration(int expirationDayId, InstrumentType type, String symbol) {
            if (type != InstrumentType.BOND && type != InstrumentType.FUTURE && type != InstrumentType.OPTION &&
                type != InstrumentType.PRODUCT && expirationDayId != 0)
                throw new IllegalArgumentException("Only bonds, futures and options may have expiration.");
            if (InstrumentProperties.isOption(type) && expirationDayId == 0)
                throw new IllegalArgumentException("Options must have expiration:" + symbol);

            if (expirationDayId < 0)
                throw new IllegalArgumentException("Expiration must be positive.");
        }

        public Builder withTosAdditionalUnderlyings(TosAdditionalUnderlyings tosAdditionalUnderlyings) {
            this.seriesCommonBuilder.withTosAdditionalUnderlyings(tosAdditionalUnderlyings);
            return this;
        }

        /**
         * Unlike most other string setters, this one keeps an empty string as it is.
         * calculateExternalFlag still skips an empty value when writing.
         */
        public Builder withIceHedge(String iceHedge) {
            this.iceHedge = iceHedge;
            return this;
        }
    }

    /**
     * The default provider returns its input unchanged. The field is volatile, so a provider set
     * on one thread is seen by readExternal calls on other threads.
     */
    private static volatile CanonicalSymbolProvider canonicalSymbolProvider = symbol -> symbol;
}
