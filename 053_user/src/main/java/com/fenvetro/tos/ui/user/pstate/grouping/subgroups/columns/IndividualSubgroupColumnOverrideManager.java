/*
 * Keeps per-subgroup column overrides for individual subgroups, in two in-memory caches split by
 * whether an acceptor is custom. Each cache maps a subgroup key to acceptor names to encoded
 * columns. The constructor binds the manager to its context so that lookup(cd) finds it. Each edit
 * first changes the cache that matches the acceptor, then re-encodes the affected subgroups into
 * the context's subgroup properties. When the groups central signals a change, both caches are
 * rebuilt from those properties. The caches are also saved to and restored from preference nodes
 * through SubgroupsColumnsEncoder.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.PositionsSubgroupProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsCentralListener;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IndividualSubgroupColumnOverrideManager
    implements Configurable, SubgroupColumnOverrideManager
{
    // Context key allowing to link context with the manager
    public static final PropertyKey<IndividualSubgroupColumnOverrideManager> KEY =
        new PropertyKey<>(IndividualSubgroupColumnOverrideManager.class);

    // Saved values
    private static final Node<SubgroupsKeysToColumnsMap> SYSTEM_OVERRIDES = Node.withCodecs(
        "SYSTEM_OVERRIDES",
        new SubgroupsKeysToColumnsMap(),
        m -> SubgroupsColumnsEncoder.encode(SubgroupsColumnsEncoder.convertFromKeysToColumnsMap(m)),
        s -> SubgroupsColumnsEncoder.convertToKeysToColumnsMap(SubgroupsColumnsEncoder.decode(s)));

    /**
     * Each node encodes a map by flattening it with convertFromKeysToColumnsMap and then encoding
     * it. Decoding runs the same steps in reverse. A new empty map is passed as each node's second
     * argument.
     */
    private static final Node<SubgroupsKeysToColumnsMap> CUSTOM_OVERRIDES = Node.withCodecs(
        "CUSTOM_OVERRIDES",
        new SubgroupsKeysToColumnsMap(),
        m -> SubgroupsColumnsEncoder.encode(SubgroupsColumnsEncoder.convertFromKeysToColumnsMap(m)),
        s -> SubgroupsColumnsEncoder.convertToKeysToColumnsMap(SubgroupsColumnsEncoder.decode(s)));

    // Cache of overrides frequently used
    private final SubgroupsKeysToColumnsMap systemOverrides = new SubgroupsKeysToColumnsMap();
    /**
     * The getters and AcceptorType hand these caches out by reference, so acceptors read the same
     * instances that the edit methods change. They are always cleared and refilled in place, never
     * replaced, which keeps those references valid.
     */
    private final SubgroupsKeysToColumnsMap customOverrides = new SubgroupsKeysToColumnsMap();
    private final ContextDescriptor cd;

    /**
     * Acceptors treat a null result here as meaning no override.
     */
    public static IndividualSubgroupColumnOverrideManager lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * Creates manager to save per subgroup column configurations
     * Binds created manager with given context
     */
    public IndividualSubgroupColumnOverrideManager(ContextDescriptor cd) {
        this.cd = cd;
        // After these two calls, lookup(cd) returns this instance. Both the acceptors and the
        // central listener rely on that binding.
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    public SubgroupsKeysToColumnsMap getSystemOverrides() {
        return systemOverrides;
    }

    public SubgroupsKeysToColumnsMap getCustomOverrides() {
        return customOverrides;
    }

    /*
    Resets caches of overrides from the subgroup properties stored in the context.
     */
    public void subgroupsColumnsConfigurationChanged() {
        // Only the key set of this map is used. The values for each property are read again below
        // through PositionsSubgroupProperties.get.
        Map<PositionsSubgroupKey, Map<String, String>> propertiesMap = PositionsSubgroupProperties.KEY.getAll(cd);
        for (AcceptorType type : AcceptorType.values()) {
            AbstractProperty.Str subgroupProperty = type.getSubgroupProperty();
            SubgroupsKeysToColumnsMap map = type.getSubgroupsToColumnsMap(this);

            // The new contents are built in full before the cache is cleared, and the cache
            // instance itself is kept, so references held elsewhere stay valid.
            SubgroupsKeysToColumnsMap value = extractColumnsFromProperties(subgroupProperty, propertiesMap);
            map.clear();
            map.putAll(value);
        }
    }

    private SubgroupsKeysToColumnsMap extractColumnsFromProperties(
        AbstractProperty.Str property,
        Map<PositionsSubgroupKey, Map<String, String>> propertiesMap)
    {
        SubgroupsKeysToColumnsMap result = new SubgroupsKeysToColumnsMap();
        for (PositionsSubgroupKey subgroupKey : propertiesMap.keySet()) {
            String encodedColumns = PositionsSubgroupProperties.get(cd, subgroupKey, property);
            // A subgroup whose property value decodes to null is left out, so it has no entry in
            // that type's cache.
            AcceptorsNamesToColumnsMap map = SubgroupsColumnsEncoder.decodeColumnsForSubgroup(encodedColumns);
            if (map != null) {
                result.put(subgroupKey, map);
            }
        }
        return result;
    }

    

    /**
     * Registers columns override for given subgroup and acceptor - values will be taken from override
     * instead of standard columns.
     *
     * Saved configurations of given subgroup will be overridden.
     */
    @Override
    public void overrideAcceptorForSubgroup(PositionsSubgroup subgroup, PositionAcceptor acceptor, String columns) {
        PositionsSubgroupKey key = new PositionsSubgroupKey(subgroup);
        // The acceptor's isCustom flag picks both the cache and the property, so the cache entry
        // and the stored property always belong to the same type.
        AcceptorType type = AcceptorType.get(acceptor);
        SubgroupsKeysToColumnsMap columnsMap = type.getSubgroupsToColumnsMap(this);

        columnsMap.putColumns(key, acceptor, columns);
        
        // The whole set of overrides for this subgroup, covering every acceptor of this type, is
        // re-encoded and written back. Only this subgroup's property changes.
        storeSubgroupAcceptors(key, columnsMap, type.getSubgroupProperty());
    }
    
    /**
     * Removes columns override for given subgroup and acceptor.
     *
     * Saved configurations of given acceptor - subgroup combination will be removed.
     */
    @Override
    public void removeAcceptorOverride(PositionsSubgroup subgroup, PositionAcceptor acceptor) {
        PositionsSubgroupKey key = new PositionsSubgroupKey(subgroup);
        AcceptorType type = AcceptorType.get(acceptor);

        SubgroupsKeysToColumnsMap columnsMap = type.getSubgroupsToColumnsMap(this);
        columnsMap.removeColumns(key, acceptor);
        
        // After the removal, the subgroup's property is rewritten from what remains of its entry,
        // so other acceptors keep their overrides.
        storeSubgroupAcceptors(key, columnsMap, type.getSubgroupProperty());
    }
    
    @Override
    public void removeAllOverridesForAllSubgroups(Collection<PositionsSubgroup> subgroups) {
        // For each type, every given subgroup is cleared first, and all of them are then written
        // in one batch. That makes one addAll call per type rather than one call per subgroup.
        for (AcceptorType type : AcceptorType.values()) {
            SubgroupsKeysToColumnsMap columnsMap = type.getSubgroupsToColumnsMap(this);
            Set<PositionsSubgroupKey> keys = new HashSet<>();
            for (PositionsSubgroup subgroup : subgroups) {
                PositionsSubgroupKey key = new PositionsSubgroupKey(subgroup);
                columnsMap.removeAllOverridesOfSubgroup(key);
                keys.add(key);
            }
            storeAllSubgroupAcceptors(keys, columnsMap, type.getSubgroupProperty());

        }
    }

    
    @Override
    public void shareConfigurationOverAccounts(PositionAcceptor acceptor) {
        AcceptorType type = AcceptorType.get(acceptor);
        SubgroupsKeysToColumnsMap columnsMap = type.getSubgroupsToColumnsMap(this);
        // The acceptor's columns are removed from every subgroup in its type's cache. The returned
        // keys are the subgroups that changed, and only those are rewritten.
        Set<PositionsSubgroupKey> dirty = columnsMap.removeAcceptorColumnsFromAllSubgroups(acceptor);
        storeAllSubgroupAcceptors(dirty, columnsMap, type.getSubgroupProperty());
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // This refills only the caches from preferences. The context's subgroup properties are
        // left untouched.
        loadPropMap(systemOverrides, node.get(SYSTEM_OVERRIDES));
        loadPropMap(customOverrides, node.get(CUSTOM_OVERRIDES));
    }

    /**
     * The cache is cleared and refilled rather than reassigned, because it is a final field shared
     * by reference.
     */
    private static void loadPropMap(SubgroupsKeysToColumnsMap propMap, SubgroupsKeysToColumnsMap loaded) {
        propMap.clear();
        propMap.putAll(loaded);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The live cache instances are passed to the nodes, which encode them with the codecs
        // declared above.
        node.put(SYSTEM_OVERRIDES, systemOverrides);
        node.put(CUSTOM_OVERRIDES, customOverrides);
    }

    private void storeSubgroupAcceptors(
        PositionsSubgroupKey key,
        SubgroupsKeysToColumnsMap overridesMap,
        AbstractProperty.Str property)
    {
        String sb = encodeOverridesForSubgroup(overridesMap, key);
        PositionsSubgroupProperties.set(cd, key, property, sb);
    }

    private void storeAllSubgroupAcceptors(
        Set<PositionsSubgroupKey> dirtySubgroups,
        SubgroupsKeysToColumnsMap overridesMap,
        AbstractProperty.Str property)
    {
        // Each dirty subgroup gets its own map holding only this type's property value. All the
        // maps are passed to the context together.
        Map<PositionsSubgroupKey, Map<String, String>> allChanges = new HashMap<>();

        for (PositionsSubgroupKey subgroupKey : dirtySubgroups) {
            Map<String, String> changes = new HashMap<>();
            // The encoded string comes from the cache as it is now, so a subgroup that was cleared
            // is written with its empty entry encoded.
            property.setValue(changes, encodeOverridesForSubgroup(overridesMap, subgroupKey));
            allChanges.put(subgroupKey, changes);
        }

        PositionsSubgroupProperties.KEY.addAll(cd, allChanges);
    }

    private static String encodeOverridesForSubgroup(SubgroupsKeysToColumnsMap overridesMap, PositionsSubgroupKey key) {
        AcceptorsNamesToColumnsMap columnsForSubgroup = overridesMap.getColumnsForSubgroup(key);
        return SubgroupsColumnsEncoder.encodeColumnsForSubgroup(columnsForSubgroup);
    }

    /**
     * Links an acceptor's isCustom flag to both the cache it uses and the subgroup property it is
     * stored under.
     */
    private enum AcceptorType {
        SYSTEM {
            @Override
            public AbstractProperty.Str getSubgroupProperty() {
                return PositionsSubgroupProperty.SYSTEM_POSITION_GROUPS;
            }

            @Override
            public SubgroupsKeysToColumnsMap getSubgroupsToColumnsMap(IndividualSubgroupColumnOverrideManager m) {
                return m.systemOverrides;
            }
        },
        CUSTOM {
            @Override
            public AbstractProperty.Str getSubgroupProperty() {
                return PositionsSubgroupProperty.CUSTOM_POSITION_GROUPS;
            }

            @Override
            public SubgroupsKeysToColumnsMap getSubgroupsToColumnsMap(IndividualSubgroupColumnOverrideManager m) {
                return m.customOverrides;
            }
        };

        public abstract AbstractProperty.Str getSubgroupProperty();

        public abstract SubgroupsKeysToColumnsMap getSubgroupsToColumnsMap(IndividualSubgroupColumnOverrideManager m);

        public static AcceptorType get(PositionAcceptor acceptor) {
            // For example, an acceptor whose isCustom() is true maps to CUSTOM, which selects
            // customOverrides and CUSTOM_POSITION_GROUPS.
            return acceptor.isCustom() ? CUSTOM : SYSTEM;
        }
    }

    public static PositionsGroupsCentralListener createPositionsGroupsCentralListener(ContextDescriptor cd) {
        // The manager is looked up on each notification, not when the listener is created, so it
        // must already be bound to cd when the listener fires.
        return () -> lookup(cd).subgroupsColumnsConfigurationChanged();
    }
}
