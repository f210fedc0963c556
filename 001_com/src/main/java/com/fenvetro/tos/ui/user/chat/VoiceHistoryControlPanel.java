/*
 * Provides history playback for one chat: a Play control, a position slider scaled to 0..1000 and
 * a label showing the current timestamp. The panel owns a VoiceChatAgent and listens to it. Moving
 * the slider maps its value linearly onto the agent's min..max history position and seeks there.
 * The agent's voiceStateChanged callback maps the position back onto the slider, bracketed by the
 * EventController so the slider listener skips those moves. The Play control reads its state
 * through an adapter model over the agent and reports user actions through a listener that starts
 * or stops playback or changes the volume.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatListener;
import com.fenvetro.tos.ui.user.plaf.VolumeControlType;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * History Control Panel.
 * Used as a voice history playback component
 *
 */
public class VoiceHistoryControlPanel extends JPanel implements VoiceChatListener {

    // ========== Localizable Strings ==========

    private static final String SKIPPING_SILENCE = LocalizerHook.getString_u("userbase.chat.VoiceHistoryControlPanel.SkippingSilence", "Skipping silence...");

    /**
     * One slider step covers a thousandth of the history range.
     */
    private static final int MAX_POSITION_SLIDER_VALUE = 1000;

    public static final String PLAY = LocalizerHook.getString_u("userbase.chat.VoiceHistoryControlPanel.Play", "Play");

    // ========== logic classes ==========

    private final VoiceChatAgent agent;


    // ========== UI elements ==========

    private final JSlider positionSlider;
    private final JLabel positionLabel;

    private final EventController ec = new EventController();
    private final VoiceControl playControl;


    // ========== Constructors and Initialization ==========

    public VoiceHistoryControlPanel(ContextDescriptor cd, int chat_id) {
        super(new EnhancedGridBagLayout());
        agent = new VoiceChatAgent(cd, chat_id);
        // Swing also calls updateUI on look-and-feel changes, so the override reapplies the
        // controlText colour each time instead of setting it only once.
        positionLabel = (JLabel) UIName.set(new JLabel("") {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("controlText"));
            }
        }, "VoiceHistoryControlPanel.2");

        GridBagConstraints gbc = VoiceControlPanel.gbc();
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        add(playControl = createPlayControl(), gbc);
        add(positionSlider = UIName.set(new JSlider(0, 0, MAX_POSITION_SLIDER_VALUE, 0), "VoiceHistoryControlPanel.3"), gbc);
        add(positionLabel, gbc);
        positionSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Skips changes made by voiceStateChanged, which wraps its setValue in ec.enter()
                // and ec.leave(), so syncing the slider does not seek the agent again.
                if (ec.busy()) {
                    return;
                }
                long range = agent.getMaxHistoryPosition() - agent.getMinHistoryPosition();
                // Int times long is computed in long, and multiplying before dividing keeps
                // precision. Example: min 1000, max 21000, slider 250 gives 1000 + 250 * 20000 /
                // 1000 = 6000. An empty range seeks to min.
                long new_position = agent.getMinHistoryPosition() + positionSlider.getValue() * range / MAX_POSITION_SLIDER_VALUE;
                agent.setHistoryPosition(new_position);
            }
        });
        agent.setListener(this);
    }


    /**
     * Each method reads the agent when it is called rather than caching values.
     */
    private VoiceControlModel createVoiceControlModel() {
        return new VoiceControlModel() {
            @Override
            public double getVolumeBeforeMuting() {
                return agent.listenVolume.getVolumeBeforeMuting();
            }

            @Override
            public double getVolume() {
                return agent.listenVolume.get();
            }

            @Override
            public boolean isActive() {
                return agent.isHistoryPlaying();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getMessage() {
                // Message precedence: the agent's listen status first, then the skipping notice
                // while silence is being skipped, otherwise null.
                String listen_status = agent.getListenStatusMessage();
                if (listen_status != null) {
                    return listen_status;
                }
                if (agent.isHistorySkipping()) {
                    return SKIPPING_SILENCE;
                }
                return null;
            }

            @Override
            public List<String> getSpeakingUsers() {
                return agent.getSpeakingUsers();
            }
        };
    }

    private VoiceControlListener createVoiceControlListener() {
        return new VoiceControlListener() {
            @Override
            public void selectionChanged(boolean selected) {
                // Toggling the Play control starts or stops history playback; isActive above then
                // reflects agent.isHistoryPlaying().
                if (selected) {
                    agent.historyStart();
                } else {
                    agent.historyStop();
                }
            }

            @Override
            public void volumeChanged(double volume) {
                // Writes the same listenVolume that getVolume and getVolumeBeforeMuting read back.
                agent.listenVolume.set(volume);
            }
        };
    }

    private VoiceControl createPlayControl() {
        VoiceControlModel model = createVoiceControlModel();
        VoiceControlListener listener = createVoiceControlListener();
        return UIName.set(new VoiceControl(PLAY, model, listener, VolumeControlType.SPEAKER), "VoiceHistoryControlPanel.1");
    }


    // ========== VoiceChatListener implementation ==========

    @Override
    public void voiceStateChanged() {
        // The play control is refreshed on every state change; the slider and the label only while
        // in history mode.
        playControl.notifyModelChanged();
        if (!agent.isHistoryMode()) {
            return;
        }
        ec.enter();
        try {
            long range = agent.getMaxHistoryPosition() - agent.getMinHistoryPosition();
            // The range check avoids dividing by zero, and an empty range leaves the slider where
            // it was. Example: min 1000, max 21000, position 6000 gives 1000 * 5000 / 20000 = 250.
            if (range > 0) {
                positionSlider.setValue((int) (MAX_POSITION_SLIDER_VALUE * (agent.getHistoryPosition() - agent.getMinHistoryPosition()) / range));
            }
        } finally {
            ec.leave();
        }
        // Set even when the range is empty, so the timestamp stays current when the slider cannot
        // move.
        positionLabel.setText(CommonFormatters.formatDateTime(agent.getHistoryPosition()));
    }

    @Override
    public void listenLevelUpdated(int level) {
        // Scales the raw level by Short.MAX_VALUE and divides by the current volume, so the meter
        // shows the level before volume is applied: level 16384 at volume 0.5 gives about 0.5 /
        // 0.5 = 1.0. Zero volume reports 0 rather than dividing by zero.
        double reported = level / (double) Short.MAX_VALUE;
        double volume = agent.listenVolume.get();
        playControl.reportLevel(volume == 0 ? 0 : reported / volume);
    }

    /**
     * Speaking levels play no part in this playback-only panel.
     */
    @Override
    public void speakLevelUpdated(int level) {
    }

}
