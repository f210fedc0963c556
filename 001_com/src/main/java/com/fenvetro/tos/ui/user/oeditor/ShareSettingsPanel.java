/*
 * Shows a share toggle and a settings button bound both ways to a ShareSettingsModel. Toggling
 * writes sharingOn into the model. A model change pushes the value back to the toggle and enables
 * the settings button only while sharing is on. The settings button runs the action supplied by
 * the caller.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class ShareSettingsPanel extends JPanel {
    private static final String TOGGLE_TEXT = LocalizerHook.getString_u(
        "userbase.oeditor.ShareSettingsPanel.ToggleText", "Share order");
    private static final String SETTINGS_BUTTON_TEXT = LocalizerHook.getString_u(
        "userbase.oeditor.ShareSettingsPanel.SettingsButtonText", "Sharing settings");

    private final ShareSettingsModel model;
    private final Toggle shareToggle;
    private final JButton settingsButton;
    /**
     * Kept in a field because each evaluation of a method reference yields a new object, and
     * removal in unbindFromModel needs this same instance.
     */
    ShareSettingsModel.ChangeListener changeListener = this::updateFromModel;

    public ShareSettingsPanel(ShareSettingsModel model, ActionListener setupSharingAction) {
        this.model = model;
        shareToggle = UIName.set(new Toggle(TOGGLE_TEXT), "ShareSettingsPanel.2");

        settingsButton = UIName.set(new IconButton(IconFontCharacter.SETTINGS), "ShareSettingsPanel.1");
        settingsButton.setToolTipText(SETTINGS_BUTTON_TEXT);
        settingsButton.addActionListener(setupSharingAction);

        bindControlsToModel();

        initLayout();
    }

    /**
     * If setting the toggle from the model fires the toggle's listener, that listener writes back
     * the same value, which setSharingOn ignores, so the cycle stops after one pass.
     */
    private void bindControlsToModel() {
        shareToggle.addChangeListener(e -> {
            model.setSharingOn(shareToggle.isOn());
        });
        model.addChangeListener(changeListener);

        // Syncs the controls with the model's current values, since the model listener only sees
        // later changes.
        updateFromModel();
    }

    private void updateFromModel() {
        shareToggle.setOn(model.isSharingOn());
        settingsButton.setEnabled(model.isSharingOn());
    }

    private void initLayout() {
        setLayout(new OneLineFlowLayout());
        add(shareToggle);
        add(settingsButton);
    }

    /**
     * Until this is called, the model keeps this panel reachable through its listener. The
     * toggle's own listener needs no removal, because the toggle belongs to this panel.
     */
    public void unbindFromModel() {
        model.removeChangeListener(changeListener);
    }
}
