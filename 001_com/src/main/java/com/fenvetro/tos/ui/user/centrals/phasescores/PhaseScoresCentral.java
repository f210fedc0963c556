package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLoader;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationListener;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DeferredAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Central that provides Phase scores values to the {@link PhaseScoresAgent}s
 * and keeps the configuration of top level groups.
 * <p>
 * Subscription for data points is collected from all agents and delegated to {@link PhaseScoresDatapointCalculator}.
 */
public class PhaseScoresCentral extends BaseCentral<PhaseScoresAgent> {
    /**
     * Defines a key to the corresponding user context (provided via {@link ContextDescriptor}).
     */
    static final PropertyKey<PhaseScoresCentral> KEY = new PropertyKey<>(PhaseScoresCentral.class, false);

    @NonNls
    private static final String CONFIG_KEY = "PHASE_SCORES";
    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    //logic
    private PhaseScoresDatapointCalculator datapointCalculator;
    private PhaseScoresValueCalculator valueCalculator;
    private UserConfigurationsAgent configurationAgent;

    //data
    private final List<PhaseScoresTopLevelGroup> topLevelGroups = new ArrayList<>();

    // --------------------------------------------------- UserContext stuff ------------------------------------------------------------

    /**
     * Creates PhaseScoresCentral user context for accessing all its functionality.
     * 
     * @param cd Context Descriptor.
     */
    public PhaseScoresCentral(ContextDescriptor cd) {
        // This registers the central in the context under KEY, which is where agents look it up.
        super(cd, KEY);

        // Perform initialization once the user passport allows the Phase scores gadget.
        DeferredAction initialization = new DeferredAction(this::initialize);
        // The listener runs again on each passport change. Nothing here triggers initialization
        // while the permission is missing, so the calculators and configurationAgent stay null
        // until it is granted.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> {
            if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_PHASE_SCORES_GADGET)) {
                initialization.signal();
            }
        });
    }

    /**
     * The datapoint calculator must exist first because the value calculator takes it in its
     * constructor.
     */
    private void initialize() {
        //1) init calculators:
        datapointCalculator = new PhaseScoresDatapointCalculator(cd, this::datapointValueUpdated);
        valueCalculator = new PhaseScoresValueCalculator(datapointCalculator, cd);

        //2) init configuration agent
        configurationAgent = new UserConfigurationsAgent(cd, UserConfigurationType.PHASE_SCORES);
        // The listener is set before requestConfiguration, so a reply that arrives right away
        // still reaches applyConfiguration.
        configurationAgent.setListener(new UserConfigurationListener() {
            @Override
            public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {
            }

            @Override
            public void onUserConfiguration(List<UserConfigurationEntry> entries) {
                // An empty reply leaves the current groups untouched. Only the first entry is used
                // when several arrive.
                if (entries.isEmpty()) {
                    return;
                }
                applyConfiguration(entries.get(0).getValue());
            }
        });
        configurationAgent.requestConfiguration(CONFIG_KEY);
    }

    // --------------------------------------------------- Configuration logic ------------------------------------------------------------

    private void applyConfiguration(String configuration) {
        log.debug("Applying configuration");
        // A null value falls back to the defaults. Otherwise the stored list replaces the current
        // one completely.
        if (configuration == null) {
            applyDefaultConfiguration();
        } else {
            topLevelGroups.clear();
            topLevelGroups.addAll(PhaseScoresSerializer.SAVE.deserialize(configuration).getGroups());
            // Loaded groups are locked, so agents only get read-only items. Changes go through the
            // edit methods, which replace items instead of mutating them.
            topLevelGroups.forEach(PhaseScoresTopLevelGroup::deepLockEditing);
            agents.forEach(agent -> agent.onTopLevelGroupListChanged(getTopLevelGroups()));
        }
    }

    private void applyDefaultConfiguration() {
        topLevelGroups.clear();
        // Defaults are deep-copied before locking, so the shared PhaseScoresDefaults instances are
        // never locked or handed to agents. This path does not save.
        PhaseScoresDefaults.TOP_LEVEL_GROUPS.stream().map(PhaseScoresTopLevelGroup::deepCopy).forEach(topLevelGroups::add);
        topLevelGroups.forEach(PhaseScoresTopLevelGroup::deepLockEditing);
        agents.forEach(agent -> agent.onTopLevelGroupListChanged(getTopLevelGroups()));
    }

    private void saveConfiguration() {
        // The whole list is serialized on every change, so any add, remove or edit rewrites the
        // full configuration under CONFIG_KEY.
        String configuration = PhaseScoresSerializer.SAVE.serialize(new PhaseScoresSerializedData(topLevelGroups));
        configurationAgent.saveOrUpdateConfiguration(CONFIG_KEY, configuration);
    }

    // --------------------------------------------------- Recalculation logic ------------------------------------------------------------

    private void datapointValueUpdated(String symbol, PhaseScoresDatapoint datapoint) {
        agents.forEach(agent -> recalculateAgentValues(agent, symbol, datapoint));
    }

    private void recalculateAgentValues(PhaseScoresAgent agent, String symbol, PhaseScoresDatapoint datapoint) {
        // A null symbol never matches. Only the agent's current top-level group is refreshed;
        // other groups get their values when requested.
        if (symbol == null || !symbol.equals(agent.getSymbol())) {
            return;
        }
        PhaseScoresTopLevelGroup currentTopLevelGroup = agent.getCurrentTopLevelGroup();
        if (currentTopLevelGroup == null) {
            return;
        }
        for (PhaseScoresSecondLevelGroup group : currentTopLevelGroup.getSecondLevelGroups()) {
            PhaseScoresDatapointRecord record = group.getDatapointRecord(datapoint);
            if (record != null) {
                agent.onDatapointRecordScoreUpdated(record, getValue(symbol, record));
                // The group score is recalculated only when the group holds this datapoint and has
                // scores enabled.
                if (group.isScoresEnabled()) {
                    agent.onSecondLevelGroupScoreUpdated(group, getValue(symbol, group));
                }
            }
        }
    }

    // notify - one datapoint record was replaced
    private void recalculateAgentValues(PhaseScoresAgent agent, PhaseScoresDatapointRecord record) {
        // This uses the agent's own symbol, so the symbol check only skips agents whose symbol is
        // null.
        recalculateAgentValues(agent, agent.getSymbol(), record.getDatapoint());
    }

    // notify - one second level group was replaced
    private void recalculateAgentValues(PhaseScoresAgent agent, PhaseScoresSecondLevelGroup group) {
        PhaseScoresTopLevelGroup currentTopLevelGroup = agent.getCurrentTopLevelGroup();
        // Only agents whose current top-level group contains this exact group object are
        // refreshed.
        if (currentTopLevelGroup == null || !currentTopLevelGroup.getSecondLevelGroups().contains(group)) {
            return;
        }
        for (PhaseScoresDatapointRecord record : group.getDatapointRecords()) {
            agent.onDatapointRecordScoreUpdated(record, getValue(agent.getSymbol(), record));
        }
        if (group.isScoresEnabled()) {
            agent.onSecondLevelGroupScoreUpdated(group, getValue(agent.getSymbol(), group));
        }
    }

    // --------------------------------------------------- Subscription logic ------------------------------------------------------------

    /**
     * Collects all symbols and corresponding data points and delegates the work to the {@link PhaseScoresDatapointCalculator}.
     * Calculator, in its turn, will take care of recalculating current subscription and unsubscription.
     */
    protected void resubscribeNow() {
        // datapointCalculator is created only in initialize, which is triggered by this same
        // permission. Without this check, resubscribing would dereference null.
        if (UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.SHOW_PHASE_SCORES_GADGET)) {
            log.debug("Re-subscription");
            // The agent-to-datapoints relation is inverted into datapoint-to-symbols. Two agents
            // on the same symbol with the same datapoint give a single entry. The complete map is
            // passed each time.
            Map<PhaseScoresDatapoint, Set<String>> datapointsToSymbols = new HashMap<>();
            for (PhaseScoresAgent agent : agents) {
                // Agents without a symbol contribute no subscription.
                if (agent.getSymbol() == null) {
                    continue;
                }
                for (PhaseScoresDatapoint datapoint : agent.getDatapoints()) {
                    datapointsToSymbols
                        .computeIfAbsent(datapoint, key -> new HashSet<>())
                        .add(agent.getSymbol());
                }
            }
            datapointCalculator.setSubscription(datapointsToSymbols);
        }
    }

    void onAgentSymbolUpdated(PhaseScoresAgent agent) {
        log.debug("Agent symbol updated: " + agent);
        // The subscription is rebuilt from all agents, not patched for this one agent.
        resubscribeLater();
    }

    void onAgentDatapointsUpdated(PhaseScoresAgent agent) {
        log.debug("Agent datapoints updated: " + agent);
        resubscribeLater();
    }

    // --------------------------------------------------- Top level group operations ------------------------------------------------------------

    /**
     * Returns all {@link PhaseScoresTopLevelGroup}s that are known in the current user context.
     */
    public List<PhaseScoresTopLevelGroup> getTopLevelGroups() {
        // This is a read-only view of the live list, so later adds, removes and edits show through
        // it.
        return Collections.unmodifiableList(topLevelGroups);
    }

    /**
     * Adds the top level group to the context.
     * 
     * @throws IllegalArgumentException if supplied value is built-in, has duplicated name or invalid contents.
     */
    public void addTopLevelGroup(PhaseScoresTopLevelGroup group) {
        // All checks run before any change. A rejected group leaves both the list and the saved
        // configuration untouched.
        if (group.isBuiltIn()) {
            throw new IllegalArgumentException("Cannot add built-in group: " + group);
        }
        // Names are compared with equals, so they are case-sensitive.
        boolean duplicateName = topLevelGroups.stream().anyMatch(g -> g.getName().equals(group.getName()));
        if (duplicateName) {
            throw new IllegalArgumentException("Duplicate group name: " + group.getName());
        }
        checkContents(group);
        // The group is locked before storing, so later changes must go through editTopLevelGroup.
        group.deepLockEditing();
        topLevelGroups.add(group);
        saveConfiguration();

        log.debug("Top level group added: " + group);
        agents.forEach(agent -> agent.onTopLevelGroupListChanged(getTopLevelGroups()));
    }

    /**
     * Removes the corresponding group from the configuration.
     * 
     * @param group - group to be removed.
     * @throws IllegalArgumentException if the supplied group is built-in or cannot be found.
     */
    public void removeTopLevelGroup(PhaseScoresTopLevelGroup group) {
        if (group.isBuiltIn()) {
            throw new IllegalArgumentException("Cannot remove built-in group: " + group);
        }
        // The lookup uses equals on the group, not its name.
        boolean removed = topLevelGroups.remove(group);
        if (!removed) {
            throw new IllegalArgumentException("Cannot find group: " + group);
        }
        saveConfiguration();

        log.debug("Top level group removed: " + group);
        agents.forEach(agent -> agent.onTopLevelGroupListChanged(getTopLevelGroups()));
    }

    /**
     * Edits/replaces the corresponding group.
     * 
     * @param group - existing group to be edited.
     * @param newValue - new value to be set instead of <code>group</code>.
     * @throws IllegalArgumentException if supplied group cannot be found, the new name is duplicated,
     * the name of a built-in group is changed or the new contents are invalid.
     */
    public void editTopLevelGroup(PhaseScoresTopLevelGroup group, PhaseScoresTopLevelGroup newValue) {
        // The replacement takes the same index, so the order of the list is kept.
        int index = topLevelGroups.indexOf(group);
        if (index == -1) {
            throw new IllegalArgumentException("Cannot find group: " + group);
        }
        // The group being replaced is excluded, so keeping its own name is allowed.
        boolean duplicateName = topLevelGroups.stream().anyMatch(g -> !g.equals(group) && g.getName().equals(newValue.getName()));
        if (duplicateName) {
            throw new IllegalArgumentException("Duplicate group name: " + newValue.getName());
        }
        // A built-in group may change its contents but not its name.
        if (group.isBuiltIn() && !group.getName().equals(newValue.getName())) {
            throw new IllegalArgumentException("Cannot edit name of built-in group");
        }
        checkContents(newValue);

        newValue.deepLockEditing();
        topLevelGroups.set(index, newValue);
        saveConfiguration();

        log.debug("Top level group edited: " + group);
        // Agents get an edited event rather than a list change, so they can swap the item in
        // place.
        agents.forEach(agent -> agent.onTopLevelGroupEdited(group, newValue));
    }

    /**
     * Edits/replaces the corresponding second level group data.
     * 
     * @param group - existing group to be edited.
     * @param newValue - new value to be set instead of <code>group</code>.
     * @throws IllegalArgumentException if supplied group cannot be found, the new name is duplicated,
     * the name of a built-in group is changed or the new contents are invalid.
     */
    public void editSecondLevelGroup(PhaseScoresSecondLevelGroup group, PhaseScoresSecondLevelGroup newValue) {
        PhaseScoresTopLevelGroup parent = findParent(group);
        if (parent == null) {
            throw new IllegalArgumentException("Cannot find group: " + group);
        }
        // Name uniqueness applies only among siblings in the same top-level group.
        boolean duplicateName = parent.getSecondLevelGroups().stream().anyMatch(g -> !g.equals(group) && g.getName().equals(newValue.getName()));
        if (duplicateName) {
            throw new IllegalArgumentException("Duplicate group name: " + newValue.getName());
        }
        if (group.isBuiltIn() && !group.getName().equals(newValue.getName())) {
            throw new IllegalArgumentException("Cannot edit name of built-in group");
        }
        checkContents(newValue);

        newValue.deepLockEditing();
        // The parent is locked like every stored item, so it is unlocked just around the
        // replacement and locked again right after.
        parent.unlockEditing();

        parent.replaceSecondLevelGroup(group, newValue);

        parent.lockEditing();
        saveConfiguration();

        log.debug("Second level group edited: " + group);
        agents.forEach(agent -> agent.onSecondLevelGroupEdited(group, newValue));
        //recalculation of values
        agents.forEach(agent -> recalculateAgentValues(agent, newValue));
    }

    /**
     * Edits/replaces the corresponding datapoint record data.
     * 
     * @param record - existing datapoint record to be edited.
     * @param newValue - new value to be set instead of <code>record</code>.
     * @throws IllegalArgumentException if supplied datapoint record cannot be found or the new datapoint is duplicated.
     */
    public void editDatapointRecord(PhaseScoresDatapointRecord record, PhaseScoresDatapointRecord newValue) {
        PhaseScoresSecondLevelGroup parent = findParent(record);
        if (parent == null) {
            throw new IllegalArgumentException("Cannot find record: " + record);
        }
        // The record being replaced is excluded, so keeping the same datapoint is allowed. Records
        // get no built-in name check.
        boolean duplicateDatapoint = parent.getDatapointRecords().stream().anyMatch(r -> !r.equals(record) && r.getDatapoint() == newValue.getDatapoint());
        if (duplicateDatapoint) {
            throw new IllegalArgumentException("Duplicate datapoint: " + newValue.getDatapoint());
        }

        newValue.deepLockEditing();
        parent.unlockEditing();

        parent.replaceDatapointRecord(record, newValue);

        parent.lockEditing();
        saveConfiguration();

        log.debug("Datapoint record edited: " + record);
        agents.forEach(agent -> agent.onDatapointRecordEdited(record, newValue));
        //recalculation of values
        agents.forEach(agent -> recalculateAgentValues(agent, newValue));
    }

    /**
     * Method searches for the parent of searched group among all {@link #topLevelGroups}.
     * 
     * @return parent of the searched group, or null, if parent is not found. 
     */
    private PhaseScoresTopLevelGroup findParent(PhaseScoresSecondLevelGroup group) {
        // The first match wins if the same group object appears under several top-level groups.
        return topLevelGroups.stream()
            .filter(g -> g.getSecondLevelGroups().contains(group))
            .findFirst()
            .orElse(null);
    }

    /**
     * Method searches for the parent of searched record among {@link PhaseScoresSecondLevelGroup}s of all {@link #topLevelGroups}.
     * 
     * @return parent of the searched record, or null, if parent is not found. 
     */
    private PhaseScoresSecondLevelGroup findParent(PhaseScoresDatapointRecord record) {
        return topLevelGroups.stream()
            .flatMap(group -> group.getSecondLevelGroups().stream())
            .filter(g -> g.getDatapointRecords().contains(record))
            .findFirst()
            .orElse(null);
    }

    private void checkContents(PhaseScoresTopLevelGroup group) {
        List<PhaseScoresSecondLevelGroup> secondLevelGroups = group.getSecondLevelGroups();
        // Duplicates are found by count. For example, names A, B, A give size 3 against 2 distinct
        // names.
        boolean duplicateNames = secondLevelGroups.size() > secondLevelGroups.stream().map(AbstractPhaseScoresGroup::getName).distinct().count();
        if (duplicateNames) {
            throw new IllegalArgumentException("Contained names are not unique for " + group.getName());
        }
        // Each second-level group is checked only for duplicate datapoints among its own records.
        secondLevelGroups.forEach(this::checkContents);
    }

    private void checkContents(PhaseScoresSecondLevelGroup group) {
        List<PhaseScoresDatapointRecord> datapointRecords = group.getDatapointRecords();
        // For example, records on datapoints X, Y, X give 3 records against 2 distinct datapoints,
        // which is rejected.
        boolean duplicateDatapoints = datapointRecords.size() > datapointRecords.stream().map(PhaseScoresDatapointRecord::getDatapoint).distinct().count();
        if (duplicateDatapoints) {
            throw new IllegalArgumentException("Contained datapoints are not unique for " + group.getName());
        }
    }

    /**
     * Checks whether the supplied top level group can be reset to default or not.
     * <p>
     * Built-in groups and groups linked to a shared original can be reset to default,
     * all other custom top level groups cannot be reset to default. 
     */
    public boolean canResetTopLevelGroupToDefault(PhaseScoresTopLevelGroup group) {
        return group.isBuiltIn() || group.getLinkToSharedOriginal() != null;
    }

    /**
     * Resets top level group to its default contents.
     * 
     * @throws IllegalStateException if group cannot be reset to default.
     */
    public void resetTopLevelGroupToDefault(PhaseScoresTopLevelGroup group) {
        if (!canResetTopLevelGroupToDefault(group)) {
            throw new IllegalStateException("Cannot reset group to default");
        }
        if (group.isBuiltIn()) {
            resetBuiltInGroupToDefault(group);
        } else if (group.getLinkToSharedOriginal() != null) {
            resetSharedGroupToDefault(group);
        }
    }

    private void resetBuiltInGroupToDefault(PhaseScoresTopLevelGroup group) {
        // The default is found by the current name. Built-in names cannot be edited, so a match is
        // expected; if there is none, IllegalStateException is thrown. The deep copy keeps the
        // defaults unlocked and unshared.
        PhaseScoresTopLevelGroup newValue = PhaseScoresDefaults.TOP_LEVEL_GROUPS
            .stream()
            .filter(it -> it.getName().equals(group.getName()))
            .findFirst()
            .map(PhaseScoresTopLevelGroup::deepCopy)
            .orElseThrow(IllegalStateException::new);
        newValue.setName(group.getName());
        editTopLevelGroup(group, newValue);
    }

    private void resetSharedGroupToDefault(PhaseScoresTopLevelGroup group) {
        log.debug("Sending request for shared configuration");

        //Request for shared configuration
        SharedConfigLoader.getSharedConfigData(cd, group.getLinkToSharedOriginal(), new SharedConfigListener<SharedConfigData>() {
            @Override
            public void onResultReceived(SharedConfigData sharedConfigData) {
                try {
                    String text = SharedConfigData.decompressConfiguration(sharedConfigData.getCompressedConfiguration());

                    PhaseScoresSerializedData data = PhaseScoresSerializer.SHARE.deserialize(text);
                    PhaseScoresTopLevelGroup newValue = data.getGroup();
                    // The loaded copy takes the local name, drops its built-in flags and keeps the
                    // same link, so it can be reset again later.
                    newValue.setName(group.getName());
                    newValue.clearBuiltInRecursively();
                    newValue.setLinkToSharedOriginal(group.getLinkToSharedOriginal());
                    editTopLevelGroup(group, newValue);

                } catch (IOException e) {
                    log.error("Cannot reset to default: shared item cannot be loaded", e);
                }
            }

            @Override
            public void onFailure(Throwable cause) {
                log.error("Cannot reset to default: shared item cannot be loaded", cause);
            }
        });
    }

    // --------------------------------------------------- Save as... logic ------------------------------------------------------------

    /**
     * Saves the top level group as new with the custom name. 
     * The group is renamed, its built-in flags and link to the shared original are cleared.
     * 
     * @throws IllegalArgumentException if duplicated name or invalid group contents were supplied. 
     */
    public void saveTopLevelGroupAs(PhaseScoresTopLevelGroup group, String name) {
        // The supplied group is renamed and cleared before validation. If addTopLevelGroup rejects
        // it, those changes stay on the group.
        group.setName(name);
        group.clearBuiltInRecursively();
        group.setLinkToSharedOriginal(null);
        addTopLevelGroup(group);
    }

    // --------------------------------------------------- Calculators stuff ------------------------------------------------------------

    /**
     * Calculate value for specified {@link PhaseScoresDatapointRecord}.
     * 
     * @param symbol for which the calculations are performed.
     * @param datapointRecord for which calculation are performed. 
     */
    public PhaseScoresValue getValue(String symbol, PhaseScoresDatapointRecord datapointRecord) {
        // This is valid only after initialize has created valueCalculator.
        return valueCalculator.calcValue(symbol, datapointRecord);
    }

    /**
     * Calculate {@link PhaseScoresValue} for {@link PhaseScoresSecondLevelGroup}.
     * <p>
     * Returns {@link PhaseScoresValue#EMPTY} if group has scores turned off ({@link AbstractPhaseScoresGroup#isScoresEnabled()}).
     */
    public PhaseScoresValue getValue(String symbol, PhaseScoresSecondLevelGroup group) {
        // Disabled scores return EMPTY without calling the calculator.
        if (!group.isScoresEnabled()) {
            return PhaseScoresValue.EMPTY;
        }
        return valueCalculator.calcValue(symbol, group);
    }

}
