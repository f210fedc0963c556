/*
 * Builds a panel of three stacked rows for one voice chat: a Listen control, a Speak control and a
 * closed-captions checkbox. It creates a VoiceChatAgent for the given chat id. It connects the
 * agent to each VoiceControl through an anonymous VoiceControlModel, which the control reads, and
 * a VoiceControlListener, which the control calls on user actions. As the agent's listener, the
 * panel refreshes both controls on every state change and forwards audio levels to their graphs as
 * fractions. The captions checkbox passes its state straight to agent.setReading.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatListener;
import com.fenvetro.tos.ui.user.plaf.VolumeControlType;

import java.awt.GridBagConstraints;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class VoiceChatControlPanel extends JPanel implements VoiceChatListener {
    private static final String MESSAGE_DISABLED = LocalizerHook.getString_u(
        "userbase.chat.VoiceChatControlPanel.MessageDisabled", "Disabled");

    public static final String LISTEN = LocalizerHook.getString_u(
        "userbase.chat.VoiceChatControlPanel.Listen", "Listen");
    public static final String SPEAK = LocalizerHook.getString_u(
        "userbase.chat.VoiceChatControlPanel.Speak", "Speak");
    public static final String CLOSED_CAPTIONS = LocalizerHook.getString_u(
            "userbase.chat.VoiceChatControlPanel.ClosedCaptions", "Closed Captions");

    private final VoiceChatAgent agent;
    private final VoiceControl listenControl;
    private final VoiceControl speakControl;
    private final ContextDescriptor cd;
    private final JCheckBox captionsCheckBox = UIName.set(new JCheckBox(CLOSED_CAPTIONS), "VoiceChatControlPanel.3");

    public VoiceChatControlPanel(ContextDescriptor cd, int chatId) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        agent = new VoiceChatAgent(cd, chatId);
        GridBagConstraints gbc = VoiceControlPanel.gbc();
        // REMAINDER makes each added component end its row, so the three components stack
        // vertically.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(listenControl = createListenControl(), gbc);
        add(speakControl = createSpeakControl(), gbc);
        add(captionsCheckBox, gbc);
        // The listener is set only after both controls exist, because every callback below
        // dereferences listenControl and speakControl.
        agent.setListener(this);
        captionsCheckBox.addActionListener(e -> agent.setReading(captionsCheckBox.isSelected()));
    }

    private VoiceControl createListenControl() {
        VoiceControlModel m = new VoiceControlModel() {
            @Override
            public double getVolumeBeforeMuting() {
                return agent.listenVolume.getVolumeBeforeMuting();
            }

            public double getVolume() {
                return agent.listenVolume.get();
            }

            public boolean isActive() {
                return agent.isListening();
            }

            // When the agent uses an external player, this returns false, and VoiceControl then
            // disables its checkbox, slider and graph.
            public boolean isEnabled() {
                return !agent.isExternalPlayer();
            }

            public String getMessage() {
                return agent.getListenStatusMessage();
            }

            // Only the Listen graph shows who is speaking; the Speak model returns an empty list.
            public List<String> getSpeakingUsers() {
                return agent.getSpeakingUsers();
            }
        };
        VoiceControlListener l = new VoiceControlListener() {
            public void selectionChanged(boolean selected) {
                // Unticking Listen turns voice off entirely through agent.off().
                if (selected) {
                    agent.listen();
                } else {
                    agent.off();
                }
            }

            public void volumeChanged(double volume) {
                agent.listenVolume.set(volume);
            }
        };
        VoiceControl control = UIName.set(new VoiceControl(LISTEN, m, l, VolumeControlType.SPEAKER), "VoiceChatControlPanel.1");
        // Only the Listen control gets an analytics reporter.
        control.initAnalyticsReporter(cd);
        return control;
    }

    private VoiceControl createSpeakControl() {
        VoiceControlModel m = new VoiceControlModel() {
            @Override
            public double getVolumeBeforeMuting() {
                return agent.speakVolume.getVolumeBeforeMuting();
            }

            public double getVolume() {
                return agent.speakVolume.get();
            }

            public boolean isActive() {
                return agent.isSpeaking();
            }

            // The Speak control is never disabled through the model, so its checkbox and slider
            // always follow setSelected.
            public boolean isEnabled() {
                return true;
            }

            public String getMessage() {
                // The Disabled text replaces the agent's speak status whenever the agent reports
                // itself disabled.
                if (agent.isDisabled()) {
                    return MESSAGE_DISABLED;
                } else {
                    return agent.getSpeakStatusMessage();
                }
            }

            public List<String> getSpeakingUsers() {
                return Collections.emptyList();
            }
        };
        VoiceControlListener l = new VoiceControlListener() {
            public void selectionChanged(boolean selected) {
                // Unticking Speak does not turn voice off; it drops back to listening through
                // agent.listen().
                if (selected) {
                    agent.speak();
                } else {
                    agent.listen();
                }
            }

            public void volumeChanged(double volume) {
                agent.speakVolume.set(volume);
            }
        };
        return UIName.set(new VoiceControl(SPEAK, m, l, VolumeControlType.MICROPHONE), "VoiceChatControlPanel.2");
    }

    public VoiceControl getListenControl() {
        return listenControl;
    }

    // -------------------- VoiceChat Listener --------------------

    public void voiceStateChanged() {
        listenControl.notifyModelChanged();
        speakControl.notifyModelChanged();
    }

    public void listenLevelUpdated(int level) {
        // The level is divided by 32767, the largest signed 16-bit value, so a level of 16384 is
        // reported as about 0.5.
        listenControl.reportLevel(level / 32767.0);
    }

    public void speakLevelUpdated(int level) {
        double reported = level / 32767.0;
        double volume = agent.speakVolume.get();
        // The normalized level is divided by the current speak volume. For example, 16384 at
        // volume 2.0 reports about 0.25. A volume of zero reports 0 instead of dividing.
        speakControl.reportLevel(volume == 0 ? 0 : reported / volume);
    }
}
