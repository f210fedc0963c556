/*
 * Lays out one row of controls: a toggle checkbox, an audio level graph and a volume slider. It
 * reads its state from a VoiceControlModel and reports user actions through a
 * VoiceControlListener. notifyModelChanged copies the model's enabled and active flags, volume and
 * status message into the widgets, and the constructor calls it once at the end. Slider positions
 * from 0 to 100 map to model volumes from 0 to 3. The doNotify flag stops a refresh that runs
 * during a slider callback from writing the slider back.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.analytics.VolumeChangeMouseListener;
import com.fenvetro.tos.analytics.reporters.VoiceControlReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.plaf.VolumeControl;
import com.fenvetro.tos.ui.user.plaf.VolumeControlType;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class VoiceControl extends CustomPanel {
    /**
     * Position p maps to volume p * 3 / 100, so 50 gives 1.5 and 100 gives 3.0. notifyModelChanged
     * reverses this with rounding, so volume 1.0 becomes position 33.
     */
    private static final int MAX_VOLUME_POSITION = 100;
    private static final int VOLUME_COEFF = 3;

    public static final String LISTEN = LocalizerHook.getString_u("userbase.chat.VoiceControl.Listen","listen");

    private final JCheckBox checkbox;
    private final AudioGraph graph;
    private final VolumeControl volumeControl;
    private final VoiceControlModel model;
    private final VoiceControlListener listener;
    /**
     * This flag is false only while the volume listener runs.
     */
    private boolean doNotify = true;

    public VoiceControl(String name, VoiceControlModel model, VoiceControlListener listener, VolumeControlType controlType) {
        super(new EnhancedGridBagLayout());
        this.model = model;
        this.listener = listener;
        GridBagConstraints gbc = new GridBagConstraints();
        add(checkbox = UIName.set(new JCheckBox(name), "VoiceControl.2"), gbc);
        // The glue's weight of 1 takes the spare width, which pushes the graph and slider to the
        // right.
        gbc.weightx = 1.0;
        add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.0;
        add(graph = UIName.set(new AudioGraph(120), "VoiceControl.3"), gbc);
        add(UIName.set(new JPanel(), "VoiceControl.4"));
        add(volumeControl = UIName.set(new VolumeControl(controlType), "VoiceControl.1"), gbc);
        volumeControl.addVolumeChangeListener(new VolumeChangeListener() {
            @Override
            public void volumeChanged(int value) {
                // This blocks slider writes in any notifyModelChanged triggered synchronously by
                // listener.volumeChanged, so the slider keeps the user's position.
                doNotify = false;
                VoiceControl.this.listener.volumeChanged(value * (double) VOLUME_COEFF / MAX_VOLUME_POSITION);
                doNotify = true;
            }
        });
        // The local widgets are updated through setSelected before the listener is told about the
        // new state.
        checkbox.addActionListener(e -> {
            setSelected(checkbox.isSelected());
            VoiceControl.this.listener.selectionChanged(checkbox.isSelected());
        });
        notifyModelChanged();
    }

    /**
     * Adds analytics listeners on the controls
     * @param cd context
     */
    public void initAnalyticsReporter(final ContextDescriptor cd) {
        // initialize Analytics reporter for this control
        VoiceControlReporter reporter = new VoiceControlReporter(cd);

        volumeControl.getVolumeSlider().addMouseListener(
            new VolumeChangeMouseListener(volumeControl, i -> {
                notifyAnalyticsReporter(reporter);
            }));

        // This listener is added after the constructor's own listener and reports only when the
        // box becomes ticked.
        checkbox.addActionListener(e -> {
            if (checkbox.isSelected()) {
                notifyAnalyticsReporter(reporter);
            }
        });
    }

    public void setSelected(boolean selected) {
        // The checkbox and slider are re-enabled whatever the value of selected; only the graph
        // follows it.
        checkbox.setEnabled(true);
        checkbox.setSelected(selected);
        volumeControl.setEnabled(true);
        graph.setEnabled(selected);
    }

    public void setDisabled() {
        checkbox.setEnabled(false);
        volumeControl.setEnabled(false);
        graph.setEnabled(false);
    }

    public void notifyModelChanged() {
        // A disabled model takes priority over its active flag.
        if (!model.isEnabled()) {
            setDisabled();
        } else {
            setSelected(model.isActive());
        }
        graph.setScale(model.getVolume());
        graph.setUrgentMessage(model.getMessage());
        if (doNotify) {
            // The volume before muting is converted with the same scale as the volume and is set
            // after it.
            int volumeBeforeMuting = (int) Math.round(model.getVolumeBeforeMuting() * MAX_VOLUME_POSITION / VOLUME_COEFF);
            volumeControl.setVolume((int) Math.round(model.getVolume() * MAX_VOLUME_POSITION / VOLUME_COEFF));
            volumeControl.setVolumeBeforeMuting(volumeBeforeMuting);
        }
    }

    public void reportLevel(double level) {
        // Every level sample also refreshes the speaking-user list from the model.
        graph.addValue(level);
        graph.setSpeakingUsers(model.getSpeakingUsers());
    }

    public int getVolume() {
        return volumeControl.getVolume();
    }

    /**
     * Reports an event in Analytics Reporter
     * @param reporter Special analytic reporter to be notified
     */
    private void notifyAnalyticsReporter(VoiceControlReporter reporter) {
        // A report is made only while the box is ticked and the slider is above zero.
        if (checkbox.isSelected() && volumeControl.getVolume() > 0) {
            reporter.report(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, LISTEN));
        }
    }

    public VolumeControl getVolumeControl() {
        return volumeControl;
    }
}
