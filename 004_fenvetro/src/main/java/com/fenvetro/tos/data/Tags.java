/*
 * Holds the FRED metadata of one series (categories, frequency, units, short units, seasonal
 * adjustment, popularity and observation start and end dates) and converts it to and from a
 * compact "key=value;key=value" string. The string constructor parses that string into the fields.
 * Every setter clears the cached string, and getRawTags rebuilds it from the fields only when it
 * is next asked for. Equality, hashing and toString use only categories, units, short units,
 * frequency and seasonal adjustment, so two instances differing only in popularity or dates are
 * equal.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.fred.FredTypesFinder;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.tos.qdext.ThreadSafeDateFormat;
import com.fenvetro.util.Timing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public class Tags {

  /**
   * Marks an unset observation date; both date fields start at this value, and buildRawTags writes
   * a date only when it is greater than this.
   */
  public static final long NOT_DEFINED_DATE = Long.MIN_VALUE;
  private static final String[] EMPTY_ARRAY = new String[0];

  /**
   * Groups are separated by ';', each key is separated from its value by the first '=', and list
   * items are separated by ','; for example "fc=5,7;fu=Percent;pop=3".
   */
  private static final String TAGS_DELIMITER = ",";
  private static final char TAG_GROUPS_DELIMITER_C = ';';
  private static final char TAGS_VALUE_DELIMITER_C = '=';
  private static final char TAGS_DELIMITER_C = ',';

  private static final ThreadSafeDateFormat DATE_FORMAT = createDateFormatter();

  private static final String FRED_CATEGORIES_PREFIX = "fc";
  private static final String FRED_FREQUENCY_PREFIX = "ff";
  private static final String FRED_UNITS_PREFIX = "fu";
  private static final String FRED_UNITS_SHORT_PREFIX = "fus";
  private static final String SEASONAL_ADJUSTMENT_PREFIX = "sa";
  private static final String POPULARITY_PREFIX = "pop";
  private static final String OBSERV_START_PREFIX = "os";
  private static final String OBSERV_END_PREFIX = "oe";

  /**
   * Cached string form; null means the fields changed since it was last built, so the next
   * getRawTags call rebuilds it.
   */
  private String rawTags;
  private Set<Integer> fredCategories = Collections.emptySet();
  private FrequencyType fredFrequency;
  private SeasonalAdjustmentType seasonalAdjustmentType;
  private String fredUnits;
  private String fredUnitsShort;
  private int popularity;
  private long observationStartDate = Long.MIN_VALUE;
  private long observationEndDate = Long.MIN_VALUE;

  public Tags() {
  }

  /**
   * A null string leaves every field at its default; a bad frequency, seasonal adjustment, number
   * or date throws IllegalArgumentException from here.
   */
  public Tags(String rawTags) {
    this.rawTags = rawTags;
    if (rawTags != null) {
      parseRawTags();
    }
  }

  public void setFredFrequency(FrequencyType freq) {
    Objects.requireNonNull(freq, "FredFrequency must be not null");
    this.fredFrequency = freq;
    this.rawTags = null;
  }

  /**
   * Stores a copy of a non-empty set, so later changes to the caller's set do not reach this
   * object.
   */
  public void setFredCategories(Set<Integer> categories) {
    Objects.requireNonNull(categories, "FredCategories must be not null");
    if (categories.isEmpty()) {
      this.fredCategories = Collections.emptySet();
    } else {
      this.fredCategories = new HashSet<>(categories);
    }
    this.rawTags = null;
  }

  public void setFredUnits(String fredUnits) {
    this.fredUnits = fredUnits;
    this.rawTags = null;
  }

  public void setFredUnitsShort(String fredUnitsShort) {
    this.fredUnitsShort = fredUnitsShort;
    this.rawTags = null;
  }

  public void setSeasonalAdjustmentType(SeasonalAdjustmentType seasonalAdjustmentType) {
    this.seasonalAdjustmentType = seasonalAdjustmentType;
    this.rawTags = null;
  }

  public void setPopularity(int popularity) {
    this.popularity = popularity;
    this.rawTags = null;
  }

  public void setObservationStartDate(long observationStartDate) {
    this.observationStartDate = observationStartDate;
    this.rawTags = null;
  }

  public void setObservationEndDate(long observationEndDate) {
    this.observationEndDate = observationEndDate;
    this.rawTags = null;
  }

  public FrequencyType getFredFrequency() {
    return fredFrequency;
  }

  /**
   * Returns the stored set itself: after parsing it is unmodifiable, but after setFredCategories
   * it is a mutable HashSet.
   */
  public Set<Integer> getFredCategories() {
    return fredCategories;
  }

  public String getFredUnits() {
    return fredUnits;
  }

  public String getFredUnitsShort() {
    return fredUnitsShort;
  }

  public SeasonalAdjustmentType getSeasonalAdjustmentType() {
    return seasonalAdjustmentType;
  }

  public int getPopularity() {
    return popularity;
  }

  public long getObservationStartDate() {
    return observationStartDate;
  }

  public long getObservationEndDate() {
    return observationEndDate;
  }

  /**
   * An empty string is returned as null, so an object with nothing set, or one built from "",
   * yields null rather than "".
   */
  public String getRawTags() {
    if (rawTags == null) {
      buildRawTags();
    }
    return rawTags != null && !rawTags.isEmpty() ? rawTags : null;
  }

  /**
   * Writes the groups in the fixed order fc, ff, fu, fus, sa, pop, os, oe, skipping each unset
   * one; categories appear in the set's iteration order.
   */
  private void buildRawTags() {
    StringBuilder tags = new StringBuilder();
    // Categories are written first, straight into the empty builder, so they need no leading ';'.
    if (!fredCategories.isEmpty()) {
      tags.append(FRED_CATEGORIES_PREFIX).append(TAGS_VALUE_DELIMITER_C);
      boolean first = true;
      for (Integer i : fredCategories) {
        if (first) {
          first = false;
        } else {
          tags.append(TAGS_DELIMITER_C);
        }
        tags.append(i);
      }
    }
    if (fredFrequency != null) {
      addTags(tags, FRED_FREQUENCY_PREFIX, fredFrequency.getCode());
    }
    if (fredUnits != null) {
      addTags(tags, FRED_UNITS_PREFIX, fredUnits);
    }
    if (fredUnitsShort != null) {
      addTags(tags, FRED_UNITS_SHORT_PREFIX, fredUnitsShort);
    }
    if (seasonalAdjustmentType != null) {
      addTags(tags, SEASONAL_ADJUSTMENT_PREFIX, seasonalAdjustmentType.getCode());
    }
    // A popularity of zero or below is left out, and parsing leaves an absent popularity at 0.
    if (popularity > 0) {
      addTags(tags, POPULARITY_PREFIX, String.valueOf(popularity));
    }
    // Only the day survives formatting, so a time inside a day is read back as that day's
    // midnight.
    if (observationStartDate > NOT_DEFINED_DATE) {
      addTags(tags, OBSERV_START_PREFIX, DATE_FORMAT.format(new Date(observationStartDate)));
    }
    if (observationEndDate > NOT_DEFINED_DATE) {
      addTags(tags, OBSERV_END_PREFIX, DATE_FORMAT.format(new Date(observationEndDate)));
    }
    this.rawTags = tags.toString();
  }

  /**
   * Puts a ';' before the group only when something was already written, so the result never
   * starts with ';'.
   */
  private static void addTags(StringBuilder tags, String name, String value) {
    if (tags.length() > 0) {
      tags.append(TAG_GROUPS_DELIMITER_C);
    }
    tags.append(name).append(TAGS_VALUE_DELIMITER_C).append(value);
  }

  /**
   * Makes one pass over the string and tracks where the current key and value begin and end,
   * handing each finished group to parseRawTag.
   */
  private void parseRawTags() {
    if (rawTags == null || rawTags.isEmpty()) {
      return;
    }
    int keyStart = 0;
    int keyEnd = 0;
    int valueStart = 0;
    char c = 0;
    boolean valueStarted = false;
    for (int i = 0; i < rawTags.length(); i++) {
      switch (c = rawTags.charAt(i)) {
        // A ';' ends the current group, and its value runs up to here; date parse errors are
        // rethrown as IllegalArgumentException.
        case TAG_GROUPS_DELIMITER_C:
          int valueEnd = i;
          try {
            parseRawTag(keyStart, keyEnd, valueStart, valueEnd);
          } catch (ParseException e) {
            throw new IllegalArgumentException("Can't parse date", e);
          }
          // All three indexes restart just after the ';'. If the next group has no '=', its key is
          // the empty string, no case matches it and it is ignored.
          keyEnd = i + 1;
          keyStart = keyEnd;
          valueStart = keyEnd;
          valueStarted = false;
          break;
        case TAGS_VALUE_DELIMITER_C:
          // Only the first '=' in a group ends the key, so a value such as "a=b" keeps its later
          // '='.
          if (!valueStarted) {
            keyEnd = i;
            valueStart = i + 1;
            valueStarted = true;
          }
          break;
      }
    }
    // c holds the last character here, and the string is non-empty at this point. If that
    // character is not ';', the final group has not been parsed yet.
    if (c != TAG_GROUPS_DELIMITER_C) {
      int valueEnd = rawTags.length();
      try {
        parseRawTag(keyStart, keyEnd, valueStart, valueEnd);
      } catch (ParseException e) {
        throw new IllegalArgumentException("Can't parse date", e);
      }
    }
  }

  /**
   * Unknown keys fall through the switch and are ignored; a repeated key overwrites the earlier
   * value.
   */
  private void parseRawTag(int keyStart, int keyEnd, int valueStart, int valueEnd) throws ParseException {
    String key = rawTags.substring(keyStart, keyEnd);
    String value = rawTags.substring(valueStart, valueEnd);
    switch (key) {
      case FRED_CATEGORIES_PREFIX:
        // An empty value such as "fc=" splits into one empty item, so Integer.valueOf throws
        // NumberFormatException.
        fredCategories = tagToSet(value, Integer::valueOf);
        break;
      case FRED_FREQUENCY_PREFIX:
        fredFrequency = FredTypesFinder.findFrequencyTypeFromCode(value);
        if (fredFrequency == null) {
          throw new IllegalArgumentException(FRED_FREQUENCY_PREFIX + " contains incorrect FRED frequency: " + value);
        }
        break;
      case FRED_UNITS_PREFIX:
        fredUnits = value;
        break;
      case FRED_UNITS_SHORT_PREFIX:
        fredUnitsShort = value;
        break;
      case SEASONAL_ADJUSTMENT_PREFIX:
        seasonalAdjustmentType = FredTypesFinder.findSeasonalAdjustmentTypeFromCode(value);
        if (seasonalAdjustmentType == null) {
          throw new IllegalArgumentException(SEASONAL_ADJUSTMENT_PREFIX + " contains incorrect SeasonalAdjustmentType: " + value);
        }
        break;
      case POPULARITY_PREFIX:
        // A non-numeric value throws NumberFormatException, which is an IllegalArgumentException.
        popularity = Integer.parseInt(value);
        break;
      case OBSERV_START_PREFIX:
        // Parsing uses the same GMT "yyyyMMdd" format as building, so a written date reads back to
        // the same millisecond value at midnight.
        observationStartDate = DATE_FORMAT.parse(value).getTime();
        break;
      case OBSERV_END_PREFIX:
        observationEndDate = DATE_FORMAT.parse(value).getTime();
        break;
    }
  }

  private static <T> Set<T> tagToSet(String tagValue, Function<String, T> mapper) {
    // String.split drops trailing empty items, so "5,7," gives two items, while "" gives one empty
    // item.
    String[] items = tagValue == null ? EMPTY_ARRAY : tagValue.split(TAGS_DELIMITER);
    if (items.length == 0) {
      return Collections.emptySet();
    } else {
      Set<T> set = new HashSet<>();
      for (String s : items) {
        set.add(mapper.apply(s));
      }
      return Collections.unmodifiableSet(set);
    }
  }

  private static ThreadSafeDateFormat createDateFormatter() {
    // Builds an eight-digit year-month-day format in the time zone from Timing.GMT, shared by
    // writing and parsing.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    format.setTimeZone(Timing.GMT.getTimeZone());
    return new ThreadSafeDateFormat(format);
  }

  /**
   * Frequency and seasonal adjustment are compared by reference; popularity and the observation
   * dates are not compared.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Tags tags = (Tags) o;
    return Objects.equals(getFredCategories(), tags.getFredCategories())
      && Objects.equals(getFredUnits(), tags.getFredUnits())
      && Objects.equals(getFredUnitsShort(), tags.getFredUnitsShort())
      && getFredFrequency() == tags.getFredFrequency()
      && getSeasonalAdjustmentType() == tags.getSeasonalAdjustmentType();
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, which keeps hash codes consistent with equality.
    int result = getFredCategories() != null ? getFredCategories().hashCode() : 0;
    result = 31 * result + (getFredFrequency() != null ? getFredFrequency().hashCode() : 0);
    result = 31 * result + (getFredUnitsShort() != null ? getFredUnitsShort().hashCode() : 0);
    result = 31 * result + (getFredUnits() != null ? getFredUnits().hashCode() : 0);
    result = 31 * result + (getSeasonalAdjustmentType() != null ? getSeasonalAdjustmentType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Tags{" +
      "fredCategories=" + fredCategories +
      ", fredFrequency=" + fredFrequency +
      ", fredUnits=" + fredUnits +
      ", fredUnitsShort=" + fredUnitsShort +
      ", seasonalAdjustmentType=" + seasonalAdjustmentType +
      '}';
  }
}
