/*
 * Places the arrow-up and arrow-down condition panels side by side over one shared editor model
 * and reports through the changed-flag consumer whether the working record differs from its
 * restore point. Save refuses with an error dialog when both arrows are enabled and their
 * conditions intersect; otherwise it commits and redraws both panels from the fresh working copy.
 * Restore discards the edits, redraws and reports the flag.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;

import java.util.function.Consumer;

class DatapointEditorPanel extends CustomPanel {
    private static final String CONDITIONS_INTERSECT_ERROR = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointEditorPanel.ConditionsIntersectError",
        "The conditions cannot intersect.\nPlease specify other conditions."
    );
    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointEditorPanel.Title",
        "Edit %s"
    );

    private final DatapointEditorModel model;
    private final DatapointRecordConditionPanel arrowUpPanel;
    private final DatapointRecordConditionPanel arrowDownPanel;
    private final Consumer<Boolean> changedFlagConsumer;

    public DatapointEditorPanel(PhaseScoresDatapointRecord record, Consumer<Boolean> changedFlagConsumer,
                                Consumer<PhaseScoresDatapointRecord> resultConsumer) {
        this.changedFlagConsumer = changedFlagConsumer;
        model = new DatapointEditorModel(record, resultConsumer);
        setLayout(new SeahorseHorizontalLineLayout(1.0f, HorizontalAlign.CENTER));
        // Both panels share one model and report every edit through updateChangedFlag, so the flag
        // reflects the whole record rather than one arrow.
        arrowUpPanel = new DatapointRecordConditionPanel(new ArrowUpConditionPanelModel(model), this::updateChangedFlag);
        arrowDownPanel = new DatapointRecordConditionPanel(new ArrowDownConditionPanelModel(model), this::updateChangedFlag);
        add(arrowUpPanel);
        add(arrowDownPanel);
    }

    private void updateChangedFlag() {
        changedFlagConsumer.accept(model.isChanged());
    }

    public void save() {
        if (model.upAndDownConditionsIntersect()) {
            Dialogs.showError(this, CONDITIONS_INTERSECT_ERROR);
            return;
        }
        model.save();
        // Both panels must rebuild after a save because the model replaced its record; their
        // existing spinners still hold conditions of the copy handed to the result consumer.
        arrowUpPanel.updateFromModel();
        arrowDownPanel.updateFromModel();
    }

    public void restore() {
        model.restore();
        arrowUpPanel.updateFromModel();
        arrowDownPanel.updateFromModel();
        // Reported here because restore changes the record without passing through any panel
        // listener.
        updateChangedFlag();
    }

    String getTitle() {
        return String.format(TITLE, model.getRecord().getDatapoint().getGuiName());
    }
}
