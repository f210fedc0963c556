/*
 * Keeps two in-memory maps of column overrides, keyed by subgroup name and then by acceptor name,
 * for composite subgroups. One map holds acceptors whose isCustom() is true and the other holds
 * all remaining acceptors, and each map is mirrored into its own string user property. The
 * constructor registers the instance under KEY in the context and listens to UserProperties, so
 * each firing of that key decodes both properties back into the maps. Override edits change a map
 * and then re-encode it into its property. Rename and removal instead edit the encoded strings
 * directly, and a reset nulls both properties. loadConfiguration and storeConfiguration separately
 * copy the maps to and from Preferences nodes.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;

import java.util.Collection;

/**
 * Component that stores information about columns configuration on particular accounts of composite subgroups:
 * {@link SubgroupsNamesToColumnsMap}
 */
public class MergedAlikeColumnOverrideManager implements PropertyListener, Configurable, SubgroupColumnOverrideManager {

    /**
     * Context key under which the constructor stores this instance and through which lookup finds
     * it again.
     */
    public static final PropertyKey<MergedAlikeColumnOverrideManager> KEY =
        new PropertyKey<>(MergedAlikeColumnOverrideManager.class);

    /**
     * Preferences node for the system map; it uses the same string codec as the user properties,
     * so both stores share one format.
     */
    private static final Node<SubgroupsNamesToColumnsMap> SYSTEM_OVERRIDES =
        Node.withCodecs("SYSTEM_OVERRIDES", SubgroupsColumnsEncoder::encode, SubgroupsColumnsEncoder::decode);

    private static final Node<SubgroupsNamesToColumnsMap> CUSTOM_OVERRIDES =
        Node.withCodecs("CUSTOM_OVERRIDES", SubgroupsColumnsEncoder::encode, SubgroupsColumnsEncoder::decode);

    /**
     * Convenience method to look up the override manager in the given context.
     */
    public static MergedAlikeColumnOverrideManager lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    private final ContextDescriptor cd;

    /**
     * Only the contents of these maps are replaced, never the objects. The getters hand out these
     * same instances, so changes made through them reach a user property only when a later call
     * re-encodes that map.
     */
    private final SubgroupsNamesToColumnsMap systemOverrides = new SubgroupsNamesToColumnsMap();
    private final SubgroupsNamesToColumnsMap customOverrides = new SubgroupsNamesToColumnsMap();

    public MergedAlikeColumnOverrideManager(ContextDescriptor cd) {
        // cd is assigned before the listener is added, because a fired listener reaches
        // subgroupsColumnsConfigurationChanged, which reads the user properties through cd.
        this.cd = cd;
        cd.bind(KEY);
        cd.addAndFireListener(UserProperties.KEY, this);
        KEY.setValue(cd, this);
    }

    public SubgroupsNamesToColumnsMap getSystemOverrides() {
        return systemOverrides;
    }

    public SubgroupsNamesToColumnsMap getCustomOverrides() {
        return customOverrides;
    }

    /**
     * Called every time a column override configuration changed to update stored overrides.
     */
    public void subgroupsColumnsConfigurationChanged() {
        // Both kinds are reloaded on every call. decode returns an empty map for a null, empty or
        // malformed property, so an unset property leaves the matching map empty.
        for (AcceptorType type : AcceptorType.values()) {
            AbstractProperty.Str userProperty = type.getUserProperty();
            SubgroupsNamesToColumnsMap map = type.getSubgroupsToColumnsMap(this);
            SubgroupsNamesToColumnsMap value = extractColumnsFromUserProperty(userProperty);
            // clear and putAll refill the existing object, so references obtained from the getters
            // see the reloaded entries.
            map.clear();
            map.putAll(value);
        }
    }

    private SubgroupsNamesToColumnsMap extractColumnsFromUserProperty(AbstractProperty.Str userProperty) {
        String encodedOverrides = UserProperties.get(cd, userProperty);
        return SubgroupsColumnsEncoder.decode(encodedOverrides);
    }

    /**
     * Adds a new acceptor override for a particular subgroup.
     */
    public void overrideAcceptorForSubgroup(PositionsSubgroup subgroup, PositionAcceptor acceptor, String columns) {
        // The acceptor picks the map: isCustom() true selects the custom map and property,
        // otherwise the system ones. Only that one property is rewritten.
        AcceptorType type = AcceptorType.get(acceptor);
        SubgroupsNamesToColumnsMap overridesMap = type.getSubgroupsToColumnsMap(this);
        overridesMap.putColumns(subgroup.getName(), acceptor, columns);
        // The whole map is re-encoded and replaces the property value; it is not merged with the
        // stored text.
        storeSubgroupAcceptors(overridesMap, type.getUserProperty());
    }

    /**
     * Removes acceptor override for a particular subgroup.
     */
    public void removeAcceptorOverride(PositionsSubgroup subgroup, PositionAcceptor acceptor) {
        AcceptorType type = AcceptorType.get(acceptor);
        SubgroupsNamesToColumnsMap overridesMap = type.getSubgroupsToColumnsMap(this);
        overridesMap.removeColumns(subgroup.getName(), acceptor);
        storeSubgroupAcceptors(overridesMap, type.getUserProperty());
    }

    /**
     * Removes all overrides of passed subgroups and all their accounts (acceptors).
     */
    public void removeAllOverridesForAllSubgroups(Collection<PositionsSubgroup> subgroups) {
        // Every subgroup is removed from one map before that map is stored, so each property is
        // written once per kind, even when nothing was removed.
        for (AcceptorType type : AcceptorType.values()) {
            SubgroupsNamesToColumnsMap overridesMap = type.getSubgroupsToColumnsMap(this);
            for (PositionsSubgroup subgroup : subgroups) {
                overridesMap.removeAllOverridesOfSubgroup(subgroup.getName());
            }
            storeSubgroupAcceptors(overridesMap, type.getUserProperty());
        }
    }

    /**
     * Share passed acceptor's configurations over other accounts:
     * remove all its configurations on particular accounts.
     */
    public void shareConfigurationOverAccounts(PositionAcceptor acceptor) {
        AcceptorType type = AcceptorType.get(acceptor);
        SubgroupsNamesToColumnsMap overridesMap = type.getSubgroupsToColumnsMap(this);
        // Drops this acceptor's columns under every subgroup of its kind, leaving other acceptors'
        // entries in place.
        overridesMap.removeAcceptorColumnsFromAllSubgroups(acceptor);
        storeSubgroupAcceptors(overridesMap, type.getUserProperty());
    }

    /**
     * Should be called when subgroup was renamed to reflect such change
     * in overrides.
     */
    public void onSubgroupRenamed(String currentName, String newName) {
        // Works on the stored strings rather than on the maps, so the maps change only when the
        // property change is later reloaded.
        for (AcceptorType type : AcceptorType.values()) {
            AbstractProperty.Str userProperty = type.getUserProperty();
            String encodedColumns = UserProperties.get(cd, userProperty);
            String updatedColumns = SubgroupsColumnsEncoder.onSubgroupRenamed(encodedColumns, currentName, newName);
            // The null check prevents equals on a missing value and leaves an unset property
            // unset. Identical text after the rename means no write happens.
            if (encodedColumns != null && !encodedColumns.equals(updatedColumns)) {
                UserProperties.set(cd, userProperty, updatedColumns);
            }
        }
    }

    /**
     * Should be called when subgroup was deleted to get rid of subgroup
     * configurations on accounts.
     */
    public void onSubgroupRemoved(String name) {
        for (AcceptorType type : AcceptorType.values()) {
            AbstractProperty.Str userProperty = type.getUserProperty();
            String encodedColumns = UserProperties.get(cd, userProperty);
            // A name not present in the text comes back unchanged, so the equality check below
            // skips the write.
            String updatedColumns = SubgroupsColumnsEncoder.onSubgroupRemoved(encodedColumns, name);
            if (encodedColumns != null && !encodedColumns.equals(updatedColumns)) {
                UserProperties.set(cd, userProperty, updatedColumns);
            }
        }
    }

    /**
     * Should invoke when columns configuration of pstate resets
     */
    public void onColumnsReset() {
        for (AcceptorType type : AcceptorType.values()) {
            // Setting null clears the stored text; decode turns null into an empty map when it is
            // read back.
            UserProperties.set(cd, type.getUserProperty(), null);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The key is compared by identity, so only the UserProperties key triggers a reload.
        if (key == UserProperties.KEY) {
            subgroupsColumnsConfigurationChanged();
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        SubgroupsNamesToColumnsMap systemProp = node.get(SYSTEM_OVERRIDES);
        // A missing node value keeps the current map as it is, instead of emptying it.
        if (systemProp != null) {
            systemOverrides.clear();
            systemOverrides.putAll(systemProp);
        }

        SubgroupsNamesToColumnsMap customProp = node.get(CUSTOM_OVERRIDES);
        if (customProp != null) {
            customOverrides.clear();
            customOverrides.putAll(customProp);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Both maps are written on every store, including empty ones.
        node.put(SYSTEM_OVERRIDES, systemOverrides);
        node.put(CUSTOM_OVERRIDES, customOverrides);
    }

    private void storeSubgroupAcceptors(SubgroupsNamesToColumnsMap overridesMap, AbstractProperty.Str property) {
        String encodedOverrides = SubgroupsColumnsEncoder.encode(overridesMap);
        UserProperties.set(cd, property, encodedOverrides);
    }

    /**
     * Pairs each acceptor kind with its user property and its map, so each method can loop over
     * values() instead of repeating code for the system and custom kinds.
     */
    private enum AcceptorType {
        SYSTEM {
            @Override
            public AbstractProperty.Str getUserProperty() {
                return UserProperty.MERGED_ALIKE_SYSTEM_COLUMNS_OVERRIDE;
            }

            @Override
            public SubgroupsNamesToColumnsMap getSubgroupsToColumnsMap(MergedAlikeColumnOverrideManager m) {
                return m.systemOverrides;
            }
        },
        CUSTOM {
            @Override
            public AbstractProperty.Str getUserProperty() {
                return UserProperty.MERGED_ALIKE_CUSTOM_COLUMNS_OVERRIDE;
            }

            @Override
            public SubgroupsNamesToColumnsMap getSubgroupsToColumnsMap(MergedAlikeColumnOverrideManager m) {
                return m.customOverrides;
            }
        };

        public abstract AbstractProperty.Str getUserProperty();

        public abstract SubgroupsNamesToColumnsMap getSubgroupsToColumnsMap(MergedAlikeColumnOverrideManager m);

        public static AcceptorType get(PositionAcceptor acceptor) {
            // A null acceptor throws here, because isCustom is called on it.
            return acceptor.isCustom() ? CUSTOM : SYSTEM;
        }
    }
}
