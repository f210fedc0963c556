/*
 * Shows and edits the event type and target scan of a scan alert, above the shared note panel.
 * Model-setup events copy the event type and watch list id from the model into the combo box and
 * ScanNamePanel. Combo box selections are written back to the model. The Edit button opens an
 * EditScanQueryDialog for either a stored scan or an unsaved one, and the dialog's result updates
 * both the model and ScanNamePanel. The event column and the scan column sit side by side in one
 * row, above the note panel.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Content panel for condition section
 *
 */
public class WatchListConditionPanel extends JPanel {

    // ====================== static fields =========================

    public static final String A_SYMBOL =
        LocalizerHook.getString_u("userbase.alert.dialog.watchlist.WatchListConditionPanel.ASymbol", "A symbol ");

    public static final String IN_LABEL =
        LocalizerHook.getString_u("userbase.alert.dialog.watchlist.WatchListConditionPanel.InLabel", "in");

    public static final String EVENT =
        LocalizerHook.getString_u("userbase.alert.dialog.watchlist.WatchListConditionPanel.Event", "Event:");

    public static final String SCAN_NAME =
        LocalizerHook.getString_u("userbase.alert.dialog.watchlist.WatchListConditionPanel.ScanName", "Scan name:");

    // ====================== instance fields =========================

    private final JComboBox<WatchListEventType> eventTypeComboBox;
    private final ScanNamePanel scanNamePanel;

    private final WatchListAlertModel alertModel;

    private final JButton editButton = UIName.set(new JButton(Buttons.EDIT), "WatchListConditionPanel.1");
    private final ContextDescriptor cd;

    // ====================== constructor =========================

    public WatchListConditionPanel(ContextDescriptor cd, WatchListAlertModel alertModel, AlertNotePanel alertNotePanel) {
        // The outer vertical layout stacks the options row over the note panel.
        super(new SeahorseVerticalLineLayout(1f));
        this.alertModel = alertModel;
        this.cd = cd;

        eventTypeComboBox = UIName.set(new WatchListEventTypeComboBox(A_SYMBOL), "WatchListConditionPanel.11");
        scanNamePanel = UIName.set(new ScanNamePanel(cd, alertModel), "WatchListConditionPanel.2");

        // Both steps need the combo box and scanNamePanel, so those are created first.
        initLayout(alertNotePanel);
        setupListeners();
    }

    // ====================== private methods =========================

    private void initLayout(AlertNotePanel alertNotePanel) {
        JPanel eventTypePanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0f)), "WatchListConditionPanel.3");
        JPanel comboBoxPanelPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.5f)), "WatchListConditionPanel.5");
        comboBoxPanelPanel.add(eventTypeComboBox);
        comboBoxPanelPanel.add(UIName.set(new JLabel(IN_LABEL), "WatchListConditionPanel.8"));
        eventTypePanel.add(UIName.set(new JLabel(EVENT), "WatchListConditionPanel.9"));
        eventTypePanel.add(comboBoxPanelPanel);

        JPanel scanParamsPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0f)), "WatchListConditionPanel.4");
        JPanel nameItLaterPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.5f)), "WatchListConditionPanel.6");
        nameItLaterPanel.add(scanNamePanel);
        nameItLaterPanel.add(editButton);
        scanParamsPanel.add(UIName.set(new JLabel(SCAN_NAME), "WatchListConditionPanel.10"));
        scanParamsPanel.add(nameItLaterPanel);

        JPanel optionsPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.5f)), "WatchListConditionPanel.7");
        optionsPanel.add(eventTypePanel);
        optionsPanel.add(scanParamsPanel);

        add(optionsPanel);
        add(alertNotePanel);
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);
    }

    private void fillFromModel() {
        // The model's id may still be negative here; ScanNamePanel receives it as is.
        eventTypeComboBox.setSelectedItem(alertModel.getEventType());
        scanNamePanel.setWatchListId(alertModel.getWatchListId());
    }

    private void setupListeners() {
        // One dialog is created per panel and reused for every click; its result goes to
        // watchListEdited.
        EditScanQueryDialog editScanQueryDialog = new EditScanQueryDialog(cd, this, this::watchListEdited);
        editButton.addActionListener((a) -> showEditScanQueryDialog(editScanQueryDialog));

        // Registered here so every later setAlertContext or setOrderEntity refills these widgets.
        alertModel.addModelSetupListener(this::fillFromModel);
        eventTypeComboBox.addActionListener((e) -> alertModel.setEventType((WatchListEventType) eventTypeComboBox.getSelectedItem()));
    }

    private void showEditScanQueryDialog(EditScanQueryDialog editScanQueryDialog) {
        // Resolving first lets a scan that has since been saved under the new name open by its
        // real id.
        int watchListId = alertModel.updateAndGetWatchListId();
        if (watchListId > 0) {
            editScanQueryDialog.show(watchListId);
        } else {
            // An id of 0 or below means the scan is not stored, so the dialog starts from the
            // model's formula and name.
            editScanQueryDialog.show(alertModel.getFormula(), alertModel.getNewWatchListName());
        }
    }

    private void watchListEdited(WatchList watchList) {
        // If the dialog returns the id the model already has, nothing is updated.
        if (watchList.getWatchListId() == alertModel.getWatchListId()) {
            return;
        }

        alertModel.setWatchListId(watchList.getWatchListId());
        scanNamePanel.setWatchListId(watchList.getWatchListId());
        // A negative id marks a scan that is not yet stored. Its name and formula are kept so
        // updateAndGetWatchListId can find it later by name, and getConfiguredWatchList can create
        // it.
        if (watchList.getWatchListId() < 0) {
            alertModel.setNewWatchListName(watchList.getName());
            alertModel.setFormula(watchList.getFormula());
        }
    }
}
