/*
 * Defines the shared shape of a margin profile, created only through a Builder that collects an
 * id, a name, a description, a clearing firm, a parameter map, overrides and association and
 * order-management flags. The profile constructor reads those builder fields into final fields. It
 * turns the parameter map into a parameters object through the builder's buildParameters, and
 * places the overrides in an IndexedSet keyed by the builder's override indexer. Subclasses supply
 * the concrete map type, the indexer, the per-override copy and getThis, so chained setters keep
 * the concrete builder type. A builder can start from defaults, from an existing profile or from
 * another builder.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.tos.enums.AssociatedWith;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A common abstract class for margin profile entities of various types.
 *
 * @param <T> margin profile parameter type
 * @param <N> margin profile override type
 */
public abstract class AbstractMarginProfile<T extends IMarginProfileParameter, N extends AbstractMarginProfileOverride> implements Serializable {
    private static final long serialVersionUID = -2952165011583441962L;

    /**
     * Default profile id that a fresh Builder holds until setProfileId is called.
     */
    public static final int ID_UNDEFINED = 0;

    public static final int ID_NGOMS = -7;

    protected final int profileId;
    protected final String name;
    protected final String description;
    protected final ClearingFirm clearingFirm;
    protected final AbstractMarginProfileParameters<T> parameters;
    protected final IndexedSet<String, N> overrides;
    protected final AssociatedWith associatedWith;
    protected final OrderManagementSystem oms;
    protected final boolean isLocal;
    protected final boolean isExternal;

    /**
     * The builder must already hold its final state: buildParameters is invoked here, once, and
     * the overrides are rebuilt with the indexer the builder returns.
     */
    protected AbstractMarginProfile(Builder<T, N, ?> builder) {
        this.profileId = builder.profileId;
        this.name = builder.name;
        this.description = builder.description;
        this.clearingFirm = builder.clearingFirm;
        this.parameters = builder.buildParameters();
        this.overrides = new IndexedSet<>(builder.getOverrideIndexer(), builder.overrides);
        this.isLocal = builder.isLocal;
        this.isExternal = builder.isExternal;
        this.associatedWith = builder.associatedWith;
        this.oms = builder.oms;
    }


    public int getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public abstract String getForexMrpProfileId();
    public abstract MarginProfileType getType();
    public abstract AbstractMarginProfile<T, N> getEmptyProfile();

    /**
     * Returns an unmodifiable collection
     */
    public Collection<N> getOverrides() {
        // Callers get a read-only view, so adding or removing through it throws
        // UnsupportedOperationException; overrides can only be changed through a Builder.
        return Collections.unmodifiableCollection(overrides);
    }

    public boolean isNullOverrides() {
        return overrides == null;
    }

    /**
     * Return parameters.
     */
    @Deprecated
    public Map<T, Double> getParameters() {
        // Flattens each MPPValues to its double through getValue into a new map whose type the
        // subclass chooses, so edits to the result do not touch this profile.
        final Map<T, Double> result = createEmptyParametersMap();
        for (Map.Entry<T, MPPValues> e : parameters.getValues().entrySet())
            result.put(e.getKey(), e.getValue().getValue());
        return result;
    }
    protected abstract Map<T, Double> createEmptyParametersMap();

    public AbstractMarginProfileParameters<T> getMarginParameters() {
        return parameters;
    }

    public double getParameterValue(T parameter) {
        return parameters.getValue(parameter);
    }

    public boolean isForexProfile() {
        // A profile counts as forex exactly when the subclass reports a non-null forex profile id.
        return getForexMrpProfileId() != null;
    }

    public abstract boolean isDefaultForexProfile();
    public abstract boolean isEmpty();

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public AssociatedWith getAssociatedWith() {
        return associatedWith;
    }

    public OrderManagementSystem getOms() {
        return oms;
    }

    public abstract String getSecuritiesAccountNumber();

    /**
     * Hook with an empty default; subclasses may override it to refresh their state.
     */
    public void forceProfileRefresh() {
        // do nothing
    }


    /**
     * M is the concrete builder type, returned by every setter through getThis so that calls chain
     * without casts.
     */
    public static abstract class Builder<T extends IMarginProfileParameter, N extends AbstractMarginProfileOverride, M extends Builder> {
        protected int profileId;
        protected String name;
        protected String description;
        protected ClearingFirm clearingFirm;
        protected Map<T, MPPValues> parameters;
        protected IndexedSet<String, N> overrides;
        protected AssociatedWith associatedWith;
        protected OrderManagementSystem oms;
        protected boolean isLocal;
        protected boolean isExternal;


        /**
         * createEmptyParametersMap and getOverrideIndexer are abstract and run here, before any
         * subclass field initializer, so subclass implementations must not read subclass builder
         * fields.
         */
        protected Builder() {
            this.profileId = ID_UNDEFINED;
            this.name = "";
            this.description = "";
            this.clearingFirm = ClearingFirm.PENSON;
            this.parameters = createEmptyParametersMap();
            this.overrides = new IndexedSet<>(getOverrideIndexer());
            this.isLocal = false;
            this.isExternal = false;
            this.associatedWith = AssociatedWith.NONE;
            this.oms = OrderManagementSystem.TOS;
        }

        /**
         * Parameters go into a fresh map through putAll and each override is copied through
         * createNewOverride, so later builder edits do not change the source profile's map or
         * override set.
         */
        protected Builder(AbstractMarginProfile<T, N> anotherProfile) {
            this.profileId = anotherProfile.profileId;
            this.name = anotherProfile.name;
            this.description = anotherProfile.description;
            this.clearingFirm = anotherProfile.clearingFirm;
            this.parameters = createEmptyParametersMap();
            this.parameters.putAll(anotherProfile.parameters.getValues());
            this.overrides = new IndexedSet<>(getOverrideIndexer());
            this.isLocal = anotherProfile.isLocal;
            this.isExternal = anotherProfile.isExternal;
            this.associatedWith = anotherProfile.associatedWith;
            this.oms = anotherProfile.oms;
            for (N o : anotherProfile.overrides)
                this.overrides.add(createNewOverride(o));
        }

        /**
         * Follows the same copy rules as the profile-based constructor, but reads the other
         * builder's raw parameter map and override set.
         */
        protected Builder(AbstractMarginProfile.Builder<T, N, M> anotherBuilder) {
            this.profileId = anotherBuilder.profileId;
            this.name = anotherBuilder.name;
            this.description = anotherBuilder.description;
            this.clearingFirm = anotherBuilder.clearingFirm;
            this.parameters = createEmptyParametersMap();
            this.parameters.putAll(anotherBuilder.parameters);
            this.overrides = new IndexedSet<>(getOverrideIndexer());
            this.isLocal = anotherBuilder.isLocal;
            this.isExternal = anotherBuilder.isExternal;
            this.associatedWith = anotherBuilder.associatedWith;
            this.oms = anotherBuilder.oms;
            for (N o : anotherBuilder.overrides)
                this.overrides.add(createNewOverride(o));
        }


        public abstract AbstractMarginProfileParameters<T> buildParameters();
        protected abstract Map<T, MPPValues> createEmptyParametersMap();
        protected abstract Indexer<String, N> getOverrideIndexer();
        protected abstract N createNewOverride(N override);
        protected abstract M getThis();


        public M setProfileId(int profileId) {
            this.profileId = profileId;
            return getThis();
        }

        public M setName(String name) {
            this.name = name;
            return getThis();
        }

        public M setDescription(String description) {
            this.description = description;
            return getThis();
        }

        public ClearingFirm getClearingFirm() {
            return clearingFirm;
        }

        public M setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return getThis();
        }

        /**
         * Empties the override set; setOverrides uses this to replace the whole set.
         */
        public M removeOverrides() {
            overrides.clear();
            return getThis();
        }

        public M removeOverride(final N override) {
            this.overrides.remove(override);
            return getThis();
        }

        public M putOverride(final N override) {
            this.overrides.add(override);
            return getThis();
        }

        public M putOverrides(Collection<N> overrides) {
            this.overrides.addAll(overrides);
            return getThis();
        }

        /**
         * Replaces all overrides: the set is cleared first, then the given collection is added.
         */
        public M setOverrides(Collection<N> overrides) {
            removeOverrides();
            putOverrides(overrides);
            return getThis();
        }

        public M putParameterValue(T parameter, double value) {
            // A plain double is stored as a string-backed value, for example 0.25 becomes
            // StringMPPValue("0.25").
            this.parameters.put(parameter, new StringMPPValue(Double.toString(value)));
            return getThis();
        }

        public M putParameterValue(T parameter, MPPValues value) {
            this.parameters.put(parameter, value);
            return getThis();
        }

        public M putMarginProfileParameters(AbstractMarginProfileParameters<T> parameters) {
            // Merges into the current map; keys already present are overwritten by the incoming
            // values, and other keys are kept.
            this.parameters.putAll(parameters.getValues());
            return getThis();
        }

        public M putMarginProfileParameters(Map<T, MPPValues> parameters) {
            this.parameters.putAll(parameters);
            return getThis();
        }

        @Deprecated
        public M putParameters(Map<T, Double> parameters) {
            // Sends each entry through the double overload, so every value is stored as a string;
            // a null Double value makes doubleValue throw NullPointerException.
            for (Map.Entry<T, Double> e : parameters.entrySet())
                putParameterValue(e.getKey(), e.getValue().doubleValue());
            return getThis();
        }

        public M removeParameter(T parameter) {
            this.parameters.remove(parameter);
            return getThis();
        }

        /**
         * Removes each listed parameter one at a time; parameters that are absent are skipped
         * silently.
         */
        public M removeMarginProfileParameters(Collection<T> parameters) {
            for (T parameter : parameters) {
                removeParameter(parameter);
            }
            return getThis();
        }

        public M removeParameters() {
            this.parameters.clear();
            return getThis();
        }

        public M setLocal(boolean isLocal) {
            this.isLocal = isLocal;
            return getThis();
        }

        /**
         * Also resets the order-management system: true selects NGOMS and false selects TOS, which
         * overwrites any earlier setOms call, so call setOms afterwards to keep a different value.
         */
        public M setExternal(boolean isExternal) {
            this.isExternal = isExternal;
            this.oms = isExternal ? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS;
            return getThis();
        }

        public M setAssociatedWith(AssociatedWith associatedWith) {
            this.associatedWith = associatedWith;
            return getThis();
        }

        /**
         * Sets only the order-management system; isExternal keeps its current value.
         */
        public M setOms(OrderManagementSystem oms) {
            this.oms = oms;
            return getThis();
        }


    }

}
