/*
 * Builds one-line log text of the form name{field, field, ...} through a fluent builder. Each
 * adder formats its value at once into a string and appends it to the fields list, and build()
 * joins that list. Formatting (delimiters, the null/empty marker, the truncation hint, the "no
 * version" value) comes from a LogBuilderConf that starts as one static instance shared by every
 * builder; the first setter call swaps in a private instance so changes never leak to other
 * builders. Collections and maps pass through processCollectionWithLimit and processMapWithLimit,
 * which cap the element count and append a size hint. Because fields are formatted when added,
 * delimiter setters only affect fields added after them, except the fields delimiter, which is
 * read in build().
 */
package com.fenvetro.tos.util.log;

import com.fenvetro.tos.math.TosMath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every adder mutates the builder and returns this, so calls chain:
 * LogBuilder.create("Order").field("id", 5).build() gives "Order{id: 5}".
 */
public class LogBuilder {
    /**
     * Cap used by the *DefaultLimit collection methods; a 12-element list shows 10 items followed
     * by "... (10/12)".
     */
    private static final int DEFAULT_MAX_ITEMS_FOR_LOGGING = 10;
    /**
     * Cap used by the *DefaultLimit map methods, counted in entries.
     */
    private static final int DEFAULT_MAX_KEYS_FOR_LOGGING = 20;

    // by default LogBuilder has DEFAULT_LOG_BUILDER_CONF
    // when some delimiter changes - a new LogBuilderConf created
    private static final LogBuilderConf DEFAULT_LOG_BUILDER_CONF = new LogBuilderConf();

    /**
     * One formatter per thread, since SimpleDateFormat keeps mutable state while formatting and
     * must not be shared across threads; date() takes the one of the calling thread.
     */
    public static final ThreadLocal<SimpleDateFormat> DATE_LOG_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyMMdd HHmmss.SSS");
        }
    };

    /**
     * Leaves name as "", so build() output starts directly with "{".
     */
    private LogBuilder() {
    }

    private LogBuilder(String name) {
        this.name = name;
    }

    public static LogBuilder create(String name) {
        return new LogBuilder(name);
    }

    /**
     * Uses the simple class name, so the package does not appear in the output.
     */
    public static LogBuilder create(Class clazz) {
        return create(clazz.getSimpleName());
    }

    public static LogBuilder create() {
        return new LogBuilder();
    }

    private String name = "";
    private LogBuilderConf conf = DEFAULT_LOG_BUILDER_CONF;
    /**
     * Stays null until the first field is added, so build() can tell "no fields" apart; it is
     * created by ensureFieldsInitialized, setSize or the version methods.
     */
    private List<String> fields;

    /**
     * The replacement is a fresh LogBuilderConf with default values, which matches the shared one
     * because it is only replaced while conf is still the shared instance; afterwards conf is
     * private and later setters edit it in place.
     */
    private void ensureNotDefaultConfig() {
        if (conf.isDefault) {
            conf = new LogBuilderConf();
            conf.isDefault = false;
        }
    }

    private void ensureFieldsInitialized() {
        if (fields == null)
            fields = new ArrayList<>();
    }

    /**
     * Example: name "Req" with fields "id: 5" and "v.3" gives "Req{id: 5, v.3}"; with no fields
     * added the result is "Req{}".
     */
    public String build() {
        return fields == null
            ? name + "{}"
            : name + "{" + fields.stream().collect(Collectors.joining(conf.fieldsDelimiter)) + "}";
    }

    /**
     * Only pre-sizes the list when no field has been added yet; once fields exists the call does
     * nothing. Size is an initial capacity, not a limit, and a negative value makes ArrayList
     * throw.
     */
    public LogBuilder setSize(int size) {
        if (fields == null)
            fields = new ArrayList<>(size);
        return this;
    }

    public LogBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public LogBuilder setDelimiter(String delimiter) {
        ensureNotDefaultConfig();
        conf.delimiter = delimiter;
        return this;
    }

    public LogBuilder setMapKeyValueDelimiter(String mapKeyValueDelimiter) {
        ensureNotDefaultConfig();
        conf.mapKeyValueDelimiter = mapKeyValueDelimiter;
        return this;
    }

    public LogBuilder setFieldsDelimiter(String fieldsDelimiter) {
        ensureNotDefaultConfig();
        conf.fieldsDelimiter = fieldsDelimiter;
        return this;
    }

    public LogBuilder setCollectionDelimiter(String collectionDelimiter) {
        ensureNotDefaultConfig();
        conf.collectionDelimiter = collectionDelimiter;
        return this;
    }

    public LogBuilder setMapDelimiter(String mapDelimiter) {
        ensureNotDefaultConfig();
        conf.mapDelimiter = mapDelimiter;
        return this;
    }

    public LogBuilder setNullOrEmpty(String nullOrEmpty) {
        ensureNotDefaultConfig();
        conf.nullOrEmpty = nullOrEmpty;
        return this;
    }

    public LogBuilder setShowCollectionSizeWithLimit(boolean showCollectionSizeWithLimit) {
        ensureNotDefaultConfig();
        conf.showCollectionSizeWithLimit = showCollectionSizeWithLimit;
        return this;
    }

    public LogBuilder setNoVersionValue(int noVersionValue) {
        ensureNotDefaultConfig();
        conf.noVersionValue = noVersionValue;
        return this;
    }

    /**
     * The mapper is applied even to a null value, so it must handle null. A non-empty key is
     * followed by conf.delimiter, an empty key adds the bare value, and a null key throws at
     * isEmpty(). A null mapped result is written as conf.nullOrEmpty, so field("x", null) adds "x:
     * N/A".
     */
    public <T> LogBuilder field(String key, T value, Function<T, ?> mapper) {
        ensureFieldsInitialized();
        Object mapped = mapper == null ? value : mapper.apply(value);
        fields.add((key.isEmpty() ? "" : key + conf.delimiter) + (
            mapped == null
                ? conf.nullOrEmpty
                : mapped));
        return this;
    }

    public <T> LogBuilder field(String key, T value) {
        return field(key, value, null);
    }

    public <T> LogBuilder field(T value, Function<T, ?> mapper) {
        return field("", value, mapper);
    }

    public <T> LogBuilder field(T value) {
        return field("", value, null);
    }

    /**
     * optValue itself must not be null. An absent value adds nothing, unlike field, which would
     * write the null marker.
     */
    public <T> LogBuilder optField(String key, Optional<T> optValue, Function<T, ?> optMapper) {
        // The method reference is only built when optMapper is non-null; a null mapper is passed
        // on as null so field uses the raw value.
        if (optValue.isPresent())
            field(key, optValue.get(),
                optMapper == null
                    ? null
                    : optMapper::apply);
        return this;
    }

    public <T> LogBuilder optField(String key, Optional<T> optValue) {
        return optField(key, optValue, null);
    }

    // this is the primary method which processes output of collection field
    public <T> String processCollectionWithLimit(Collection<T> value, Function<T, ?> mapper, int limit) {
        if (value == null || value.isEmpty())
            return conf.nullOrEmpty;

        Stream<T> stream = value.stream();
        if (limit > 0)
            stream = stream.limit(limit);

        String output = mapper != null
            ? stream.map(mapper::apply).map(String::valueOf).collect(Collectors.joining(conf.collectionDelimiter))
            : stream.map(String::valueOf).collect(Collectors.joining(conf.collectionDelimiter));

        // The size hint is added only when elements were actually cut. Example: 12 elements with
        // limit 10 produce "[e1, ..., e10... (10/12)]", with no delimiter before the dots.
        if (conf.showCollectionSizeWithLimit && limit > 0 && limit < value.size())
            output += "... (" + limit + "/" + value.size() + ")";

        return "[" + output + "]";
    }

    public <T> String processCollectionWithDefaultLimit(Collection<T> value, Function<T, ?> mapper) {
        return processCollectionWithLimit(value, mapper, DEFAULT_MAX_ITEMS_FOR_LOGGING);
    }

    public <T> String processCollectionWithDefaultLimit(Collection<T> value) {
        return processCollectionWithLimit(value, null, DEFAULT_MAX_ITEMS_FOR_LOGGING);
    }

    /**
     * A null or empty collection is still added, as "key: N/A"; the opt* variants skip it instead.
     */
    public <T> LogBuilder collectionWithLimit(String key, Collection<T> value, Function<T, ?> mapper, int limit) {
        return field(key, processCollectionWithLimit(value, mapper, limit));
    }

    public <T> LogBuilder collectionWithDefaultLimit(String key, Collection<T> value, Function<T, ?> mapper) {
        return collectionWithLimit(key, value, mapper, DEFAULT_MAX_ITEMS_FOR_LOGGING);
    }

    public <T> LogBuilder collectionWithLimit(String key, Collection<T> value, int limit) {
        return collectionWithLimit(key, value, null, limit);
    }

    public <T> LogBuilder collectionWithDefaultLimit(String key, Collection<T> value) {
        return collectionWithLimit(key, value, null, DEFAULT_MAX_ITEMS_FOR_LOGGING);
    }

    /**
     * A limit of 0 means no truncation, so all elements are listed.
     */
    public <T> LogBuilder collection(String key, Collection<T> value, Function<T, ?> mapper) {
        return collectionWithLimit(key, value, mapper, 0);
    }

    public <T> LogBuilder collection(String key, Collection<T> value) {
        return collectionWithLimit(key, value, 0);
    }

    public <T> LogBuilder optCollectionWithLimit(String key, Collection<T> value, Function<T, ?> mapper, int limit) {
        return value == null || value.isEmpty()
            ? this
            : collectionWithLimit(key, value, mapper, limit);
    }

    public <T> LogBuilder optCollectionWithDefaultLimit(String key, Collection<T> value, Function<T, ?> mapper) {
        return optCollectionWithLimit(key, value, mapper, DEFAULT_MAX_ITEMS_FOR_LOGGING);
    }

    /**
     * Passes limit 0, so this overload lists every element.
     */
    public <T> LogBuilder optCollectionWithLimit(String key, Collection<T> value) {
        return optCollectionWithLimit(key, value, null, 0);
    }

    public <T> LogBuilder optCollectionWithDefaultLimit(String key, Collection<T> value) {
        return optCollectionWithLimit(key, value, null, DEFAULT_MAX_ITEMS_FOR_LOGGING);
    }

    public <T> LogBuilder optCollection(String key, Collection<T> value, Function<T, ?> mapper) {
        return value == null || value.isEmpty()
            ? this
            : collection(key, value, mapper);
    }

    public <T> LogBuilder optCollection(String key, Collection<T> value) {
        return optCollection(key, value, null);
    }

    // this is the primary method which processes output of map field
    public <K, V> String processMapWithLimit(Map<K, V> value, BiFunction<K, V, ?> entryMapper, int limit) {
        if (value == null || value.isEmpty())
            return conf.nullOrEmpty;

        Stream<Map.Entry<K, V>> stream = value.entrySet().stream();

        if (limit != 0)
            stream = stream.limit(limit);

        String output = entryMapper != null
            ? stream.map(e -> entryMapper.apply(e.getKey(), e.getValue())).map(String::valueOf).collect(Collectors.joining(conf.mapDelimiter))
            : stream.map(e -> e.getKey() + conf.mapKeyValueDelimiter + e.getValue()).map(String::valueOf).collect(Collectors.joining(conf.mapDelimiter));

        if (conf.showCollectionSizeWithLimit && limit > 0 && limit < value.size())
            output += "... (" + limit + "/" + value.size() + ")";

        return "[" + output + "]";
    }

    // either keyMapper or valueMapper (or both) may be provided here
    public <K, V> String processMapWithLimit(Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper, int limit) {
        return processMapWithLimit(
            value,
            keyMapper != null || valueMapper != null
                ? (k, v) -> (keyMapper == null ? k : keyMapper.apply(k)) + conf.mapKeyValueDelimiter + (valueMapper == null ? v : valueMapper.apply(v))
                : null,
            limit);
    }

    public <K, V> String processMapWithDefaultLimit(Map<K, V> value, BiFunction<K, V, ?> entryMapper) {
        return processMapWithLimit(value, entryMapper, DEFAULT_MAX_KEYS_FOR_LOGGING);
    }

    public <K, V> String processMapWithDefaultLimit(Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper) {
        return processMapWithLimit(value, keyMapper, valueMapper, DEFAULT_MAX_KEYS_FOR_LOGGING);
    }

    public <K, V> LogBuilder mapWithLimit(String key, Map<K, V> value, BiFunction<K, V, ?> entryMapper, int limit) {
        return field(key, processMapWithLimit(value, entryMapper, limit));
    }

    public <K, V> LogBuilder mapWithLimit(String key, Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper, int limit) {
        return field(key, processMapWithLimit(value, keyMapper, valueMapper, limit));
    }

    /**
     * The null goes to the BiFunction overload, the only four-argument mapWithLimit, so entries
     * use the default format.
     */
    public <K, V> LogBuilder mapWithLimit(String key, Map<K, V> value, int limit) {
        return mapWithLimit(key, value, null, limit);
    }

    public <K, V> LogBuilder mapWithDefaultLimit(String key, Map<K, V> value, BiFunction<K, V, ?> entryMapper) {
        return mapWithLimit(key, value, entryMapper, DEFAULT_MAX_KEYS_FOR_LOGGING);
    }

    public <K, V> LogBuilder mapWithDefaultLimit(String key, Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper) {
        return mapWithLimit(key, value, keyMapper, valueMapper, DEFAULT_MAX_KEYS_FOR_LOGGING);
    }

    public <K, V> LogBuilder mapWithDefaultLimit(String key, Map<K, V> value) {
        return mapWithLimit(key, value, null, DEFAULT_MAX_KEYS_FOR_LOGGING);
    }

    /**
     * Limit 0 lists every entry.
     */
    public <K, V> LogBuilder map(String key, Map<K, V> value, BiFunction<K, V, ?> entryMapper) {
        return mapWithLimit(key, value, entryMapper, 0);
    }

    public <K, V> LogBuilder map(String key, Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper) {
        return mapWithLimit(key, value, keyMapper, valueMapper, 0);
    }

    public <K, V> LogBuilder map(String key, Map<K, V> value) {
        return map(key, value, null);
    }

    /**
     * The opt* map methods add nothing for a null or empty map, where the plain ones add "key:
     * N/A".
     */
    public <K, V> LogBuilder optMapWithLimit(String key, Map<K, V> value, BiFunction<K, V, ?> entryMapper, int limit) {
        return value == null || value.isEmpty()
            ? this
            : mapWithLimit(key, value, entryMapper, limit);
    }

    public <K, V> LogBuilder optMapWithLimit(String key, Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper, int limit) {
        return value == null || value.isEmpty()
            ? this
            : mapWithLimit(key, value, keyMapper, valueMapper, limit);
    }

    public <K, V> LogBuilder optMapWithLimit(String key, Map<K, V> value, int limit) {
        return value == null || value.isEmpty()
            ? this
            : mapWithLimit(key, value, null, limit);
    }

    public <K, V> LogBuilder optMapWithDefaultLimit(String key, Map<K, V> value, BiFunction<K, V, ?> entryMapper) {
        return value == null || value.isEmpty()
            ? this
            : mapWithDefaultLimit(key, value, entryMapper);
    }

    public <K, V> LogBuilder optMapWithDefaultLimit(String key, Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper) {
        return value == null || value.isEmpty()
            ? this
            : mapWithDefaultLimit(key, value, keyMapper, valueMapper);
    }

    public <K, V> LogBuilder optMapWithDefaultLimit(String key, Map<K, V> value) {
        return value == null || value.isEmpty()
            ? this
            : mapWithDefaultLimit(key, value);
    }

    public <K, V> LogBuilder optMap(String key, Map<K, V> value, BiFunction<K, V, ?> entryMapper) {
        return value == null || value.isEmpty()
            ? this
            : map(key, value, entryMapper);
    }

    public <K, V> LogBuilder optMap(String key, Map<K, V> value, Function<K, ?> keyMapper, Function<V, ?> valueMapper) {
        return value == null || value.isEmpty()
            ? this
            : map(key, value, keyMapper, valueMapper);
    }

    public <K, V> LogBuilder optMap(String key, Map<K, V> value) {
        return value == null || value.isEmpty()
            ? this
            : map(key, value);
    }

    /**
     * A null value adds nothing, where field would add the null marker.
     */
    public <T> LogBuilder nullableField(String key, T value, Function<T, ?> mapper) {
        return optField(key, Optional.ofNullable(value), mapper);
    }

    public <T> LogBuilder nullableField(String key, T value) {
        return nullableField(key, value, null);
    }

    /**
     * The value is read as epoch milliseconds and formatted with this thread's formatter as yyMMdd
     * HHmmss.SSS in the JVM default time zone.
     */
    public LogBuilder date(String key, long value) {
        return field(key, value, DATE_LOG_FORMAT.get()::format);
    }

    /**
     * Zero is treated like null and skipped.
     */
    public LogBuilder optDate(String key, Long value) {
        return value == null || value == 0
            ? this
            : date(key, value);
    }

    public LogBuilder string(String key, String value) {
        return field(key, value);
    }

    /**
     * The empty string is skipped as well as null.
     */
    public LogBuilder optString(String key, String value) {
        return value == null || value.isEmpty()
            ? this
            : field(key, value);
    }

    public LogBuilder number(String key, Number value) {
        return field(key, value);
    }

    /**
     * Chosen for a Double argument; values TosMath.isZero reports as zero are skipped.
     */
    public LogBuilder optNumber(String key, Double value) {
        return value == null || TosMath.isZero(value)
            ? this
            : number(key, value);
    }

    /**
     * Zero is tested through longValue(), which drops the fraction, so a Float 0.5f reads as 0 and
     * is skipped.
     */
    public LogBuilder optNumber(String key, Number value) {
        return value == null || value.longValue() == 0
            ? this
            : number(key, value);
    }

    /**
     * Added without key or delimiter, as "v.7" for version 7, whatever the value.
     */
    public LogBuilder version(long version) {
        ensureFieldsInitialized();
        fields.add("v." + version);
        return this;
    }

    /**
     * The predicate is only tested on a non-null value and must not be null then.
     */
    public LogBuilder optBoolean(String key, Boolean value, Predicate<Boolean> predicate) {
        if (value != null && predicate.test(value))
            field(key, value);
        return this;
    }

    /**
     * The identity predicate means only true is added; false and null are skipped.
     */
    public LogBuilder optBoolean(String key, Boolean value) {
        return optBoolean(key, value, v -> v);
    }

    /**
     * The value is added only when the predicate returns true; the predicate must not return null,
     * since its result is unboxed.
     */
    public LogBuilder optLong(String key, Long value, Function<Long, Boolean> predicate) {
        if (value != null && predicate.apply(value))
            field(key, value);
        return this;
    }

    // adds version only if it is not default value
    public LogBuilder optVersion(long version) {
        // With the default noVersionValue 0, optVersion(0) adds nothing and optVersion(3) adds
        // "v.3"; setNoVersionValue changes which value is skipped.
        if (version != conf.noVersionValue) {
            ensureFieldsInitialized();
            fields.add("v." + version);
        }
        return this;
    }

    /**
     * Mutable holder with public fields; each builder either points at the shared default instance
     * or owns its own instance after a setter call.
     */
    public static class LogBuilderConf {
        /**
         * True only on the shared instance; ensureNotDefaultConfig clears it on the instance it
         * creates.
         */
        public boolean isDefault = true;
        public String delimiter = ": ";
        public String mapKeyValueDelimiter = ": ";
        public String fieldsDelimiter = ", ";
        public String collectionDelimiter = ", ";
        public String mapDelimiter = ", ";
        public String nullOrEmpty = "N/A";
        /**
         * When false, truncated collections and maps show no "... (n/total)" hint.
         */
        public boolean showCollectionSizeWithLimit = true;
        public int noVersionValue = 0;
    }
}
