package com.fenvetro.tos.props;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * The <code>AbstractProperty</code> class defines basic property
 * interface and behavior for all types of properties.
 *
 * <p>A property represents a single entity of the properties storage.
 * Different types of properties may use different underlying
 * representation to store the property value in its String form, but
 * every type shall implement property value conversions to and from GUI, where
 * the same property value may have different representation. For example, the
 * property may be stored as a boolean <i>true</i> value and represented in GUI
 * by a check box.
 *
 * <p>Each property must have its unique in-property-storage <i>key</i>,
 * which in fact represents a {@link String} property name in the underlying
 * property storage.
 *
 */
public abstract class AbstractProperty implements Serializable {

    private static final long serialVersionUID = -7807053582195562942L;

    /**
     * All new explicitly created properties register themselves in this map by their literal
     * string <i>key</i>. This key map is used to provide unification of properties.
     */
    public static final Map<String, AbstractProperty> GLOBAL = new HashMap<>();


    /**
     * Shared by every property without options. With empty options, Str and Int do no option
     * mapping and only check lengths or ranges.
     */
    protected static final String[] EMPTY_OPTIONS = {};

    /**
     * True string value used in GUI for boolean type properties (check boxes)
     */
    public static final String TRUE = "Yes";

    /**
     * False string value used in GUI for boolean type properties (check boxes)
     */
    public static final String FALSE = "No";

    /**
     * Array of [TRUE, FALSE] option values used in GUI for selection boolean type properties
     */
    protected static final String[] TRUE_FALSE = { TRUE, FALSE };


    /**
     * Keys must be 1 to MAX_KEY_LENGTH characters long. MAX_VALUE_LENGTH caps the max_value_length
     * of every Str property, so a Str limit of 241 is rejected at construction.
     */
    protected static final int MIN_KEY_LENGTH = 1;
    public static final int MAX_KEY_LENGTH = 80;
    protected static final int MAX_VALUE_LENGTH = 240;


    /** Unique in-property-storage <i>key</i> of this property */
    protected final String key;

    /** String gui name of this property */
    protected final String gui_name;

    /** Indicates editable value in GUI */
    protected final boolean gui_editable;

    /** Array of string options which can be selected in GUI (combo boxes) for selection types. */
    protected final String[] gui_options;


    /**
     * Protected constructor used by all implementations to add new properties to property storage.
     *
     * @param key_map     map to register this property in (may be null if not required)
     * @param key         unique in-property-storage <i>key</i> of this property.
     * @param gui_name    GUI name of this property.
     * @param gui_editable indicates editable value in GUI.
     * @param gui_options array of string options which can be selected in GUI (combo boxes) for selection types
     * @throws NullPointerException     if any of specified parameters is null
     * @throws IllegalArgumentException if <code>key</code> length is out of bounds or contains leading
     *                                  or trailing spaces. Also thrown if specified <code>key</code> is not unique.
     */
    protected AbstractProperty(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name,
                               boolean gui_editable, String[] gui_options)
    {
        // Every null is rejected before any field is set or anything is put into key_map, so a
        // call that fails here leaves the map unchanged.
        if (key == null || gui_name == null || gui_options == null)
            throw new NullPointerException("One of specified parameters is null.");
        for (String gui_option : gui_options)
            if (gui_option == null)
                throw new NullPointerException("One of specified gui options is null.");
        // The bound applies to the raw key: "ab" passes, while "" and an 81-character key fail.
        if (key.length() < MIN_KEY_LENGTH || key.length() > MAX_KEY_LENGTH)
            throw new IllegalArgumentException("Key length is out of bounds.");
        // Anything trim removes counts, not only spaces, so " a" and "a\t" are rejected. An inner
        // space, as in "a b", is allowed.
        if (key.trim().length() != key.length())
            throw new IllegalArgumentException("Key contains leading or trailing spaces.");

        this.key = key;
        this.gui_name = gui_name;
        this.gui_editable = gui_editable;
        // The array is kept as passed, and getGuiOptions returns this same array.
        this.gui_options = gui_options;

        // A null map skips both the uniqueness check and registration, so any number of such
        // properties may share a key.
        if (key_map != null) {
            // Uniqueness holds only within one map, so the same key may be used in two different
            // maps. When this throws, the earlier property stays registered.
            AbstractProperty existing = key_map.get(key);
            if (existing != null)
                throw new IllegalArgumentException("Duplicate key detected. Existing property \"" +
                        existing.gui_name + "\", new property \"" + gui_name + "\".");
            key_map.put(key, this);
        }
    }

    /**
     * Builds a property with key "EMPTY" that is registered nowhere, so it never clashes with a
     * registered "EMPTY" key.
     */
    protected AbstractProperty() {
        this(null, "EMPTY", "Empty", true, EMPTY_OPTIONS);
    }

    /**
     * Adds every string this property writes to storage into the given set. Factory methods pass
     * the CanonicalStrings set, so equal stored values can later resolve to one shared instance.
     * The public constructors do not call this.
     */
    protected void addStrings(Set<String> strings) {
        strings.add(key);
    }

    /**
     * Returns string gui name of this property.
     *
     * @return string gui name of this property.
     */
    public String getGuiName() {
        return gui_name;
    }

    /**
     * Returns <code>true</code> if this property's value can be edited in GUI.
     */
    public boolean isGuiEditable() {
        return gui_editable;
    }

    /**
     * Return array of string options which can be selected in GUI (combo boxes) for selection properties
     */
    public String[] getGuiOptions() {
        // Returns the stored array itself, whereas Int.getValueOptions returns a clone.
        return gui_options;
    }

    /**
     * A key mapped to an empty string counts as not set, just as Int and Dbl reads fall back to
     * the default on an empty string. Str.getValue instead returns an empty stored string as it
     * is.
     */
    public boolean isInitialized(Map<String, String> properties) {
        return properties.get(key) != null && properties.get(key).length() > 0;
    }

    /**
     * Returns property value in GUI string form.
     *
     * @param properties properties storage.
     * @return property value in GUI string form.
     */
    public abstract String getGuiValue(Map<String, String> properties);

    /**
     * Parses the specified <code>gui_value</code> string and places it
     * into the properties storage.
     * If specified <code>gui_value</code> is null, it will place the property's default value
     * into the properties storage.
     *
     * @param properties properties storage.
     * @param gui_value  property value in GUI string form.
     * @throws ParsePropertyException if specified <code>gui_value</code> is not a valid property value string.
     */
    public abstract void setGuiValue(Map<String, String> properties, String gui_value)
        throws ParsePropertyException;

    /**
     * Returns the same string as returned by {@link #getGuiName getGuiName}.
     */
    public String toString() {
        return gui_name;
    }

    /**
     * Returns the unique in-property-storage <i>key</i> of this property.
     *
     * @return unique in-property-storage <i>key</i> of this property.
     */
    public String getKey() {
        return key;
    }



    /**
     * The <code>AbstractProperty.Str</code> class defines
     * property, which stores its value in {@link java.lang.String String} form.
     *
     * <p>Optionally the class may use different option string values (used in GUI)
     * than string values stored in property storage (and actually becoming the
     * property value seen by user). If different option values are specified,
     * each option string value is mapped to one of option GUI strings during
     * conversion. If the class is constructed without any options, no such
     * mapping is performed.
     *
     * <p>Also the class allows to specify the minimal length of property value string.
     * This value must be non-negative and must not be larger than any of option string value lengths.
     * If minimal value length is specified, any value string (<i>including default value</i>) which has
     * less than required minimal number of non-space characters is rejected.
     */
    public static class Str extends AbstractProperty {

        private static final long serialVersionUID = -2537748316475653150L;

        /** String default value */
        protected final String def_value;

        /** String minimal property's value length */
        protected final int min_value_length;

        /** String maximal property's value length */
        protected final int max_value_length;

        /** Array of string options which are actual values of this property (must pair with gui options). */
        protected final String[] value_options;

        /**
         * Convenience method for defining pre-defined option's lists.
         * Checks that number of values in <code>value_options</code> is the same as in <code>gui_options</code>;
         * the created property is not editable in GUI.
         */
        public static Str createByPreDefinedOptions(@NonNls String key, String gui_name, @NonNls String def_value,
                                                  String[] gui_options, @NonNls String[] value_options)
        {
            // Registers in GLOBAL. The property is not editable, so setGuiValue accepts only the
            // listed gui_options.
            return createByPreDefinedOptions(GLOBAL, key, gui_name, def_value, gui_options, value_options);
        }

        public static Str createByPreDefinedOptions(Map<String, AbstractProperty> key_map,
                @NonNls String key, String gui_name, @NonNls String def_value,
                String[] gui_options, @NonNls String[] value_options)
        {
            // Non-editable with the full 0..MAX_VALUE_LENGTH range, so the length limits only
            // validate the default and the options here. setGuiValue never reaches its length
            // checks for this property.
            Str property = new Str(key_map, key, gui_name, def_value, 0, MAX_VALUE_LENGTH, false,
                    gui_options, value_options);
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        public static Str createByPreDefinedOptions(Map<String, AbstractProperty> key_map,
                @NonNls String key, String gui_name, @NonNls String def_value, String[] gui_options)
        {
            // Passing the same array twice makes the GUI text and the stored text identical.
            return createByPreDefinedOptions(key_map, key, gui_name, def_value, gui_options, gui_options);
        }

        /**
         * Constructor used by all other constructors and factory methods.
         *
         * @param key               unique in-property-storage <i>key</i> of this property.
         * @param gui_name          GUI name of this property.
         * @param def_value         String default value.
         * @param min_value_length  minimal value string length.
         * @param max_value_length  maximal value string length.
         * @param gui_editable      indicates editable value in GUI.
         * @param gui_options       array of string options which can be selected in GUI (combo boxes) for selection
         *                          types; it must pair with <code>value_options</code>.
         * @param value_options     array of string values which can be set to property (must pair with gui options).
         * @throws NullPointerException     if any of specified parameters or options is null.
         * @throws IllegalArgumentException if <code>key</code> is invalid, if value lengths are inconsistent,
         *                                  if <code>def_value</code> or any of option string values has
         *                                  length out of bounds, or if numbers of options do not match.
         */
        public Str(Map<String, AbstractProperty> key_map, String key, String gui_name, @NonNls String def_value,
                   int min_value_length, int max_value_length,
                   boolean gui_editable, String[] gui_options, @NonNls String[] value_options)
        {
            // The superclass checks the key and the GUI options first. The checks below cover only
            // the Str-specific arguments.
            super(key_map, key, gui_name, gui_editable, gui_options);
            this.def_value = def_value;
            this.min_value_length = min_value_length;
            this.max_value_length = max_value_length;
            this.value_options = value_options;

            if (def_value == null)
                throw new NullPointerException("Default value is null.");
            if (min_value_length < 0)
                throw new IllegalArgumentException("Min value length is negative.");
            if (max_value_length > MAX_VALUE_LENGTH)
                throw new IllegalArgumentException("Max value length is larger than standard MAX_VALUE_LENGTH.");
            if (min_value_length > max_value_length)
                throw new IllegalArgumentException("Min value length is larger than max value length.");
            // The minimum is compared with the trimmed length and the maximum with the raw length.
            // With min 2 and max 4, "ab  " passes (trimmed 2, raw 4) while " a " fails (trimmed
            // 1). With min 0, an empty default is allowed.
            if (def_value.trim().length() < min_value_length || def_value.length() > max_value_length)
                throw new IllegalArgumentException("Default value length is out of bounds.");

            if (value_options == null)
                throw new NullPointerException("One of specified parameters is null.");
            for (String value_option : value_options) {
                if (value_option == null)
                    throw new NullPointerException("One of specified value options is null.");
                // Every value option must itself be a legal value, because setGuiValue stores a
                // matched option without checking its length again.
                if (value_option.trim().length() < min_value_length ||
                        value_option.length() > max_value_length)
                    throw new IllegalArgumentException("One of specified value option length is out of bounds.");
            }
            // Options are paired by index: gui_options[i] is shown for value_options[i]. The two
            // arrays must therefore have equal length.
            if (gui_options.length != value_options.length)
                throw new IllegalArgumentException("Number of gui options does not match number of value options.");
        }

        public Str(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, String def_value,
                   int min_value_length, int max_value_length, boolean gui_editable, String[] gui_options)
        {
            // Stored values here are the GUI options themselves.
            this(key_map, key, gui_name, def_value, min_value_length, max_value_length,
                    gui_editable, gui_options, gui_options);
        }

        public static Str create(@NonNls String key, String gui_name, String def_value,
                                   int min_value_length, int max_value_length, boolean gui_editable, String[] gui_options)
        {
            Str property = new Str(GLOBAL, key, gui_name, def_value, min_value_length, max_value_length,
                    gui_editable, gui_options, gui_options);
            // Only the factory methods add the property's strings to CanonicalStrings.
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        public Str(@NonNls String key, String gui_name, String def_value,
                   int min_value_length, int max_value_length, boolean gui_editable, String[] gui_options)
        {
            this(GLOBAL, key, gui_name, def_value, min_value_length, max_value_length, gui_editable, gui_options);
        }

        public Str(Map<String, AbstractProperty> key_map, String key, String gui_name,
                String def_value, boolean gui_editable, String[] gui_options)
        {
            this(key_map, key, gui_name, def_value, 0, MAX_VALUE_LENGTH, gui_editable, gui_options);
        }

        /**
         * Simplified constructor used by sub-classes.<br>
         * This constructor uses 0 for minimal value length
         * and MAX_VALUE_LENGTH for maximal value length.<br>
         * This constructor marks the property with {@link #gui_editable gui ability} equal to <code>true</code>
         *
         * @param key            unique in-property-storage <i>key</i> of this property.
         * @param gui_name       GUI name of this property.
         * @param def_value      String default value.
         */
        public Str(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, @NonNls String def_value) {
            // Editable with no options, so any string of 0 to MAX_VALUE_LENGTH characters is
            // accepted.
            this(key_map, key, gui_name, def_value, 0, MAX_VALUE_LENGTH, true, EMPTY_OPTIONS);
        }

        public static Str create(@NonNls String key, String gui_name, @NonNls String def_value) {
            Str property = new Str(GLOBAL, key, gui_name, def_value, 0, MAX_VALUE_LENGTH, true, EMPTY_OPTIONS);
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        /**
         * @see #Str(Map, String, String, String)
         */
        public Str(@NonNls String key, String gui_name, @NonNls String def_value) {
            this(GLOBAL, key, gui_name, def_value, 0, MAX_VALUE_LENGTH, true, EMPTY_OPTIONS);
        }

        /**
         * Adds the key, the default and the value options, which are all the fixed strings this
         * property can write into storage.
         */
        @Override protected void addStrings(Set<String> strings) {
            super.addStrings(strings);
            strings.add(def_value);
            strings.addAll(Arrays.asList(value_options));
        }

        /**
         * Matching ignores case, so a stored "ABC" still shows the GUI option paired with "abc".
         * If several options match, the first wins. A value that matches no option is shown
         * unchanged.
         */
        public String getGuiValue(Map<String, String> properties) {
            String value = getValue(properties);
            for (int i = 0; i < value_options.length; i++)
                if (value_options[i].equalsIgnoreCase(value))
                    return gui_options[i];
            return value;
        }

        public void setGuiValue(Map<String, String> properties, String gui_value)
                throws ParsePropertyException
        {
            // Null resets to the default, which is stored without the length checks below because
            // the constructor already checked it.
            if (gui_value == null) {
                setValue(properties, def_value);
                return;
            }
            // Options are matched before the editability and length checks, ignoring case. The
            // paired value option is stored, not the typed text.
            for (int i = 0; i < gui_options.length; i++)
                if (gui_options[i].equalsIgnoreCase(gui_value)) {
                    setValue(properties, value_options[i]);
                    return;
                }
            // A non-editable property accepts only one of its listed options.
            if (!gui_editable)
                throw new ParsePropertyException(this, gui_name + " should be one of " + Arrays.asList(gui_options));
            // Same rule as in the constructor: trimmed length against the minimum, raw length
            // against the maximum. The text is stored untrimmed.
            if (gui_value.trim().length() < min_value_length)
                throw new ParsePropertyException(this, gui_name + " should be at least " +
                        min_value_length + " non-space characters long.");
            if (gui_value.length() > max_value_length)
                throw new ParsePropertyException(this, gui_name + " should be no longer than " +
                        max_value_length + " characters.");
            setValue(properties, gui_value);
        }

        /**
         * Returns string property's value from specified properties map.
         *
         * @param properties properties storage.
         * @return property's value from specified properties storage or
         *         default property's value if the value is missing in specified properties.
         */
        public String getValue(Map<String, String> properties) {
            // A null storage map reads as a missing value, which gives the default.
            String value = properties == null ? null : properties.get(key);
            return getValue(value);
        }

        public String getValue(String value) {
            // Only null falls back to the default. An empty stored string is returned as it is.
            return value == null ? def_value : value;
        }

        /**
         * Saves specified string property's value into specified properties storage.
         *
         * @param properties properties storage.
         * @param value             string value to save into property storage
         */
        public void setValue(Map<String, String> properties, String value) {
            // Writes with no length or option check. A null storage map makes this a no-op.
            if (properties != null)
                properties.put(key, value);
        }

        /**
         * Returns string <i>default</i> value of this property.
         *
         * @return string <i>default</i> value of this property.
         */
        public String getDefValue() {
            return def_value;
        }
    }



    /**
     * The <code>AbstractProperty.Bool</code> class defines
     * property, which stores its value in {@link java.lang.Boolean Boolean} form.
     *
     * <p><i>For example:</i><br>
     *    the state of a boolean flag (check box).
     *
     * <p>GUI string representation of a boolean value is "Yes"
     * (for <i>true</i> value) and "No" (for <i>false</i> value).
     */
    public static class Bool extends AbstractProperty {

        private static final long serialVersionUID = 4227429471153630598L;

        /** Boolean default value */
        protected final boolean def_value;

        /**
         * @see #Bool(String, String, boolean)
         */
        public Bool(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, boolean def_value) {
            // Not editable, with options "Yes" and "No". Storage holds "true" or "false" instead.
            super(key_map, key, gui_name, false, TRUE_FALSE);
            this.def_value = def_value;
        }

        /**
         * Creates a boolean property registered in {@link #GLOBAL}.
         *
         * @param key        unique in-property-storage <i>key</i> of this property.
         * @param gui_name   GUI name of this property.
         * @param def_value  boolean default value.
         * @throws NullPointerException     if specified <code>key</code> or <code>gui_name</code> is null.
         * @throws IllegalArgumentException if specified <code>key</code> is empty or
         *                                  contains leading or trailing spaces.
         */
        public static Bool create(@NonNls String key, String gui_name, boolean def_value) {
            Bool property = new Bool(key, gui_name, def_value);
            // Adds "true", "false" and the key to CanonicalStrings.
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        public Bool(@NonNls String key, String gui_name, boolean def_value) {
            super(GLOBAL, key, gui_name, false, TRUE_FALSE);
            this.def_value = def_value;
        }

        /**
         * These are the only two strings setValue ever writes.
         */
        @Override protected void addStrings(Set<String> strings) {
            super.addStrings(strings);
            strings.add("true");
            strings.add("false");
        }

        public String getGuiValue(Map<String, String> properties) {
            return getValue(properties) ? TRUE : FALSE;
        }

        public void setGuiValue(Map<String, String> properties, String gui_value)
                throws ParsePropertyException
        {
            if (gui_value == null) {
                setValue(properties, def_value);
                return;
            }
            // GUI input is matched against "Yes" and "No", ignoring case. "true" or "1" is
            // rejected here even though storage uses "true".
            if (TRUE.equalsIgnoreCase(gui_value)) {
                setValue(properties, true);
                return;
            }
            if (FALSE.equalsIgnoreCase(gui_value)) {
                setValue(properties, false);
                return;
            }
            throw new ParsePropertyException(this, gui_name +
                    " should be one of [" + TRUE + ", " + FALSE + "]");
        }

        /**
         * Returns property's value from specified properties map.
         *
         * @param properties properties storage.
         * @return property's value from specified properties storage or
         *         default property's value if the value is missing in specified properties.
         */
        public boolean getValue(Map<String, String> properties) {
            String value = properties == null ? null : properties.get(key);
            // Any stored text other than "true" or "false" (ignoring case), including an empty
            // string, reads as the default.
            if ("true".equalsIgnoreCase(value))
                return true;
            if ("false".equalsIgnoreCase(value))
                return false;
            return def_value;
        }

        /**
         * Saves specified property's value into specified properties storage.
         *
         * @param properties properties storage
         * @param value             value to save into property storage
         */
        public void setValue(Map<String, String> properties, boolean value) {
            if (properties != null)
                properties.put(key, value ? "true" : "false");
        }

        /**
         * Returns boolean <i>default</i> value of this property.
         *
         * @return boolean <i>default</i> value of this property.
         */
        public boolean getDefValue() {
            return def_value;
        }
    }



    /**
     * The <code>AbstractProperty.Int</code> class defines
     * property, which stores its value in {@link java.lang.Integer Integer} form.
     *
     * <p>The value is bounded by minimal and maximal values and must be
     * divisible by the value divisor. Optionally GUI options may be mapped
     * to integer value options.
     */
    public static class Int extends AbstractProperty {

        private static final long serialVersionUID = -9193749514289119025L;

        /** Integer default value */
        protected final int def_value;

        /** Integer minimal value */
        protected final int min_value;

        /** Integer maximal value */
        protected final int max_value;

        /** Value divisor */
        protected final int div_value;

        /** Array of valid integer options which can be set to property (must pair with gui options). */
        protected final int[] value_options;


        public static Int create(@NonNls String key, String gui_name, int def_value, int min_value, int max_value,
                int div_value, boolean gui_editable, String[] gui_options, int[] value_options)
        {
            Int property = new Int(GLOBAL, key, gui_name, def_value, min_value, max_value, div_value,
                    gui_editable, gui_options, value_options);
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        /**
         * Constructor registering the property in {@link #GLOBAL}.
         *
         * @param key            unique in-property-storage <i>key</i> of this property.
         * @param gui_name          GUI name of this property.
         * @param def_value         integer default value.
         * @param min_value         integer minimal value.
         * @param max_value         integer maximal value.
         * @param div_value         integer divisor every value must be divisible by.
         * @param gui_editable      indicates editable value in GUI
         * @param gui_options       array of string options which can be selected in GUI (combo boxes) for selection
         *                          types; it must pair with <code>value_options</code>.
         * @param value_options     array of int values which can be set to property (must pair with gui options).
         */
        public Int(@NonNls String key, String gui_name, int def_value, int min_value, int max_value, int div_value,
                   boolean gui_editable, String[] gui_options, int[] value_options)
        {
            this(GLOBAL, key, gui_name, def_value, min_value, max_value, div_value, gui_editable, gui_options, value_options);
        }

        public Int(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, int def_value,
                   int min_value, int max_value, int div_value,
                   boolean gui_editable, String[] gui_options, int[] value_options)
        {
            super(key_map, key, gui_name, gui_editable, gui_options);
            this.def_value = def_value;
            this.min_value = min_value;
            this.max_value = max_value;
            this.div_value = div_value;
            this.value_options = value_options;

            // The bounds are checked first, so the default and the options below are compared
            // against a valid range.
            if (min_value > max_value)
                throw new IllegalArgumentException("Min value is larger than max value.");
            if (def_value < min_value || def_value > max_value)
                throw new IllegalArgumentException("Default value is out of bounds.");
            // A zero divisor makes this remainder throw ArithmeticException. With divisor 5, a
            // default of 10 passes and 12 fails. Negative multiples such as -10 also pass, since
            // their remainder is 0.
            if (def_value % div_value != 0)
                throw new IllegalArgumentException("Default value is not divisible by divisor.");

            if (value_options == null)
                throw new NullPointerException("One of specified parameters is null.");
            // Options must be valid values themselves, because setGuiValue stores a matched option
            // without checking range or divisor again.
            for (int value_option : value_options) {
                if (value_option < min_value || value_option > max_value)
                    throw new IllegalArgumentException("One of specified value option is out of bounds.");
                if (value_option % div_value != 0)
                    throw new IllegalArgumentException("One of specified value option is not divisible by divisor.");
            }
            if (gui_options.length != value_options.length)
                throw new IllegalArgumentException("Number of gui options does not match number of value options.");

            // A non-editable property displays the nearest option for any stored value, which
            // needs at least one option in strictly ascending order. For example, [1, 5, 5] and
            // [5, 1] are rejected.
            if (!gui_editable) {
                if (value_options.length == 0)
                    throw new IllegalArgumentException("Non-editable property must have at least one option.");
                for (int i = 1; i < value_options.length; i++)
                    if (value_options[i-1] >= value_options[i])
                        throw new IllegalArgumentException("Options of non-editable property shall be " +
                                "ordered by value in ascending order.");
            }
        }

        public static Int create(@NonNls String key, String gui_name, int def_value, int min_value, int max_value,
                boolean gui_editable, String[] gui_options, int[] value_options)
        {
            // Divisor 1 allows every integer in the range.
            Int property = new Int(GLOBAL, key, gui_name, def_value, min_value, max_value, 1,
                    gui_editable, gui_options, value_options);
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        /**
         * @see #Int(String, String, int, int, int, int, boolean, String[], int[])
         */
        public Int(@NonNls String key, String gui_name, int def_value, int min_value, int max_value,
                   boolean gui_editable, String[] gui_options, int[] value_options)
        {
            this(GLOBAL, key, gui_name, def_value, min_value, max_value, 1, gui_editable, gui_options, value_options);
        }

        public Int(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, int def_value,
                   int min_value, int max_value,
                   boolean gui_editable, String[] gui_options, int[] value_options)
        {
            this(key_map, key, gui_name, def_value, min_value, max_value, 1, gui_editable, gui_options, value_options);
        }

        public Int(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, int def_value,
                   int min_value, int max_value)
        {
            // Editable with no options, so any integer in [min_value, max_value] is accepted.
            this(key_map, key, gui_name, def_value, min_value, max_value, true, EMPTY_OPTIONS, new int[0]);
        }

        public static Int create(@NonNls String key, String gui_name, int def_value,
                int min_value, int max_value)
        {
            Int property = new Int(GLOBAL, key, gui_name, def_value, min_value, max_value, true, EMPTY_OPTIONS,
                    new int[0]);
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        /**
         * @see #Int(String, String, int, int, int, boolean, String[], int[])
         */
        public Int(@NonNls String key, String gui_name, int def_value, int min_value, int max_value) {
            this(GLOBAL, key, gui_name, def_value, min_value, max_value, true, EMPTY_OPTIONS, new int[0]);
        }

        public Int(Map<String, AbstractProperty> key_map, @NonNls String key, String gui_name, int def_value) {
            // Uses the full int range, so only the parse itself can fail.
            this(key_map, key, gui_name, def_value, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        public static Int create(@NonNls String key, String gui_name, int def_value) {
            Int property = new Int(GLOBAL, key, gui_name, def_value, Integer.MIN_VALUE, Integer.MAX_VALUE);
            property.addStrings(CanonicalStrings.getStrings());
            return property;
        }

        /**
         * @see #Int(String, String, int, int, int)
         */
        public Int(@NonNls String key, String gui_name, int def_value) {
            this(GLOBAL, key, gui_name, def_value, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }


        /**
         * Adds decimal forms: a default of 5 adds "5".
         */
        @Override protected void addStrings(Set<String> strings) {
            super.addStrings(strings);
            strings.add(Integer.toString(def_value));
            for (int value_option : value_options)
                strings.add(Integer.toString(value_option));
        }

        public String getGuiValue(Map<String, String> properties) {
            int value = getValue(properties);
            // When editable, an exact match to an option shows that option's GUI text; otherwise
            // the plain number is shown.
            if (gui_editable) {
                for (int i = 0; i < value_options.length; i++)
                    if (value_options[i] == value)
                        return gui_options[i];
                return Integer.toString(value);
            } else {
                // pick the option nearest to the value (options are ascending)
                int index = value_options.length - 1;
                // Steps down while the value is at or below the midpoint between adjacent options;
                // a value exactly on a midpoint picks the lower option. Summing halves keeps the
                // midpoint within int range even for options near Integer.MAX_VALUE. Example:
                // options [10, 20, 50] and value 30. The midpoint of 20 and 50 is 35, and 30 ≤ 35,
                // so the index moves to 1. The midpoint of 10 and 20 is 15, and 30 > 15, so the
                // GUI option paired with 20 is shown.
                while (index > 0  && value <= value_options[index-1] / 2 + value_options[index] / 2)
                    index--;
                return gui_options[index];
            }
        }

        public void setGuiValue(Map<String, String> properties, String gui_value)
                throws ParsePropertyException
        {
            if (gui_value == null) {
                setValue(properties, def_value);
                return;
            }
            // Options are matched first, ignoring case, and the paired value is stored.
            for (int i = 0; i < gui_options.length; i++)
                if (gui_options[i].equalsIgnoreCase(gui_value)) {
                    setValue(properties, value_options[i]);
                    return;
                }
            if (!gui_editable)
                throw new ParsePropertyException(this, gui_name + " should be one of " + Arrays.asList(gui_options));
            try {
                // Integer.parseInt does not trim, so " 5" is a format error. Out-of-range,
                // non-divisible and unparsable input all lead to the same message below.
                int value = Integer.parseInt(gui_value);
                if (value >= min_value && value <= max_value && value % div_value == 0) {
                    setValue(properties, value);
                    return; // success!
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            String message = gui_name + " should be an integer value";
            // A bound equal to Integer.MIN_VALUE or Integer.MAX_VALUE is left out of the message.
            // With min 1, max 10 and divisor 2, the message reads "... should be an integer value
            // in a range [1, 10] divisible by 2".
            if (min_value != Integer.MIN_VALUE && max_value != Integer.MAX_VALUE)
                message += " in a range [" + min_value + ", " + max_value + "]";
            else if (min_value != Integer.MIN_VALUE)
                message += " no less than " + min_value;
            else if (max_value != Integer.MAX_VALUE)
                message += " no larger than " + max_value;
            if (div_value != 1)
                message += " divisible by " + div_value;
            throw new ParsePropertyException(this, message);
        }

        /**
         * Returns integer property's value from specified properties map.
         *
         * @param properties properties storage.
         * @return integer property's value from specified properties storage or
         *         default property's value if the value is missing in specified properties.
         */
        public int getValue(Map<String, String> properties) {
            String value = properties == null ? null : properties.get(key);
            if (value != null && value.length() > 0)
                try {
                    // Stored values are clamped, not rejected: with range [0, 100], "250" reads as
                    // 100 and "-3" as 0. The divisor is not checked on read. Unparsable text gives
                    // the default.
                    return Math.max(min_value, Math.min(max_value, Integer.parseInt(value)));
                } catch (NumberFormatException e) { /* do nothing */ }
            return def_value;
        }

        /**
         * Saves integer property's value into specified properties storage.
         *
         * @param properties properties storage
         * @param value             integer value to save into property storage
         */
        public void setValue(Map<String, String> properties, int value) {
            // Writes with no range or divisor check.
            if (properties != null)
                properties.put(key, Integer.toString(value));
        }

        /**
         * Returns integer <i>default</i> value of this property.
         *
         * @return integer <i>default</i> value of this property.
         */
        public int getDefValue() {
            return def_value;
        }

        /**
         * Returns integer <i>minimal</i> value of this property.
         *
         * @return integer <i>minimal</i> value of this property.
         */
        public int getMinValue() {
            return min_value;
        }

        /**
         * Returns integer <i>maximal</i> value of this property.
         *
         * @return integer <i>maximal</i> value of this property.
         */
        public int getMaxValue() {
            return max_value;
        }

        /**
         * Returns integer array of valid <i>value_options</i> of this property.
         *
         * @return integer array of valid value_options of this property.
         */
        public int[] getValueOptions() {
            // Returns a copy, so callers cannot change the options used for lookup and display.
            return value_options.clone();
        }
    }



    /**
     * The <code>AbstractProperty.Dbl</code> class defines
     * property, which stores its value in {@link java.lang.Double Double} form
     * and supports conversion to and from string GUI form using a GUI multiplier.
     *
     * <p>Values are bounded by minimal and maximal values and are rounded
     * before being saved into property storage.
     */

    public static class Dbl extends AbstractProperty {
        private static final long serialVersionUID = -2308414553168437577L;

        /** Double property default value */
        protected final double def_value;

        /** Double property minimal value */
        protected final double min_value;

        /** Double property maximal value */
        protected final double max_value;

        /** Double property gui multiplier for the value */
        protected final double gui_multiplier;


        /**
         * Creates a double property.
         *
         * @param key            unique in-property-storage <i>key</i> of this property.
         * @param gui_name          GUI name of this property.
         * @param def_value         double property default value.
         * @param min_value         double property minimal value.
         * @param max_value         double property maximal value.
         * @param gui_multiplier    factor used to multiply property's internal double value each time it is shown in GUI.
         */
        public Dbl(Map<String, AbstractProperty> key_map, String key, String gui_name, double def_value,
                   double min_value, double max_value,
                   double gui_multiplier)
        {
            // Always editable and without options, so any number in range is accepted from the
            // GUI.
            super(key_map, key, gui_name, true, EMPTY_OPTIONS);
            this.def_value = def_value;
            this.min_value = min_value;
            this.max_value = max_value;
            this.gui_multiplier = gui_multiplier;

            if (min_value > max_value)
                throw new IllegalArgumentException("Min value is larger than max value.");
            if (def_value < min_value || def_value > max_value)
                throw new IllegalArgumentException("Default value is out of bounds.");
        }

        @Override protected void addStrings(Set<String> strings) {
            super.addStrings(strings);
            strings.add(Double.toString(def_value));
        }

        public String getGuiValue(Map<String, String> properties) {
            // The GUI shows the stored value times the multiplier: with multiplier 100, a stored
            // 0.05 shows as "5.0".
            return Double.toString(getValue(properties) * gui_multiplier);
        }

        public void setGuiValue(Map<String, String> properties, String gui_value)
                throws ParsePropertyException
        {
            if (gui_value == null) {
                setValue(properties, def_value);
                return;
            }
            try {
                // Input is divided back into storage units: with multiplier 100, "5" becomes 0.05.
                // "NaN" parses but fails both bound comparisons, so it is rejected.
                double value = Double.parseDouble(gui_value) / gui_multiplier;
                // Bounds are checked on the unrounded value; setValue rounds afterwards.
                if (value >= min_value && value <= max_value) {
                    setValue(properties, value);
                    return; // success!
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            // Bounds are shown in GUI units: range [0, 1] with multiplier 100 reads "[0.0,
            // 100.0]".
            throw new ParsePropertyException(this, gui_name + " should be a number in a range [" +
                    min_value * gui_multiplier + ", " + max_value * gui_multiplier + "]");
        }

        /**
         * Returns double property's value from specified properties map.
         *
         * @param properties properties storage.
         * @return double property's value from specified properties storage or
         *         default property's value if the value is missing in specified properties.
         */
        public double getValue(Map<String, String> properties) {
            String value = properties == null ? null : properties.get(key);
            if (value != null && value.length() > 0)
                try {
                    // As for Int, stored values outside the range are clamped, and empty or
                    // unparsable text gives the default.
                    return Math.max(min_value, Math.min(max_value, Double.parseDouble(value)));
                } catch (NumberFormatException e) { /* do nothing */ }
            return def_value;
        }

        /**
         * Saves double property's value into specified properties storage.
         * Double value is rounded by {@link TosMath#round(double) TosMath.round(double)}
         * before saved into property storage.
         *
         * @param properties properties storage
         * @param value             double value to save into property storage
         */
        public void setValue(Map<String, String> properties, double value) {
            // Every write is rounded, including the default reset in setGuiValue and calls with a
            // null map.
            value = TosMath.round(value);
            if (properties != null)
                properties.put(key, Double.toString(value));
        }

        /**
         * Returns double <i>default</i> value of this property.
         *
         * @return double <i>default</i> value of this property.
         */
        public double getDefValue() {
            return def_value;
        }

        /**
         * Returns double <i>minimal</i> value of this property.
         *
         * @return double <i>minimal</i> value of this property.
         */
        public double getMinValue() {
            return min_value;
        }

        /**
         * Returns double <i>maximal</i> value of this property.
         *
         * @return double <i>maximal</i> value of this property.
         */
        public double getMaxValue() {
            return max_value;
        }

        /**
         * Returns factor used to multiply property's internal double value each time it is shown in GUI.
         *
         * @return factor used to multiply property's internal double value each time it is shown in GUI.
         */
        public double getGuiMultiplier() {
            return gui_multiplier;
        }
    }
}
