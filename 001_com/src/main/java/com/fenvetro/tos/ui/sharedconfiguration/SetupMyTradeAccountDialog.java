/*
 * Lets the user choose a nickname and, on confirmation, stores it in the user properties along
 * with a flag that a nickname has been chosen. The constructor builds the modal dialog and its
 * content, which also creates the create button and the state panel. It then packs the dialog,
 * binds an empty profile to the ProfileModel and wires the listeners. The model's validator group
 * drives whether the create button is enabled, and showing or hiding the state panel repacks the
 * dialog and keeps it on screen. show() returns true only if pickNickname ran before the dialog
 * closed.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.mytrade.api.MyTradeUserProfile;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.sharedconfiguration.state.SmallMultiStatePanel;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.prefs.PreferenceItem;
import com.fenvetro.tos.ui.user.prefs.ProfileModel;
import com.fenvetro.tos.ui.user.prefs.ProfileTab;
import com.fenvetro.tos.ui.user.prefs.impl.NicknameTextValidator;
import com.fenvetro.tos.ui.user.prefs.impl.SimplePreferenceItem;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog to setup myTrade account.
 */
public class SetupMyTradeAccountDialog implements ActionListener {
    /**
     * Private copy of the caller's descriptor; it is detached from its parent when the dialog is
     * disposed, so its lifetime follows the dialog.
     */
    private final ContextDescriptor cd;
    private final ProfileModel profileModel;
    /**
     * Window ancestor of the given component, or null when no component was passed; buildDialog
     * then picks a fallback owner.
     */
    private final Window owner;
    private final JDialog dialog;

    /**
     * Set only in pickNickname and read by show(); closing the window any other way leaves it
     * false.
     */
    private boolean success;
    /**
     * Both fields are assigned while buildDialog builds the content pane, so they are null until
     * buildDialog has run.
     */
    private JButton createButton;
    private SmallMultiStatePanel statePanel;

    public SetupMyTradeAccountDialog(ContextDescriptor cd, Component owner) {
        // The copy, not the passed descriptor, is the one detached on dispose.
        this.cd = new ContextDescriptor(cd);
        this.owner = owner != null ? SwingUtilities.getWindowAncestor(owner) : null;

        int userId = CurrentUserProperty.KEY.getUserId(cd);
        profileModel = new ProfileModel(userId, new NicknameTextValidator(cd, false));
        // Order matters: buildDialog assigns createButton and statePanel, which setupListeners
        // needs. adjustDialog here only packs, because the dialog is not yet visible.
        dialog = buildDialog();
        adjustDialog();
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Binds a freshly created, empty profile to the model before any listener is attached.
        setupProfileToModel(new MyTradeUserProfile());
        setupListeners();
        dialog.setAlwaysOnTop(true);
    }

    /**
     * Shows dialog.
     */
    public boolean show() {
        Dialogs.showDialog(dialog);
        return success;
    }

    /**
     * Saves picked nickname and closes the dialog.
     */
    protected void pickNickname() {
        // Makes the progress panel visible, which fires componentShown and repacks the dialog, and
        // disables the button against a second click. The save then runs on the same thread before
        // the dialog is disposed.
        statePanel.setVisible(true);
        createButton.setEnabled(false);
        statePanel.showProgress();
        saveToUserProperties();
        success = true;
        dialog.dispose();
    }

    /**
     * Saves the nickname to user properties and marks it as chosen.
     */
    private void saveToUserProperties() {
        // The model writes its value into an empty map, the chosen flag is added, and the whole
        // map is merged into the properties for this context in one addAll call.
        Map<String, String> properties = new HashMap<>();
        profileModel.saveValue(properties);
        UserProperty.NICKNAME_CHOSEN.setValue(properties, true);
        UserProperties.KEY.addAll(cd, properties);
    }

    /**
     * Setups all required listeners.
     */
    private void setupListeners() {
        createButton.addActionListener(e -> pickNickname());

        // The button is enabled exactly when the validator reports an empty error collection;
        // until the first callback it keeps whatever state it had when created.
        profileModel.getValidatorGroup().setListener(errors -> updateCreateButtonEnabled(errors.isEmpty()));
    }

    /**
     * Setups the model.
     */
    private void setupProfileToModel(MyTradeUserProfile profile) {
        profileModel.setProfile(profile);
    }

    /**
     * Builds the main dialog.
     */
    private JDialog buildDialog() {
        // Owner fallback chain: the caller's window, else the detached frame stored in the
        // context, else the shared owner frame from Dialogs.
        Window dialogOwner = owner;
        if (dialogOwner == null) {
            DetachedFrame detachedFrame = DetachedFrame.KEY.getValue(cd);
            dialogOwner = detachedFrame == null ? Dialogs.getSharedOwnerFrame() : detachedFrame;
        }
        // Anonymous subclass so that every dispose path, including the window close button under
        // DISPOSE_ON_CLOSE, also detaches the copied descriptor.
        JDialog dialog = UIName.set(new JDialog(dialogOwner, TITLE, JDialog.DEFAULT_MODALITY_TYPE) {
            @Override
            public void dispose() {
                super.dispose();
                cd.detachFromParent();
            }
        }, "SetupMyTradeAccountDialog.6");
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setContentPane(buildContent());
        dialog.setResizable(false);
        // The state panel starts hidden, so toggling its visibility changes the preferred size;
        // both events repack and re-clamp the dialog.
        statePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                adjustDialog();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                adjustDialog();
            }
        });
        return dialog;
    }

    /**
     * Builds content of the dialog.
     */
    private JPanel buildContent() {
        final MainPanel contentPane = UIName.set(new MainPanel(), "SetupMyTradeAccountDialog.15");
        // The content pane's OK button becomes the create button that pickNickname and the
        // validator listener control.
        createButton = contentPane.getOkButton();
        return contentPane;
    }

    /**
     * Updates create button enabled status.
     */
    private void updateCreateButtonEnabled(boolean enabled) {
        createButton.setEnabled(enabled);
    }

    /**
     * Packs the dialog and, if visible, keeps it vertically within the default screen bounds.
     */
    private void adjustDialog() {
        // Packs first so the size used below is current. Example: screen y=0, height 1080, dialog
        // y=900, height 300 gives a bottom edge of 1200, which exceeds 1080, so y becomes 780. A
        // dialog 1200 tall would give y=-120, which is then raised to 0 so the top stays visible.
        dialog.pack();
        if (!dialog.isVisible())
            return;
        GraphicsDevice defaultDevice = Util.getDefaultScreenDevice();
        Rectangle gcBounds = defaultDevice.getDefaultConfiguration().getBounds();
        Dimension size = dialog.getSize();
        int y = dialog.getY();
        if (y + size.height > gcBounds.y + gcBounds.height) {
            // bound
            y = gcBounds.y + gcBounds.height - size.height;
        }
        if (y < gcBounds.y)
            y = gcBounds.y;
        dialog.setLocation(dialog.getX(), y);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Uses the event's action command string as the new nickname in the model.
        profileModel.setNickname(e.getActionCommand());
    }

    private class MainPanel extends DialogContentPane {
        public MainPanel() {
            createContent();
        }

        @Override
        protected void fillLeftButtonsPanel(JPanel panel) {
            panel.add(UIName.set(new JLabel(CHANAGE_HINT), "SetupMyTradeAccountDialog.2"));
        }

        @Override
        protected JButton createOkButton() {
            return UIName.set(new GreenButton(OK_BUTTON_TEXT), "SetupMyTradeAccountDialog.13");
        }

        @Override
        protected JButton createCancelButton() {
            // No cancel button is created; the dialog can still be closed from its window, which
            // disposes it with success still false.
            return null;
        }

        @Override
        protected JPanel createContentPanel() {
            final JPanel contentPane = UIName.set(new JPanel(new VerticalLineLayout()), "SetupMyTradeAccountDialog.8");

            /*
             * First vertical panel: primary text and
             * edit field for user to input nickname.
             */
            JPanel titlePanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1f)),
                    "SetupMyTradeAccountDialog.4");
            // Top and bottom insets are 1, while the left and right insets come from the
            // look-and-feel's drop-down panel left margin.
            titlePanel.setBorder(new SeahorseEmptyBorder(new SingleResourceGetter<>(laf -> {
                float hgapFs = laf.getControlsSizeScheme().getDropDownPanelSizeScheme().getLeftMargin();
                return new InsetsSizeSchemeImpl(1f, hgapFs, 1f, hgapFs);
            })));

            /*
             * Text.
             */
            titlePanel.add(UIName.set(new JLabel(TEXT), "SetupMyTradeAccountDialog.10"));

            /*
             * Hint, nickname below and list of suggested nicknames.
             */
            titlePanel.add(UIName.set(new JLabel(HINT), "SetupMyTradeAccountDialog.7"));
            // The nickname field comes from the model, so its value is what saveToUserProperties
            // writes.
            titlePanel.add(profileModel.getNicknameField());
            JPanel suggestionPanel = UIName.set(
                new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0.5f)),
                "SetupMyTradeAccountDialog.11");
            titlePanel.add(suggestionPanel);

            contentPane.add(titlePanel);

            /*
             * List of sections.
             */
            JPanel avatarPanel = UIName.set(new JPanel(new BorderLayout()), "SetupMyTradeAccountDialog.9");
            final Collection<PreferenceItem> preferenceItems = new ArrayList<>();
            preferenceItems.add(new SimplePreferenceItem<>(avatarPanel, null, false));
            preferenceItems.addAll(profileModel.getPreferenceItems(true));
            contentPane.add(SeahorseBox.createVerticalFormStrut());

            /*
             * Panel to show progress and other states.
             */
            statePanel = UIName.set(new SmallMultiStatePanel(WAIT_LABEL, ProfileTab.CANNOT_LOAD_PROFILE_PHOTO),
                    "SetupMyTradeAccountDialog.3");
            // Kept hidden until pickNickname shows it; that change fires the listener attached in
            // buildDialog.
            statePanel.setBorder(new SeahorseEmptyBorder(0f, 1.5f, 1.5f, 1.5f));
            statePanel.setVisible(false);
            contentPane.add(statePanel);

            return contentPane;
        }
    }

    /**
     * Each text is looked up through the localizer, with the English string as default.
     */
    private static final String TITLE = LocalizerHook.getString_u("userbase.sharedconfiguration.SetupMyTradeAccountDialog.Title", "Pick a Nickname");
    private static final String TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.SetupMyTradeAccountDialog.Text", "Chats and Sharing use the same nickname");
    private static final String HINT = LocalizerHook.getString_u("userbase.sharedconfiguration.SetupMyTradeAccountDialog.Hint", "What nickname would you like to use?");
    private static final String WAIT_LABEL = LocalizerHook.getString_u("userbase.sharedconfiguration.SetupMyTradeAccountDialog.WaitLabel", "Please wait while your myTrade account is being updated...");
    private static final String CHANAGE_HINT = LocalizerHook.getString_u("userbase.sharedconfiguration.SetupMyTradeAccountDialog.ChanageHint", "You can always change it later");
    private static final String OK_BUTTON_TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.SetupMyTradeAccountDialog.OkButtonText", "So be it!");
}
