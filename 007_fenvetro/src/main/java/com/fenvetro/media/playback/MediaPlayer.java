/*
 * Swing panel that builds the player UI around one MediaPlayerModel created from the given
 * settings. The display area sits in the center. The bottom holds a closed-captions text area
 * above the control panel, and all three share the model. Public methods pass open and close to
 * the model, and still text, mouse listener and resize behaviour to the display area.
 * getCurrentSettings reads the live model back into a new settings object.
 */
package com.fenvetro.media.playback;

import com.fenvetro.media.MediaSource;
import com.fenvetro.media.playback.model.MediaPlayerAdapter;
import com.fenvetro.media.playback.model.MediaPlayerModel;
import com.fenvetro.media.playback.model.MediaPlayerSettings;
import com.fenvetro.tos.s2t.data.ClosedCaptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.AbstractBorder;

/**
 * UI representation of the media player model (playback and display).
 */
public class MediaPlayer extends JPanel {

    private final MediaPlayerModel model;

    private final MediaPlayerControlPanel controlPanel;
    private final MediaPlayerDisplayArea displayArea;

    public MediaPlayer() {
        this(new MediaPlayerSettings());
    }

    public MediaPlayer(MediaPlayerSettings initialSettings) {
        super();
        setLayout(new BorderLayout());
        model = new MediaPlayerModel(initialSettings);

        displayArea = new MediaPlayerDisplayArea(model);

        JPanel displayPanel = new JPanel(new BorderLayout());
        displayPanel.add(displayArea, BorderLayout.CENTER);
        // One-pixel empty margin around the picture.
        displayPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        add(displayPanel, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(createCaptionsArea(model), BorderLayout.NORTH);
        // The field is assigned inline so setControlsVisible can reach the panel later.
        bottomPanel.add(controlPanel = new MediaPlayerControlPanel(model), BorderLayout.SOUTH);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    private JTextArea createCaptionsArea(MediaPlayerModel model) {
        final JTextArea textArea = new JTextArea("");
        // Initial visibility comes from the model. The listener below keeps it in step afterwards.
        textArea.setVisible(model.isClosedCaptionsEnabled());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBackground(Color.BLACK);
        textArea.setForeground(Color.WHITE);
        // Padding only, since AbstractBorder paints nothing. The right inset keeps whatever the
        // passed Insets object held.
        textArea.setBorder(new AbstractBorder() {
            @Override
            public Insets getBorderInsets(Component c, Insets insets) {
                insets.bottom = 2;
                insets.top = 2;
                insets.left = 6;
                return insets;
            }
        });
        MediaPlayerAdapter listener = new MediaPlayerAdapter() {
            @Override
            public void notifyUpdate() {
                // Every model update re-reads the captions flag, so toggling it shows or hides the
                // area.
                textArea.setVisible(model.isClosedCaptionsEnabled());
            }

            @Override
            public void notifyClosedCaptionsUpdate(ClosedCaptions captions) {
                // Trimmed, so leading and trailing spaces and line breaks in a caption are not
                // displayed.
                String text = captions.getText().trim();
                textArea.setText(text.isEmpty() ? "" : text);
            }
        };
        model.addListener(listener);
        return textArea;
    }

    public void open(MediaSource source) {
        model.open(source);
    }

    public void close() {
        model.close();
    }

    public void setPictureMouseListener(MouseListener l) {
        displayArea.setPictureMouseListener(l);
    }

    public void setStillText(String text) {
        displayArea.setStillText(text);
    }

    public void setControlsVisible(boolean visible) {
        controlPanel.setVisible(visible);
    }

    public void setResizeWindowOnFirstFrame(boolean resize) {
        displayArea.setResizeWindowOnFirstFrame(resize);
    }

    public MediaPlayerModel getModel() {
        return model;
    }

    public MediaPlayerSettings getCurrentSettings() {
        // A fresh object each call. Only mute, volume and auto-switch are copied from the model;
        // other fields keep the defaults of a new MediaPlayerSettings.
        MediaPlayerSettings settings = new MediaPlayerSettings();
        settings.setMuted(model.getAudioModel().isMuted());
        settings.setVolume(model.getAudioModel().getVolume());
        settings.setAutoSwitchStream(model.isAutoSwitchStream());
        return settings;
    }
}
