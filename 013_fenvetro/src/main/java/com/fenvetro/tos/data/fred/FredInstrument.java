package com.fenvetro.tos.data.fred;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * FRED instrument encapsulation record.
 * This object is immutable.
 */
public class FredInstrument implements Serializable {
    private static final long serialVersionUID = 2688384397346084013L;
    /**
     * Symbol ID in FRED
     */
    private final String symbol;
    /**
     * Instrument's short description
     */
    private final String description;
    /**
     * Frequency type identification, that represents aggregation period of instrument off market data.
     */
    private final FrequencyType frequencyType;
    /**
     * Parent category identifiers set
     */
    private final Set<Integer> parentCategoryIds;
    /**
     * Instrument units in human readable form
     */
    private final String fredUnits;
    /**
     * Instrument short units in human readable form
     */
    private final String fredUnitsShort;
    /**
     * Instrument start observation date
     */
    private final long observationStartDate;
    /**
     * Instrument last observation date
     */
    private final long observationEndDate;
    /**
     * Popularity of instrument.
     * The higher the number, the more popular the instrument.
     */
    private final int popularity;
    /**
     * Seasonal adjustment type identifier
     */
    private final SeasonalAdjustmentType seasonalAdjustmentType;

    /**
     * Creates FRED instrument encapsulation
     *
     * @param symbol                 FRED instrument Id
     * @param description            FRED instrument description
     * @param frequencyType          FRED instrument frequency
     * @param parentCategoryIds      parent categories set
     * @param fredUnits              human readable units
     * @param fredUnitsShort         human readable short units
     * @param observationStartDate   time of first observation event on current instrument
     * @param observationEndDate     time of latest observation event on current instrument
     * @param popularity             popularity of instrument
     * @param seasonalAdjustmentType seasonal adjustment type ID
     */
    public FredInstrument(String symbol, String description, FrequencyType frequencyType, Set<Integer> parentCategoryIds,
                          String fredUnits, String fredUnitsShort, long observationStartDate, long observationEndDate,
                          int popularity, SeasonalAdjustmentType seasonalAdjustmentType) {
        this.symbol = symbol;
        this.description = description;
        this.frequencyType = frequencyType;
        this.popularity = popularity;
        this.seasonalAdjustmentType = seasonalAdjustmentType;
        // This is the only reference argument dereferenced here, so a null parentCategoryIds
        // throws NullPointerException. The other references may be null, which equals and hashCode
        // tolerate. The copy means later changes to the caller's set are not seen.
        this.parentCategoryIds = parentCategoryIds.isEmpty() ? Collections.emptySet() :
            Collections.unmodifiableSet(new HashSet<>(parentCategoryIds));
        this.observationStartDate = observationStartDate;
        this.observationEndDate = observationEndDate;
        this.fredUnits = fredUnits;
        this.fredUnitsShort = fredUnitsShort;
    }

    /**
     * @return {@link #symbol}
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * @return {@link #description}
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return {@link #frequencyType}
     */
    public FrequencyType getFrequencyType() {
        return frequencyType;
    }

    /**
     * @return UNMODIFIABLE {@link #parentCategoryIds} set of parent category ids
     */
    public Set<Integer> getParentCategoryIds() {
        return parentCategoryIds;
    }

    /**
     * @return {@link #fredUnits}
     */
    public String getFredUnits() {
        return fredUnits;
    }

    /**
     * @return {@link #fredUnitsShort}
     */
    public String getFredUnitsShort() {
        return fredUnitsShort;
    }

    /**
     * @return {@link #observationStartDate}
     */
    public long getObservationStartDate() {
        return observationStartDate;
    }

    /**
     * @return {@link #observationEndDate}
     */
    public long getObservationEndDate() {
        return observationEndDate;
    }

    /**
     * @return {@link #popularity}
     */
    public int getPopularity() {
        return popularity;
    }

    /**
     * @return {@link #seasonalAdjustmentType}
     */
    public SeasonalAdjustmentType getSeasonalAdjustmentType() {
        return seasonalAdjustmentType;
    }

    @Override
    public String toString() {
        // Prints the full parent id set, unlike FredCategory, which prints only sizes.
        return "FredInstrument{" + "symbol='" + symbol + '\'' + ", description='" + description + '\'' +
            ", frequencyType=" + frequencyType + ", parentCategoryIds=" + parentCategoryIds + ", " +
            "fredUnits='" + fredUnits + '\'' + ", fredUnitsShort='" + fredUnitsShort + '\'' + ", " +
            "observationStartDate=" + observationStartDate + ", observationEndDate=" + observationEndDate +
            ", popularity=" + popularity + ", seasonalAdjustmentType=" + seasonalAdjustmentType + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FredInstrument that = (FredInstrument) o;

        // Primitive fields are compared first because it is cheap. Every field takes part, so two
        // instruments with the same symbol but different popularity or dates are unequal.
        if (observationStartDate != that.observationStartDate) return false;
        if (observationEndDate != that.observationEndDate) return false;
        if (popularity != that.popularity) return false;
        if (!Objects.equals(symbol, that.symbol)) return false;
        if (!Objects.equals(description, that.description)) return false;
        // Enum constants are compared by reference, which also handles null on either side.
        if (frequencyType != that.frequencyType) return false;
        // Called directly rather than through Objects.equals, because the constructor always
        // assigns a non-null set.
        if (!parentCategoryIds.equals(that.parentCategoryIds)) return false;
        if (!Objects.equals(fredUnits, that.fredUnits)) return false;
        if (!Objects.equals(fredUnitsShort, that.fredUnitsShort)) return false;
        return seasonalAdjustmentType == that.seasonalAdjustmentType;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields compared in equals with multiplier 31, so equal instances
        // always hash equally.
        int result = symbol != null ? symbol.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (frequencyType != null ? frequencyType.hashCode() : 0);
        result = 31 * result + parentCategoryIds.hashCode();
        result = 31 * result + (fredUnits != null ? fredUnits.hashCode() : 0);
        result = 31 * result + (fredUnitsShort != null ? fredUnitsShort.hashCode() : 0);
        // Folds the 64-bit value into 32 bits by XORing its high and low halves, the same result
        // as Long.hashCode.
        result = 31 * result + (int) (observationStartDate ^ (observationStartDate >>> 32));
        result = 31 * result + (int) (observationEndDate ^ (observationEndDate >>> 32));
        result = 31 * result + popularity;
        result = 31 * result + (seasonalAdjustmentType != null ? seasonalAdjustmentType.hashCode() : 0);
        return result;
    }
}
