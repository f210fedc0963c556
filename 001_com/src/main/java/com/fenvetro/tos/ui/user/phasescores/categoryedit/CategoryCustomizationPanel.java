/*
 * Shows a two-list editor in which the user chooses and orders the datapoints of one second-level
 * phase-scores group, and lets the user edit each chosen datapoint's record. All edits go to a
 * deep copy of the group, while restorePoint keeps the last saved state. After each change the
 * copy is compared by value with restorePoint, and the result goes to the owner's changed-flag
 * consumer. save() hands the copy to the result consumer, and restore() throws the copy away and
 * rebuilds it from restorePoint.
 */
package com.fenvetro.tos.ui.user.phasescores.categoryedit;

import com.fenvetro.tos.gui.widgets.TwoListsConfigurator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.phasescores.datapointcustomization.SecondaryDatapointEditorPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

class CategoryCustomizationPanel extends CustomPanel {

    private static final String AVAILABLE_DATAPOINTS = LocalizerHook.getString_u("userbase.phasescores.categoryedit.CategoryCustomizationPanel.AvailableDatapoints", "Available datapoints");
    private static final String CURRENT_DATAPOINTS = LocalizerHook.getString_u("userbase.phasescores.categoryedit.CategoryCustomizationPanel.CurrentDatapoints", "Current datapoints");
    private static final String TITLE = LocalizerHook.getString_u("userbase.phasescores.categoryedit.CategoryCustomizationPanel.Title", "Customize %s");

    /**
     * Working copy that every edit changes. It is replaced, never reused, after save() and
     * restore().
     */
    private PhaseScoresSecondLevelGroup group;
    /**
     * Last saved state. It is the group passed to the constructor until the first save(), and
     * after that it is the object last handed to resultConsumer.
     */
    private PhaseScoresSecondLevelGroup restorePoint;

    private final Consumer<Boolean> changedFlagConsumer;
    private final Consumer<PhaseScoresSecondLevelGroup> resultConsumer;

    private final TwoListsConfigurator<PhaseScoresDatapoint> configurator;

    public CategoryCustomizationPanel(PhaseScoresSecondLevelGroup originalGroup, Consumer<Boolean> changedFlagConsumer,
        Consumer<PhaseScoresSecondLevelGroup> resultConsumer)
    {
        this.changedFlagConsumer = changedFlagConsumer;
        this.resultConsumer = resultConsumer;
        // The group must be copied before the configurator is built, because
        // getInitialDatapoints() reads the copy to fill the current list.
        restorePoint = originalGroup;
        group = restorePoint.deepCopy();
        configurator = new TwoListsConfigurator.Builder<>(PhaseScoresDatapoint.values(),
            PhaseScoresDatapoint::getGuiName, getInitialDatapoints())
            .setHeaders(AVAILABLE_DATAPOINTS, CURRENT_DATAPOINTS)
            .setItemEditStrategy(new TwoListsConfigurator.ItemEditStrategy<PhaseScoresDatapoint>() {
                @Override
                public boolean isEditable(PhaseScoresDatapoint item) {
                    // Every datapoint can be edited. The edit action opens the record editor for
                    // the record in the working copy.
                    return true;
                }

                @Override
                public void editActionPerformed(PhaseScoresDatapoint item) {
                    editDatapointRecord(item);
                }
            })
            .setListener(this::applyConfiguratorItemsToGroup)
            .build();

        setLayout(new BorderLayout());
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(47f, null));

        add(configurator, BorderLayout.CENTER);
    }

    private List<PhaseScoresDatapoint> getInitialDatapoints() {
        return group.getDatapointRecords().stream()
            .map(PhaseScoresDatapointRecord::getDatapoint)
            .collect(Collectors.toList());
    }

    /**
     * The record is looked up by datapoint in the working copy, and the editor's result replaces
     * it in place. The changed flag is then recomputed.
     */
    private void editDatapointRecord(PhaseScoresDatapoint datapoint) {
        PhaseScoresDatapointRecord record = findDatapointRecord(datapoint);
        SecondaryDatapointEditorPanel.showInDialog(this, record, updatedRecord -> {
            group.replaceDatapointRecord(record, updatedRecord);
            updateChangedFlag();
        });
    }

    /**
     * Rebuilds the records in list order. A datapoint that is still listed keeps its existing,
     * possibly edited, record, and a new one gets a fresh record. For example, with records A and
     * B and the list B, C, the result is [B's old record, new record for C], and A's record is
     * dropped.
     */
    private void applyConfiguratorItemsToGroup(List<PhaseScoresDatapoint> currentItems) {
        List<PhaseScoresDatapointRecord> datapointRecords = new ArrayList<>();
        currentItems.forEach(datapoint -> datapointRecords.add(findOrCreateDatapointRecord(datapoint)));
        group.setDatapointRecords(datapointRecords);
        updateChangedFlag();
    }

    private void updateChangedFlag() {
        // The flag is true only while the copy differs by value from restorePoint. Adding a
        // datapoint and then removing it again sets the flag back to false.
        changedFlagConsumer.accept(!group.equalsByValue(restorePoint));
    }

    private PhaseScoresDatapointRecord findDatapointRecord(PhaseScoresDatapoint datapoint) {
        // Returns the first record for the datapoint, or null if the group has none.
        return group.getDatapointRecords().stream()
            .filter(p -> p.getDatapoint().equals(datapoint))
            .findFirst()
            .orElse(null);
    }

    private PhaseScoresDatapointRecord findOrCreateDatapointRecord(PhaseScoresDatapoint datapoint) {
        PhaseScoresDatapointRecord record = findDatapointRecord(datapoint);
        if (record == null) {
            record = new PhaseScoresDatapointRecord(datapoint);
        }
        return record;
    }

    /**
     * The consumer gets the working object itself. Because restorePoint is set to that object and
     * a new copy is made, later edits never change what was handed out. The changed flag is not
     * recomputed here.
     */
    public void save() {
        resultConsumer.accept(group);
        restorePoint = group;
        group = restorePoint.deepCopy();
    }

    /**
     * The group is replaced after restoreInitial(), so anything that call applied to the old copy
     * is discarded. The flag is then recomputed against restorePoint.
     */
    public void restore() {
        configurator.restoreInitial();
        group = restorePoint.deepCopy();
        updateChangedFlag();
    }

    String getTitle() {
        // Fills the localized title pattern with the name of the working copy.
        return String.format(TITLE, group.getName());
    }

}
