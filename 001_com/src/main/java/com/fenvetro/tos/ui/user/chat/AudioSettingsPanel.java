/*
 * Audio settings panel with a playback section and a recording section. Each section has an info
 * text, a vertical volume slider next to a level graph, and a toggle button. User actions go to
 * the model, and the model's listener updates button captions and graph enablement. As a voice
 * chat listener the panel copies volumes and status messages from the model on each state change,
 * and feeds level samples into the two graphs. As a Scrollable it follows the viewport's width and
 * scrolls vertically.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.ExtentSlider;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class AudioSettingsPanel extends JPanel implements VoiceChatListener, Scrollable {
    private static final String LISTEN_BUTTON_TEXT_DESELECTED = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.ListenButtonTextDeselected", "Play sample"); //NON-NLS
    private static final String LISTEN_BUTTON_TEXT_SELECTED = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.ListenButtonTextSelected", "Stop playing"); //NON-NLS
    private static final String SPEAK_BUTTON_TEXT_DESELECTED = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.SpeakButtonTextDeselected", "Test mic"); //NON-NLS
    private static final String SPEAK_BUTTON_TEXT_SELECTED = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.SpeakButtonTextSelected", "Stop test"); //NON-NLS
    private static final String PLAYBACK_INFO_TEXT = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.PlaybackInfoText", //NON-NLS
        "Please press \"Play Sample\" button and verify that sample audio comes through your speakers. " +
        "If you cannot hear sample then check that your headphone or speakers are plugged in, turned on, " +
        "their volume is adjusted to audible levels, and your operating system is configured properly to " +
        "play sounds. If you are having any difficulties please call thinkorswim support.");
    private static final String RECORDING_INFO_TEXT = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.RecordingInfoText", //NON-NLS
        "Please say anything into you microphone and verify that green audio level indicator goes up and down " +
        "in response to your speech indicating that it is being recognized by thinkorswim application. " +
        "If green indicator stays level all the time then please check that your microphone is plugged in " +
        "and turned on, and your operating system is configured properly to record sounds from your microphone. " +
        "If you are having any difficulties please call thinkorswim support.");
    private static final String PLAYBACK = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.Playback", //NON-NLS
        "Playback");
    private static final String RECORDING = LocalizerHook.getString_u(
        "userbase.chat.AudioSettingsPanel.Recording",//NON-NLS
        "Recording"

    );

    private JSlider listenVolumeSlider;
    private JSlider speakVolumeSlider;

    private AudioGraph listenGraph;
    private AudioGraph speakGraph;


    private JButton listenButton;
    private JButton speakButton;
    private final AudioSettingsPanelModel model;

    public AudioSettingsPanel(ContextDescriptor cd) {
        super(new SeahorseVerticalLineLayout(1.0F));
        setBorder(FormConst.createContainerGapBorder());
        // The listener refers to the buttons and graphs, which only exist after both sections are
        // built, so the two set*Selected calls must come after the add calls.
        model = new AudioSettingsPanelModel(cd,
                this,
                new AudioSettingsPanelModel.Listener() {
                    @Override
                    public void selectSpeak(boolean selected) {
                        speakButton.setText(selected ? SPEAK_BUTTON_TEXT_SELECTED : SPEAK_BUTTON_TEXT_DESELECTED);
                        speakGraph.setEnabled(selected);
                    }

                    @Override
                    public void selectListen(boolean selected) {
                        listenButton.setText(selected ? LISTEN_BUTTON_TEXT_SELECTED : LISTEN_BUTTON_TEXT_DESELECTED);
                        listenGraph.setEnabled(selected);
                    }
        });
        add(createPlaybackPanel());
        add(createRecordingPanel());
        // Both toggles start deselected, which sets the deselected captions and disables the
        // graphs.
        model.setListenSelected(false);
        model.setSpeakSelected(false);
    }

    private JPanel createRecordingPanel() {
        // The slider range is 0..300, while voiceStateChanged writes 100 * volume, so a volume of
        // 1.0 sits at 100 and 3.0 at the top.
        int volume = AudioSettingsPanelModel.getScaledVolume(model.getSpeakVolume());
        speakVolumeSlider = UIName.set(
            new ExtentSlider(SwingConstants.VERTICAL, 0, 300, volume),
            "AudioSettingsPanel.5");
        // Every slider move passes the raw integer position to the model.
        speakVolumeSlider.addChangeListener(e -> model.setSpeakVolume(speakVolumeSlider.getValue()));
        // Holds 1600 samples, which is also the graph's preferred width in pixels.
        speakGraph = UIName.set(new AudioGraph(800 * 2), "AudioSettingsPanel.2");
        speakButton = UIName.set(
            new JButton(SPEAK_BUTTON_TEXT_DESELECTED), "AudioSettingsPanel.1");
        // The button only toggles the model; its caption changes when the model calls selectSpeak.
        speakButton.addActionListener(e -> model.toggleSpeaking());

        return createSettingsPanel(RECORDING, RECORDING_INFO_TEXT, speakVolumeSlider, speakGraph, speakButton);
    }

    private JPanel createPlaybackPanel() {
        int volume = AudioSettingsPanelModel.getScaledVolume(model.getListenVolume());
        listenVolumeSlider = UIName.set(
            new ExtentSlider(SwingConstants.VERTICAL, 0, 300, volume),
            "AudioSettingsPanel.6");
        listenVolumeSlider.addChangeListener(e -> model.setListenVolume(listenVolumeSlider.getValue()));
        listenGraph = UIName.set(new AudioGraph(800 * 2), "AudioSettingsPanel.3");
        listenButton = UIName.set(new JButton(LISTEN_BUTTON_TEXT_DESELECTED), "AudioSettingsPanel.7");
        // Same pattern as the recording section: the caption follows the model via selectListen.
        listenButton.addActionListener(e -> model.toggleSample());

        return createSettingsPanel(PLAYBACK, PLAYBACK_INFO_TEXT, listenVolumeSlider, listenGraph, listenButton);
    }

    private static JPanel createSettingsPanel(String title, String infoText, JSlider slider, AudioGraph graph,
        JButton checkBox) {
        JPanel panel = UIName.set(
            new JPanel(new SeahorseVerticalLineLayout(1.0F)),
            "AudioSettingsPanel.10"
        );
        panel.setBorder(new SeahorseTitledBorder(title));
        panel.add(UIName.set(new MultilineLabel(infoText), "AudioSettingsPanel.8"));
        CustomPanel sliderPlusGraph = UIName.set(new CustomPanel(new SeahorseBorderLayout(2.0f, 0.0f)),
            "AudioSettingsPanel.4");
        sliderPlusGraph.add(slider, BorderLayout.WEST);
        sliderPlusGraph.add(graph, BorderLayout.CENTER);
        // Gives the slider and graph row a fixed layout size scheme instead of the default.
        sliderPlusGraph.setLayoutSizeSchemeGetter(
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(null, 9.0f))));
        panel.add(sliderPlusGraph);
        JPanel buttonPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)),
            "AudioSettingsPanel.9");
        buttonPanel.add(checkBox);
        panel.add(buttonPanel);

        return panel;
    }

    public void leaveSettings() {
        model.leaveSettings();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The viewport's preferred size is the whole panel.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Scrolling moves 10 pixels per step, whatever the direction or orientation.
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width makes the panel shrink with the viewport, so the multiline
        // info texts wrap instead of scrolling sideways.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Not tracking the height lets a taller panel scroll vertically.
        return false;
    }

    @Override
    public void voiceStateChanged() {
        double listen_volume = model.getListenVolume();
        // Slider position is 100 times the volume, e.g. 1.5 -> 150; the same volume becomes the
        // graph's draw scale.
        listenVolumeSlider.setValue((int) (100 * listen_volume));
        listenGraph.setScale(listen_volume);
        listenGraph.setUrgentMessage(model.getListenStatusMessage());
        // The toggle state follows what the model reports as playing, so the caption and graph
        // match the actual playback.
        model.setListenSelected(model.isSamplePlaying());

        double speak_volume = model.getSpeakVolume();
        speakVolumeSlider.setValue((int) (100 * speak_volume));
        speakGraph.setScale(speak_volume);
        speakGraph.setUrgentMessage(model.getSpeakStatusMessage());
        model.setSpeakSelected(model.isSpeaking());
    }

    @Override
    public void listenLevelUpdated(int level) {
        // Maps a 16-bit level to 0..1 (16384 -> about 0.5); the graph's scale then multiplies it
        // by the listen volume.
        listenGraph.addValue(level / 32767.);
    }

    @Override
    public void speakLevelUpdated(int level) {
        double new_level = level / 32767.;
        double volume = model.getSpeakVolume();
        // Dividing by the volume cancels the graph's scale, so the drawn bar shows the raw mic
        // level. Level 16384 at volume 2 stores 0.25 and draws 0.5. A volume of 0 stores 0, and
        // values over 1 are capped by addValue.
        speakGraph.addValue(volume > 0 ? new_level / volume : 0);
    }
}
