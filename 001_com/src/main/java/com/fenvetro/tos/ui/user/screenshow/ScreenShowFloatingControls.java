/*
 * Runs a small always-on-top window for starting and stopping screen video capture and audio
 * capture in one chat, with recording volume, zoom, captions and a running-seminar readout. Every
 * button and menu item goes to actionPerformed, which changes the videoActive and audioActive
 * flags through setVideoActive and setAudioActive. Those setters push state to the two capturers
 * and refresh the buttons and labels, and sendStreamTypesChanged then announces the combined
 * stream set. The instance registers itself under KEY in the context descriptor, and propertyFired
 * tears everything down once KEY names another value or ScreenShowCentral is gone. Recording
 * volume is read from ScreenShowCentral when the window is built and written back on teardown.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.media.voice.VoiceFormat;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.TitledMessage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.ExtentSlider;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowCentral;
import com.fenvetro.tos.ui.user.centrals.chat.voice.SoundCapturer;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCatalogAdapter;
import com.fenvetro.tos.ui.user.chat.AudioGraph;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Screen Show controls panel.
 */
public class ScreenShowFloatingControls extends JFrame implements PropertyListener, SoundCapturer.Listener,
    CaptureController, ActionListener
{
    private static final String ZOOM_100 = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Zoom100", "Zoom 100%");
    private static final String ZOOM_75 = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Zoom75", "Zoom 75%");
    private static final String ZOOM_50 = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Zoom50", "Zoom 50%");
    private static final String ZOOM_30 = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Zoom30", "Zoom 30%");
    /**
     * ZOOM_TITLES and ZOOM_VALUES are parallel arrays: the menu item at index i applies the factor
     * at index i, so index 2 ("Zoom 50%") applies 0.5.
     */
    private static final String[] ZOOM_TITLES = {ZOOM_100, ZOOM_75, ZOOM_50, ZOOM_30};
    private static final double[] ZOOM_VALUES = {1.0, 0.75, 0.5, 0.3};
    private static final String STARTED_STATUS = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.StartedStatus", "STARTED");
    private static final String DISABLED_STATUS = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.DisabledStatus", "DISABLED");
    private static final VoiceFormat SCREEN_SHOW_RECORDING_FORMAT = VoiceFormat.VORBIS_Q1_48K;
    private static final int SCREEN_SHOW_RECORDING_BUFFER_LENGTH = 1000;
    private static final String START_ALL_TEXT = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.StartAllText", "<html><center>START<br>ALL</center></html>");
    private static final String STOP_ALL_TEXT = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.StopAllText", "<html><center>STOP<br>ALL</center></html>");
    private static final int SPACING = 4;
    /**
     * Sizes the seminar labels at 24 times the width of a one-character label, so the column width
     * follows the font rather than the seminar name currently shown.
     */
    private static final int SEMINAR_STATUS_PANEL_WIDTH = 24 * new JLabel("X").getPreferredSize().width;
    private static final String REQUEST_SENT_TITLE = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.RequestSentTitle", "Done");
    private static final String REQUEST_SENT_MESSAGE = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.RequestSentMessage", "Request to switch was sent to viewers");
    private static final String START = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Start", "Start");
    private static final String STOP = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Stop", "Stop");
    private static final String MORE = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.More", "More...");
    private static final String SCREEN_SHOW_CAPTURE_CONTROLS = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.ScreenShowCaptureControls", "ScreenShow capture controls");
    private static final String STOPPED_STATUS = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.StoppedStatus", "STOPPED");
    private static final String SETUP_CAPTURE_AREA = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.SetupCaptureArea", "Setup capture area...");
    private static final String CAPTURING_IS_ACTIVE = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.CapturingIsActive",
        "Capturing is active. Closing this panel will stop the capturing.\nDo you wish to continue?");
    private static final String STOP_CAPTURING = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.StopCapturing", "Stop capturing?");
    private static final String SWITCH_TO_MY_SCREEN_SHOW = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.SwitchToMyScreenShow", "Switch to my Screen Show");
    private static final String SWITCH_VIEWERS_TO_THIS_SCREEN_SHOW = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.SwitchViewersToThisScreenShow", "Switch viewers to this Screen Show if several Screen Shows are active");
    private static final String SEMINAR_IS_RUNNING = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.SeminarIsRunning", "Seminar is running:");
    private static final String SEMINARS_ARE_RUNNING = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.SeminarsAreRunning", " seminars are running");
    private static final String NO_RUNNING_SEMINARS = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.NoRunningSeminars", "No running seminars");
    private static final String GENERATE_CLOSED_CAPTIONS = LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.GenerateClosedCaptions", "Generate Closed Captions");
    // view
    private final ContextDescriptor cd;
    /**
     * Field initializers run in textual order before the constructor body, so the menu already
     * exists when the constructor adds items to it through createMenuItem.
     */
    private final JPopupMenu menu = createPopupMenu();
    private final JButton startStopButton = createButton(START_ALL_TEXT);
    private final JButton startVideoButton = createButton(START);
    private final JButton stopVideoButton = createButton(STOP);
    private final JButton startAudioButton = createButton(START);
    private final JButton stopAudioButton = createButton(STOP);
    private final JButton menuButton = createButton(MORE);
    private final JLabel videoLabel = new JLabel(LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Video", "Video"));
    private final JLabel audioLabel = new JLabel(LocalizerHook.getString_u(
        "userbase.screenshow.ScreenShowFloatingControls.Audio", "Audio"));
    private final JCheckBox captionsCheckBox = UIName.set(new JCheckBox(GENERATE_CLOSED_CAPTIONS, true), "ScreenShowFloatingControls.14");
    private final CustomLabel videoStatusLabel = UIName.set(new CustomLabel(STOPPED_STATUS), "ScreenShowFloatingControls.5");
    /**
     * The slider's listener uses audioCapturer and audioGraph, which are assigned later in the
     * constructor, so the constructor's setValue call must stay after both are created.
     */
    private final JSlider volumeSlider = createVolumeSlider();
    private final JLabel seminarStatusLabel = UIName.set(new JLabel(), "ScreenShowFloatingControls.6");
    private final JLabel seminarNameLabel = UIName.set(new JLabel(), "ScreenShowFloatingControls.7");
    /**
     * Not final because layoutPanel builds the graph only after measuring the widths of the slider
     * and buttons.
     */
    private AudioGraph audioGraph;
    private final JMenuItem[] zoom;
    private final JMenuItem requestSwitch;
    /**
     * Stays null unless the capture provider is a DesktopCapturer; a real event source never
     * equals null, so the setup-area branch in actionPerformed cannot fire without it.
     */
    private JMenuItem setupArea;
    // controller
    private final ScreenShowCentral ssc;
    private final SeminarAgent seminarAgent;
    private final CaptureProvider captureProvider;
    private final ScreenShowCapturer videoCapturer;
    private final SoundCapturer audioCapturer;
    /**
     * Holds the capture provider itself when it also implements CaptureListener, otherwise null,
     * and every notify call guards against null.
     */
    private final CaptureListener captureListener;
    /**
     * Flags hold the state the user asked for; disabled suppresses actual video capture without
     * clearing videoActive, so enabling again resumes it.
     */
    private boolean audioActive;
    private boolean videoActive;
    private boolean disabled;

    public ScreenShowFloatingControls(ContextDescriptor cd, int chatId, CaptureProvider captureProvider, GraphicsConfiguration gc) {
        super(SCREEN_SHOW_CAPTURE_CONTROLS, gc);
        this.cd = cd;
        this.captureProvider = captureProvider;
        captureListener = captureProvider instanceof CaptureListener ? (CaptureListener) captureProvider : null;
        videoCapturer = new ScreenShowCapturer(cd, chatId, captureProvider);
        audioCapturer = new SoundCapturer(cd, chatId, SCREEN_SHOW_RECORDING_FORMAT, SCREEN_SHOW_RECORDING_BUFFER_LENGTH);
        audioCapturer.setListener(this);
        setIconImages(DetachedFrame.getTitleImages(cd));
        layoutPanel();
        setResizable(false);
        setAlwaysOnTop(true);
        // Menu order follows call order: the optional setup item and its separator, then the four
        // zoom items, then a separator and the switch item.
        if (captureProvider instanceof DesktopCapturer) {
            setupArea = createMenuItem(SETUP_CAPTURE_AREA);
            menu.addSeparator();
        }
        zoom = createZoomMenuItems();
        requestSwitch = createSwitchMenuItem();
        // Closing is left to the windowClosing handler, which asks for confirmation only while
        // audio or video is active; answering anything but Yes keeps the window open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if ((audioActive || videoActive) && Dialogs.showConfirm(ScreenShowFloatingControls.this, CAPTURING_IS_ACTIVE, STOP_CAPTURING, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;
                close();
            }
        });

        // Once this instance is registered, a later change of KEY to another value makes
        // propertyFired close this one.
        KEY.setValue(cd, this);
        cd.addListener(KEY, this);
        cd.addListener(ScreenShowCentral.KEY, this);
        ssc = ScreenShowCentral.lookup(cd);
        seminarAgent = new SeminarAgent(cd, chatId);
        seminarAgent.setCatalogListener(new SeminarCatalogAdapter() {
            @Override
            public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {
                updateSeminarStatus();
            }
        });
        // Restores the saved volume as a fraction of the slider maximum, e.g. 0.6 × 100 gives
        // position 60.
        volumeSlider.setValue((int) (ssc.getDefaultRecordingVolume() * volumeSlider.getMaximum()));
        updateSeminarStatus();
        // Setting both streams inactive pushes the stopped state to the capturers and sets button
        // visibility and status labels before pack measures the window.
        setAudioActive(false);
        setVideoActive(false);
        pack();
    }

    private void layoutPanel() {
        Font captionFont = audioLabel.getFont();
        audioLabel.setFont(captionFont);
        videoLabel.setFont(captionFont);
        seminarStatusLabel.setFont(captionFont);
        // The audio graph gets the width of the widest of the slider, the start and stop buttons
        // and the More button, so it lines up with that column.
        int width = 0;
        width = Math.max(width, volumeSlider.getPreferredSize().width);
        width = Math.max(width, startVideoButton.getPreferredSize().width);
        width = Math.max(width, stopVideoButton.getPreferredSize().width);
        width = Math.max(width, menuButton.getPreferredSize().width);
        audioGraph = UIName.set(new AudioGraph(width), "ScreenShowFloatingControls.13");
        // Sizes the status label to the widest of its three possible texts, so switching between
        // them never changes the window's width.
        int statusLabelWidth = 0;
        statusLabelWidth = Math.max(statusLabelWidth, UIName.set(new JLabel(STARTED_STATUS), "ScreenShowFloatingControls.9").getPreferredSize().width);
        statusLabelWidth = Math.max(statusLabelWidth, UIName.set(new JLabel(STOPPED_STATUS), "ScreenShowFloatingControls.1").getPreferredSize().width);
        statusLabelWidth = Math.max(statusLabelWidth, UIName.set(new JLabel(DISABLED_STATUS), "ScreenShowFloatingControls.11").getPreferredSize().width);
        videoStatusLabel.setPreferredSize(new Dimension(statusLabelWidth, videoStatusLabel.getPreferredSize().height));
        // Fixes the preferred size measured with START ALL text, so changing to STOP ALL does not
        // resize the window.
        startStopButton.setPreferredSize(startStopButton.getPreferredSize());

        // In the constraints below, sgy and sgx put components into shared height and width
        // groups, and hidemode 3 makes an invisible button take no space, so each start/stop pair
        // shows as one slot.
        setLayout(new MigLayout("ins 2, gap " + SPACING + ' ' + SPACING));
        add(startStopButton, "grow");
        addDivisor();
        add(videoLabel, "split 2, flowy, sgy line");
        add(videoStatusLabel, "sgy line");
        add(startVideoButton, "split 2, flowy, hidemode 3, sgy row, sgx column");
        add(stopVideoButton, "split 2, flowy, hidemode 3, sgy row, sgx column");
        add(menuButton, "sgy row, sgx column");
        addDivisor();
        JPanel audioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        audioPanel.add(audioLabel);
        audioPanel.add(Box.createHorizontalStrut(15));
        audioPanel.add(captionsCheckBox);
        add(audioPanel, "split 2, flowy, sgy row");
        add(audioGraph, "sgy row, sgx column");
        add(startAudioButton, "split 2, flowy, hidemode 3, sgy row, sgx column");
        add(stopAudioButton, "split 2, flowy, hidemode 3, sgy row, sgx column");
        add(volumeSlider, "sgy row");
        addDivisor();
        add(seminarStatusLabel, "split 2, flowy, sgy row, w " + SEMINAR_STATUS_PANEL_WIDTH);
        add(seminarNameLabel, "sgy row, w " + SEMINAR_STATUS_PANEL_WIDTH);
    }

    private void addDivisor() {
        // The pad pulls the separator's top edge up and pushes its bottom edge down by SPACING - 2
        // pixels (2 with SPACING 4), so it reaches past the row height.
        add(UIName.set(new JSeparator(SwingConstants.VERTICAL), "ScreenShowFloatingControls.8"), "growy, pad -" + (SPACING - 2) + " 0 " + (SPACING - 2) + " 0");
    }

    private JButton createButton(String name) {
        // All buttons share one UI name and this window as their listener, and actionPerformed
        // tells them apart by object identity.
        JButton button = UIName.set(new JButton(name), "ScreenShowFloatingControls.2");
        button.addActionListener(this);
        return button;
    }

    private static JPopupMenu createPopupMenu() {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "ScreenShowFloatingControls.4");
        menu.setLightWeightPopupEnabled(false); // make window-like popup
        return menu;
    }

    /**
     * Each item is appended to the menu as it is created and routed to actionPerformed.
     */
    private JMenuItem createMenuItem(String name) {
        JMenuItem item = UIName.set(new JMenuItem(name), "ScreenShowFloatingControls.12");
        menu.add(item);
        item.addActionListener(this);
        return item;
    }

    private JMenuItem[] createZoomMenuItems() {
        JMenuItem[] zoom = new JMenuItem[4];
        for (int i = 0; i < ZOOM_TITLES.length; i++)
            zoom[i] = createMenuItem(ZOOM_TITLES[i]);
        // The 100% item starts disabled, marking it as the selected zoom; choosing another zoom in
        // actionPerformed moves the disabled mark to that item.
        zoom[0].setEnabled(false);
        return zoom;
    }

    private JMenuItem createSwitchMenuItem() {
        menu.addSeparator();
        final JMenuItem requestFocus = createMenuItem(SWITCH_TO_MY_SCREEN_SHOW);
        requestFocus.setToolTipText(SWITCH_VIEWERS_TO_THIS_SCREEN_SHOW);
        return requestFocus;
    }

    private JSlider createVolumeSlider() {
        // Range 0 to 100, starting at 100; the listener turns the position into a fraction, e.g.
        // 40 becomes 0.4, and scales the graph by the volume read back from the capturer.
        final JSlider slider = UIName.set(new ExtentSlider(SwingConstants.HORIZONTAL, 0, 100, 100), "ScreenShowFloatingControls.10");
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                audioCapturer.setVolume((double)slider.getValue() / slider.getMaximum());
                audioGraph.setScale(audioCapturer.getVolume());
            }
        });
        return slider;
    }

    private void showMenu() {
        // Opens the popup just below the More button, using coordinates relative to this frame.
        menu.show(this, menuButton.getX(), menuButton.getY() + menuButton.getHeight());
    }

    private void switchToThisScreenShow() {
        videoCapturer.switchToThisScreenShow();
        Point loc = menuButton.getLocationOnScreen();
        loc.translate(0, menuButton.getSize().height + 5);
        // Shown after the switch request has been handed to the video capturer, so the message
        // confirms only that the request was sent.
        Dialogs.showInfo(getContentPane(), new TitledMessage(REQUEST_SENT_TITLE, REQUEST_SENT_MESSAGE));
    }

    public void propertyFired(PropertyKey<?> key) {
        // Since && binds tighter than ||, teardown runs when KEY changed to something other than
        // this window, or when ScreenShowCentral was fired and lookup now returns null.
        if (key == KEY && KEY.getValue(cd) != this || key == ScreenShowCentral.KEY && ScreenShowCentral.lookup(cd) == null) {
            // stop capturing
            if (ssc != null) {
                // save volume
                ssc.setDefaultRecordingVolume((double)volumeSlider.getValue() / volumeSlider.getMaximum());
                ssc.captureControllerClosed(this);
            }
            // Flags are cleared directly rather than through the setters, so no status refresh or
            // stream-type message is sent during teardown.
            audioActive = false;
            videoActive = false;
            audioCapturer.setActive(false);
            videoCapturer.setActive(false);
            dispose();
            cd.detachFromParent();
            if (captureListener != null)
                captureListener.notifyClosed();
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Each start or stop button changes one flag and then sends the combined video, audio and
        // captions state.
        if (e.getSource() == startVideoButton) {
            setVideoActive(true);
            sendStreamTypesChanged();
        } else if (e.getSource() == stopVideoButton) {
            setVideoActive(false);
            sendStreamTypesChanged();
        } else if (e.getSource() == startAudioButton) {
            setAudioActive(true);
            sendStreamTypesChanged();
        } else if (e.getSource() == stopAudioButton) {
            setAudioActive(false);
            sendStreamTypesChanged();
        } else if (e.getSource() == requestSwitch){
            switchToThisScreenShow();
        } else if (e.getSource() == setupArea) {
            ((DesktopCapturer)captureProvider).setupCaptureArea(this);
        } else if (e.getSource() == menuButton) {
            showMenu();
        } else if (e.getSource() == startStopButton) {
            // Starts everything only when both streams are off; if just one is running, the button
            // stops both.
            if (!audioActive && !videoActive)
                start();
            else
                stop();
        } else {
            // check zoom
            for (int i = 0; i < zoom.length; i++)
                if (e.getSource() == zoom[i]) {
                    videoCapturer.setZoom(ZOOM_VALUES[i]);
                    for (int j = 0; j < zoom.length; j++)
                        zoom[j].setEnabled(j != i);
                    break;
                }
        }
    }

    public void setDisabled(boolean disabled) {
        // The video capturer runs only when video is requested and not disabled, and audio gets
        // its own disabled flag; the requested flags stay unchanged.
        this.disabled = disabled;
        videoCapturer.setActive(videoActive && !disabled);
        updateVideoStatus();
        audioCapturer.setDisabled(disabled);
        updateAudioStatus();
        if (captureListener != null)
            captureListener.notifyDisabled(disabled);
    }

    public void setVideoActive(boolean active) {
        // The assignment stores the requested state, while the capturer gets it masked by
        // disabled; with active true and disabled true the capturer is off and the label reads
        // DISABLED.
        videoCapturer.setActive((videoActive = active) && !disabled);
        updateVideoStatus();
    }

    private void setAudioActive(boolean active) {
        audioCapturer.setActive(audioActive = active);
        // The captions choice is read whenever audio is toggled; the checkbox is locked while
        // audio is active, so the value cannot change during a capture.
        audioCapturer.setCaptioned(captionsCheckBox.isSelected());
        updateAudioStatus();
    }


    private void updateVideoStatus() {
        startVideoButton.setVisible(!videoActive);
        stopVideoButton.setVisible(videoActive);
        // The listener hears the requested video state, not the disabled-masked one that
        // isCapturingActive reports.
        if (captureListener != null)
            captureListener.notifyActive(videoActive);
        setStatus(videoActive, videoStatusLabel);
        // update start/stop button
        updateStartStopButton();
    }

    private void updateAudioStatus() {
        startAudioButton.setVisible(!audioActive);
        stopAudioButton.setVisible(audioActive);
        // The level graph is live only while audio is requested and the capturer is not disabled.
        audioGraph.setEnabled(audioActive && !audioCapturer.isDisabled());
        captionsCheckBox.setEnabled(!audioActive);
        // update start/stop button
        updateStartStopButton();
    }

    private void updateStartStopButton() {
        // Shows START ALL only when both streams are off, matching the check in actionPerformed.
        startStopButton.setText(!audioActive && !videoActive ? START_ALL_TEXT : STOP_ALL_TEXT);
    }

    private void sendStreamTypesChanged() {
        videoCapturer.sendStreamTypesChanged(videoActive, audioActive, captionsCheckBox.isSelected());
    }

    private void setStatus(boolean active, final CustomLabel statusLabel) {
        // Stopped takes precedence over disabled, so a stopped stream reads STOPPED even while
        // disabled; only an active stream can show DISABLED or STARTED.
        if (!active) {
            statusLabel.setText(STOPPED_STATUS);
            statusLabel.setColorSchemeGetter((ResourceGetter) ColoredCustomLabel.RED);
        } else if (disabled) {
            statusLabel.setText(DISABLED_STATUS);
            statusLabel.setColorSchemeGetter((ResourceGetter) ColoredCustomLabel.RED);
        } else {
            statusLabel.setText(STARTED_STATUS);
            statusLabel.setColorSchemeGetter((ResourceGetter) ColoredCustomLabel.GREEN);
        }
    }

    private void updateSeminarStatus() {
        List<SeminarInfo> running = seminarAgent.getRunningSeminars();
        // With zero seminars the name line is empty, with one it shows that seminar's name, and
        // with three it reads "3 seminars are running" and the name line is empty.
        if (running.isEmpty()) {
            seminarStatusLabel.setText(NO_RUNNING_SEMINARS);
            seminarNameLabel.setText("");
        } else if (running.size() == 1) {
            seminarStatusLabel.setText(SEMINAR_IS_RUNNING);
            String seminarName = running.get(0).getSeminar().getName();
            seminarNameLabel.setText(seminarName);
        } else {
            seminarStatusLabel.setText(running.size() + SEMINARS_ARE_RUNNING);
            seminarNameLabel.setText("");
        }
        String seminarName = seminarNameLabel.getText();
        FontMetrics fm = getFontMetrics(seminarNameLabel.getFont());
        int textWidth = fm.stringWidth(seminarName);
        // The tooltip carries the full name only when it is wider than the label; before the first
        // layout the label width is 0, so any non-empty name gets a tooltip.
        if (textWidth > seminarNameLabel.getWidth())
            seminarNameLabel.setToolTipText(seminarName);
        else
            seminarNameLabel.setToolTipText(null);
    }

    public void close() {
        // Clears KEY only while it still names this window, so closing a replaced window does not
        // unregister its successor.
        if (KEY.getValue(cd) == this)
            KEY.setValue(cd, null);
        cd.detachFromParent();
    }

    public int getChatId() {
        return videoCapturer.getChatId();
    }

    public boolean isCapturingActive() {
        // Reports video only; audio capture does not count here, and a disabled video stream
        // counts as inactive.
        return videoActive && !disabled;
    }

    public void start() {
        // if already started send stop before start
        setVideoActive(false);
        setVideoActive(true);
        // Audio is simply turned on without the stop step, and one stream-type message is sent
        // after both streams are set.
        setAudioActive(true);
        sendStreamTypesChanged();
    }

    public void stop() {
        setVideoActive(false);
        setAudioActive(false);
        sendStreamTypesChanged();
    }

    // SoundCapturer.Listener

    public void soundCapturerStateChanged() {
        // Takes the audio flag from the capturer's open state, so if the capturer closes on its
        // own, the buttons switch back to Start.
        audioActive = audioCapturer.isOpen();
        updateAudioStatus();
    }

    public void soundCapturingLevelUpdated(int chatId, int level) {
        // The raw level is turned into a fraction of 32767 and divided by the current volume, e.g.
        // 16384 at volume 0.5 gives about 1.0; a zero volume plots 0 instead of dividing by zero.
        double reported = level / 32767.0;
        double volume = audioCapturer.getVolume();
        audioGraph.addValue(volume > 0 ? reported / volume : 0);
    }
}
