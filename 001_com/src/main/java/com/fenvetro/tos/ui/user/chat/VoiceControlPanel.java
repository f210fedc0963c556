/*
 * Lays out a voice chat strip with a label, a Save checkbox and a Playback checkbox on one row,
 * and a live chat panel and a history panel below, only one of which is shown at a time. The panel
 * owns a VoiceChatAgent and registers itself as its listener. The Playback checkbox only asks the
 * agent to switch history mode; the agent's voiceStateChanged callback then syncs the checkbox and
 * swaps the two subpanels. The Save checkbox starts or stops recording to a chosen WAV file
 * through the same agent.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatListener;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NonNls;

/**
 * Voice Control Panel.
 * Base component for voice playback and recording
 *
 */
public class VoiceControlPanel extends JPanel implements VoiceChatListener {

    @NonNls
    public static final String WAV_EXTENSION = ".wav";

    /**
     * True only when the JVM system property voice.debug is set to true (case ignored); it is read
     * once, at class load, and decides whether the debug text area is added and refreshed.
     */
    private final static boolean SHOW_DEBUG = Boolean.getBoolean("voice.debug");

    // ========== Localizable Strings ==========

    public static final String VOICE_CHAT = LocalizerHook.getString_u("userbase.chat.VoiceControlPanel.VoiceChat", "Voice Chat");
    public static final String PLAYBACK = LocalizerHook.getString_u("userbase.chat.VoiceControlPanel.Playback", "Playback");

    // ========== logic classes ==========

    private final VoiceChatAgent agent;

    // ========== UI elements ==========

    private final VoiceChatControlPanel chatPanel;
    private final VoiceHistoryControlPanel historyPanel;
    private final JCheckBox saveToDisk;
    private final JCheckBox historyModeCheckbox;
    /**
     * Created for every instance but only added to the layout and updated when SHOW_DEBUG is on.
     */
    private final JTextArea debuginfo = UIName.set(new JTextArea(), "VoiceControlPanel.6");


    // ========== Constructors and Initialization ==========

    public VoiceControlPanel(ContextDescriptor cd, int chat_id) {
        super(new EnhancedGridBagLayout());
        // Each subpanel built below creates its own agent from the same descriptor and chat id;
        // this one drives the mode, the recording and the debug text.
        agent = new VoiceChatAgent(cd, chat_id);

        GridBagConstraints gbc = gbc();

        // The debug area takes a full row with weighty 1 so it absorbs spare height; weighty and
        // gridwidth are reset afterwards so the rows below do not inherit them.
        if (SHOW_DEBUG) {
            debuginfo.setFont(new Font("Monospaced", Font.PLAIN, 12));
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1;
            add(debuginfo, gbc);
            gbc.weighty = 0;
            gbc.gridwidth = 1;
        }

        // Only the label gets a 5-pixel left inset; the later components go back to the 2 pixels
        // set by gbc().
        gbc.insets.left = 5;
        add(UIName.set(new JLabel(VOICE_CHAT), "VoiceControlPanel.5"), gbc);
        gbc.insets.left = 2;
        add(saveToDisk = UIName.set(new JCheckBox(Buttons.SAVE), "VoiceControlPanel.4"), gbc);
        // REMAINDER ends the first row after the Playback checkbox, so the label, Save and
        // Playback share one row and each subpanel below fills a row of its own.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(historyModeCheckbox = UIName.set(new JCheckBox(PLAYBACK, false), "VoiceControlPanel.3"), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(chatPanel = UIName.set(new VoiceChatControlPanel(cd, chat_id),
            "VoiceControlPanel.1"), gbc);
        add(historyPanel = UIName.set(new VoiceHistoryControlPanel(cd, chat_id),
            "VoiceControlPanel.2"), gbc);
        setBorder(ChatConstants.PANEL_BORDER);

        // Starts in live mode: the history panel stays hidden until voiceStateChanged finds the
        // agent in history mode.
        historyPanel.setVisible(false);
        historyModeCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                agent.setHistoryMode(historyModeCheckbox.isSelected());
            }
        });
        saveToDisk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ticking opens a save dialog and unticking passes null to record. A path without
                // the suffix gets .wav appended, so /tmp/call becomes /tmp/call.wav while
                // /tmp/call.wav is kept; endsWith is case-sensitive, so call.WAV becomes
                // call.WAV.wav.
                if (saveToDisk.isSelected()) {
                    File file = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.VOICE);
                    if (FileChooserManager.isFileChoosed(file)) {
                        String filename = file.getPath();
                        if (filename.endsWith(WAV_EXTENSION)) {
                            agent.record(filename);
                        } else {
                            agent.record(filename + WAV_EXTENSION);
                        }
                    } else {
                        // A cancelled dialog clears the tick, so the checkbox does not show a
                        // recording that was never requested.
                        saveToDisk.setSelected(false);
                    }
                } else {
                    agent.record(null);
                }
            }
        });
        // Registered last, after every field the callbacks touch has been assigned.
        agent.setListener(this);
    }


    // ========== API ==========

    public ChatPanelControl getListenControl() {
        // Returns a fresh adapter on every call; it forwards setSelected to the chat panel's
        // listen control and looks that control up anew each time.
        return new ChatPanelControl() {
            @Override
            public void setSelected(boolean selected) {
                chatPanel.getListenControl().setSelected(selected);
            }
        };
    }


    // ========== VoiceChatListener implementation ==========

    @Override
    public void voiceStateChanged() {
        // Keeps the checkbox in step with the agent even when the mode changes by another path,
        // and shows exactly one of the history and chat panels.
        historyModeCheckbox.setSelected(agent.isHistoryMode());
        historyPanel.setVisible(agent.isHistoryMode());
        chatPanel.setVisible(!agent.isHistoryMode());
        if (SHOW_DEBUG) {
            debuginfo.setText(agent.getDebugText());
        }
    }

    @Override
    public void listenLevelUpdated(int level) {
        if (SHOW_DEBUG) {
            debuginfo.setText(agent.getDebugText());
        }
    }

    @Override
    public void speakLevelUpdated(int level) {
        if (SHOW_DEBUG) {
            debuginfo.setText(agent.getDebugText());
        }
    }


    /**
     * Returns a new constraints object per call, so callers, VoiceHistoryControlPanel included,
     * may change it freely: fill BOTH, anchor NORTHEAST, weightx 1 for horizontal stretch and
     * 2-pixel insets on every side.
     */
    static GridBagConstraints gbc() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.insets.top = 2;
        gbc.insets.bottom = 2;
        gbc.insets.left = 2;
        gbc.insets.right = 2;
        return gbc;
    }


}
