/*
 * Shows whether the broadcast is on air, with controls that depend on the user's role. Admins get
 * On Air and Off Air buttons that send a global-parameters update; other users get listen, stop
 * and refresh buttons that drive the shared AudioModel. One inner controller handles every button,
 * listens to the audio model and to the global-parameters property, and keeps button states and
 * the on/off label in sync. After each click the panel fires its own action event with the
 * button's command, which the analytics reporter receives.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.reporters.OnAirPanelActionReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.OnAirMode;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.gadgets.audio.AudioModel;
import com.fenvetro.tos.ui.user.gadgets.audio.AudioModelListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

public class TosOnAirPanel extends ListenableJPanel {

    public static final String LISTEN_TOS =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.ListenTos", "Listen TOS");

    /**
     * Action commands are non-localized constants, so listeners see the same strings in every
     * locale, unlike the labels above.
     */
    @NonNls
    public static final String ACTION_LISTEN = "Listen TOS";

    public static final String STOP_LISTENING =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.StopListening", "Stop Listening");

    @NonNls
    public static final String ACTION_STOP_LISTENING = "Stop";

    public static final String REFRESH =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.Refresh", "Refresh");

    @NonNls
    public static final String ACTION_REFRESH = "Refresh";

    private static final String ON_AIR =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.OnAir", "WTOS ON AIR");

    private static final String OFF_AIR =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.OffAir", "WTOS OFF AIR");

    public static final String ON_AIR_BUTTON_LABEL =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.OnAirButton", "On Air");

    public static final String OFF_AIR_BUTTON_LABEL =
        LocalizerHook.getString_u("userbase.chat.TosOnAirPanel.OffAirButton", "Off Air");

    private final ContextDescriptor cd;

    /**
     * Chooses which button set layoutComponent adds; the other set is created but never added.
     */
    private final boolean isAdmin;

    private JLabel airLabel;
    private JButton playButton;
    private JButton stopButton;
    private JButton refreshButton;
    private JButton onAirButton;
    private JButton offAirButton;

    /**
     * Null until layoutComponent runs, which matters for updateUI.
     */
    private TosOnAirController onAirController;

    public TosOnAirPanel(ContextDescriptor cd, boolean isAdmin) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        this.isAdmin = isAdmin;
        layoutComponent();
        // The reporter is attached after layout and receives the events re-fired by the
        // controller.
        new OnAirPanelActionReporter(cd).listen(this);
    }

    private void layoutComponent() {
        // The controller is created first because every button gets it as its action listener.
        onAirController = new TosOnAirController(cd);
        airLabel = UIName.set(new JLabel(OFF_AIR), "TosOnAirPanel.1");
        playButton = createButton(LISTEN_TOS, LISTEN_TOS, ACTION_LISTEN, onAirController);
        stopButton = createButton(STOP_LISTENING, STOP_LISTENING, ACTION_STOP_LISTENING, onAirController);
        refreshButton = createButton(REFRESH, REFRESH, ACTION_REFRESH, onAirController);
        // These two buttons get no action command, so Swing reports their label text as the
        // command.
        onAirButton = createButton(ON_AIR_BUTTON_LABEL, ON_AIR_BUTTON_LABEL, onAirController);
        offAirButton = createButton(OFF_AIR_BUTTON_LABEL, OFF_AIR_BUTTON_LABEL, onAirController);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets.top = 2;
        // The label spans both button rows, anchored to the east.
        gbc.gridheight = 2;
        add(airLabel, gbc);

        gbc.insets.left = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.gridy = 0;

        // Admins get On and Off stacked in column 1, rows 0 and 1; others get three buttons side
        // by side in row 0, columns 1 to 3, with weighty 1 so the row takes the vertical space.
        if (isAdmin) {
            add(onAirButton, gbc);
            gbc.gridy = 1;
            add(offAirButton, gbc);
        } else {
            gbc.weighty = 1;
            add(playButton, gbc);
            gbc.gridx = 2;
            add(stopButton, gbc);
            gbc.gridx = 3;
            add(refreshButton, gbc);
        }

        // Sets the initial button enablement and label before any event arrives.
        onAirController.update();
    }

    /**
     * Refresh UI
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // JPanel's constructor calls updateUI before the fields are assigned, so the controller
        // can still be null here.
        if (onAirController != null) onAirController.updateOnOffAir();
    }

    private static JButton createButton(String title, String hint, ActionListener listener) {
        return createButton(title, hint, null, listener);
    }

    private static JButton createButton(String title, String hint, String actionCommand, ActionListener listener) {
        // All buttons share the same UI name.
        JButton button = UIName.set(new JButton(title), "TosOnAirPanel.2");
        button.setToolTipText(hint);
        button.addActionListener(listener);
        if (actionCommand != null) button.setActionCommand(actionCommand);
        return button;
    }

    private class TosOnAirController implements PropertyListener, AudioModelListener, ActionListener {
        private final AudioModel model;

        TosOnAirController(ContextDescriptor cd) {
            // The audio model is shared through the context, so play state changes made elsewhere
            // also reach update.
            model = AudioModel.KEY.getValue(cd);
            model.addAudioModelListener(this);
            cd.addListener(GlobalParametersProperty.KEY, this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JButton) {
                JButton source = (JButton) e.getSource();
                if (source == playButton) {
                    model.playTosBroadcast();
                } else if (source == stopButton) {
                    model.stop();
                } else if (source == refreshButton) {
                    // Refresh reloads the stream list in the context and does not touch playback.
                    AudioModel.STREAMS_KEY.refresh(cd);
                } else if (source == onAirButton) {
                    setOnAirMode(OnAirMode.ON);
                } else if (source == offAirButton) {
                    setOnAirMode(OnAirMode.OFF);
                }
                // Re-fired with the panel as source and the original command, for every handled
                // button.
                fireActionListeners(new ActionEvent(TosOnAirPanel.this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
            }
        }

        @Override
        public void playingError(String error_string) {};

        @Override
        public void propertyFired(PropertyKey<?> key) {
            // Only global-parameter changes matter; other property keys are ignored.
            if (key == GlobalParametersProperty.KEY) update();
        }

        @Override
        public void modelStateChanged() {
            update();
        }

        private void update() {
            // Play is disabled only while the broadcast itself plays, while stop is enabled
            // whenever anything is playing.
            playButton.setEnabled(!model.isTosBroadcastPlaying());
            stopButton.setEnabled(model.isPlaying());
            updateOnOffAir();
        }

        private void updateOnOffAir() {
            // The label follows the global parameters rather than the clicked button, so after On
            // Air is clicked the label changes only when the property reports the new mode.
            OnAirMode on_air_mode = GlobalParametersProperty.getGlobalParameters(cd).getOnAirMode();
            airLabel.setText(on_air_mode == OnAirMode.ON ? ON_AIR : OFF_AIR);
        }

        private void setOnAirMode(OnAirMode on_air_mode) {
            // A new GlobalParameters with only the on-air mode set is sent as an
            // UPDATE_GLOBAL_PARAMETERS request, with the controller as the request's source.
            GlobalParameters gp = new GlobalParameters();
            gp.setOnAirMode(on_air_mode);
            new Request(this, cd, ConfigurationDescriptor.UPDATE_GLOBAL_PARAMETERS, gp).send();
        }
    }
}
