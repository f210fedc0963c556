package com.fenvetro.rbm;

import com.fenvetro.instruments.InstrumentIdentifiers;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Aggregates RBM parameters.
 * <p>
 * Does not contain symbols - only underlyings.
 * <p>
 * Example:
 * <pre>
 *   +------------------+    +------------------+
 *   | group name       |    | underlying class |
 *   +------------------+    +------------------+
 *   | RBMGroup         |    | Underlying       |
 *   |   name           |    |   classes        |
 *   |   prices         |    +------------------+
 *   +------------------+
 *                           +------------------+
 *                           |underlying minimum|
 *                           +------------------+
 * </pre>
 */
public class RBMParameters implements Serializable {
    private static final long serialVersionUID = -4935992217665384289L;

    /**
     * Returned for any underlying without an entry in underlying_minimum.
     */
    public static final double DEFAULT_MINIMUM = 37.5;
    /**
     * Used whenever name_group has no group named RBMGroup.DEFAULT_RBM_GROUP_NAME. It has ten
     * scenarios of ±3% to ±15% in steps of 3, and offset 0.95.
     */
    public static final RBMGroup DEFAULT_GROUP = new RBMGroup(RBMGroup.DEFAULT_RBM_GROUP_NAME, 0.95, -0.15, -0.12, -0.09, -0.06, -0.03,  0.03, 0.06, 0.09, 0.12, 0.15);

    /**
     * Set when the object is constructed, not when the data was read.
     */
    private long timestamp = System.currentTimeMillis();
    private final HashMap<String, RBMGroup> name_group;
    private final HashMap<String, String> underlying_class;
    private final HashMap<String, RBMGroup> class_group;
    private final HashMap<String, Double> underlying_minimum;
    private final Set<String> ignore_imports;
    private final HashMap<String, String> underlyingToCusip = new HashMap<>();
    private final Map<String, InstrumentIdentifiers> underlyingToIdentifiers;

    public RBMParameters(Map<String, RBMGroup> name_group,
                         Map<String, String> underlying_class,
                         Map<String, RBMGroup> class_group,
                         Map<String, Double> underlying_minimum)
    {
        // Uses an empty ignore set and no instrument identifiers.
        this(name_group, underlying_class, class_group, underlying_minimum, Collections.emptySet(), Collections.emptyMap());
    }

    public RBMParameters(Map<String, RBMGroup> name_group,
        Map<String, String> underlying_class,
        Map<String, RBMGroup> class_group,
        Map<String, Double> underlying_minimum,
        Set<String> ignore_imports)
    {
        this(name_group, underlying_class, class_group, underlying_minimum, ignore_imports, Collections.emptyMap());
    }

    public RBMParameters(Map<String, RBMGroup> name_group, Map<String, String> underlying_class,
        Map<String, RBMGroup> class_group, Map<String, Double> underlying_minimum, Set<String> ignore_imports,
        Map<String, InstrumentIdentifiers> underlyingToIdentifiers)
    {
        // make defensive copy, because we give access to the internal collections
        this.name_group = new HashMap<>(name_group);
        // The maps are copied, but the RBMGroup values are shared. That is harmless because
        // RBMGroup is immutable.
        this.underlying_class = new HashMap<>(underlying_class);
        this.class_group = new HashMap<>(class_group);
        this.underlying_minimum = new HashMap<>(underlying_minimum);
        this.ignore_imports = new HashSet<>(ignore_imports);
        this.underlyingToIdentifiers = new HashMap<>(underlyingToIdentifiers);
    }

    /**
     * Gets raw map that contains class to RBM group mapping info
     *
     * @return raw map that contains class to RBM group mapping data
     */
    public Map<String, RBMGroup> getClassToGroupMap() {
        // give access to the internal collections only as read-only references
        return Collections.unmodifiableMap(this.class_group);
    }

    public Set<String> getIgnoreImports() {
        // give access to the internal collections only as read-only references
        return Collections.unmodifiableSet(this.ignore_imports);
    }

    public Map<String, Double> getUnderlyingToMinimumMap() {
        // give access to the internal collections only as read-only references
        return Collections.unmodifiableMap(this.underlying_minimum);
    }

    public Map<String, String> getUnderlyingToClassMap() {
        // give access to the internal collections only as read-only references
        return Collections.unmodifiableMap(this.underlying_class);
    }

    /**
     * Gets raw map that contains group name to RBM group mapping info
     *
     * @return raw map that contains group name to RBM group mapping data
     */
    public Map<String, RBMGroup> getNameToGroupMap() {
        // give access to the internal collections only as read-only references
        return Collections.unmodifiableMap(this.name_group);
    }

    /**
     * Gets default rbm minimum
     * @return default rbm minimum
     */
    public double getDefaultMinimum() {
        return DEFAULT_MINIMUM;
    }

    /**
     * Gets default rbm scenario group.
     * @return default rbm scenario group or DEFAULT_GROUP if default rbm scenario group hasn't been set.
     */
    public RBMGroup getDefaultGroup() {
        // A default group given in the data takes precedence over DEFAULT_GROUP.
        RBMGroup def_group = this.name_group.get(RBMGroup.DEFAULT_RBM_GROUP_NAME);
        return def_group == null ? DEFAULT_GROUP : def_group;
    }

    /**
     * Gets underlying class.
     * @param underlying underlying symbol which id class name we need to get
     * @return underlying class. It can belong to group or not.
     *         If underlying is invalid (null) or
     *            it doesn't belong to any of existing classes then
     *            we return underlying symbol as class name.
     */
    public String getClassForUnderlying(String underlying) {
        // An underlying with no class mapping acts as its own class. class_group is then searched
        // under the underlying symbol itself.
        String c = this.underlying_class.get(underlying);
        return c == null ? underlying : c;
    }

    /**
     * Gets rbm scenario group for underlying.
     *
     * @param underlying underlying symbol which rbm scenario group we need to get
     * @return rbm scenario group for underlying.
     *         If underlying is invalid or hasn't been set then we return default group.
     */
    public RBMGroup getGroupForUnderlying(String underlying) {
        // Two lookups: underlying to class, then class to group. If either lookup misses, the
        // result is the default group, never null.
        RBMGroup g = this.class_group.get(getClassForUnderlying(underlying));
        return g == null ? getDefaultGroup() : g;
    }

    /**
     * Gets rbm minimum for underlying
     * @param underlying underlying for which rbm minimum should be obtained
     * @return rbm minimum for underlying, or default minimum if there is no minimum for the underlying.
     */
    public double getMinimumForUnderlying(String underlying) {
        Double minimum = this.underlying_minimum.get(underlying);
        return minimum == null ? DEFAULT_MINIMUM : minimum;
    }

    /**
     * Checks if imports are ignored for underlying
     * @param underlying underlying to check
     * @return if underlying is in the ignored imports set
     */
    public boolean getIgnoreImports(String underlying) {
        return this.ignore_imports.contains(underlying);
    }
    
    /**
     * Returns instruments identifiers associated with given symbol. Or null if given symbol is unknown.
     */
    public InstrumentIdentifiers getIdentifiersForUnderlying(String symbol) {
        // Returns null for an unknown symbol.
        return underlyingToIdentifiers.get(symbol);
    }

    /**
     * Gets time (timestamp) of this parameters creation.
     * @return time of this parameters creation, raw millis.
     */
    public long getRawTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the short string representation of the object.
     * @return String - the short string representation of the object.
     */
    @Override
    public String toString() {
        // Gives sizes only; toDetailedString prints the full contents.
        return "RBMParameters (group count: " + this.name_group.size() +
               ", underlying class count: " + this.underlying_class.size() +
               ", used group count: " + this.class_group.size() +
               ", underlying minimum count: " + this.underlying_minimum.size() + ")";
    }

    /**
     * Prints every map in full, so the output grows with the number of underlyings.
     */
    public String toDetailedString() {
        return "RBMParameters (group: " + this.name_group +
                ", underlying class: " + this.underlying_class +
                ", used group: " + this.class_group +
                ", underlying minimum: " + this.underlying_minimum +
                ", ignore_imports: {" + String.join(", ", this.ignore_imports) + "})";
    }
}
