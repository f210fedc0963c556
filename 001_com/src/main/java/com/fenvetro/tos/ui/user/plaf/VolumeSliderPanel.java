/*
 * Wraps a vertical slider and exposes its value, adjusting flag and change listeners as a simple
 * volume API, so callers work with volume numbers while the same slider instance stays available
 * through getVolumeSlider.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.ExtentSlider;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;

import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

@SuppressWarnings("SameParameterValue")
class VolumeSliderPanel extends CustomPanel {

    private final JSlider vs;

    VolumeSliderPanel() {
        setLayout(new BorderLayout());
        vs = (JSlider)
                UIName.set(new ExtentSlider(0, 0, 100, 100),
                        "VolumeSliderPanel.1");
        vs.setOrientation(SwingConstants.VERTICAL);
        add(vs, BorderLayout.CENTER);
        setLayoutSizeSchemeGetter(new FixedResourceGetter(
                new LayoutSizeSchemeImpl(new FontSizeDimension(3f, 8f))));
        setBorder(new SeahorseEmptyBorder(0.5f));
        // Enabling wheel events lets the panel receive wheel events itself even when no wheel
        // listener is attached.
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }


    /**
     * VolumeControl checks this flag to keep the popup open during a drag and to ignore wheel
     * steps meanwhile.
     */
    public boolean isVolumeAdjusting() {
        return vs.getValueIsAdjusting();
    }

    /**
     * A changed value notifies the slider's change listeners, so VolumeControl re-checks mute
     * state and fires its volume listeners.
     */
    public void setVolume(int value) {
        vs.setValue(value);
    }

    public int getVolume() {
        return vs.getValue();
    }

    public void addChangeListener(ChangeListener l) {
        vs.addChangeListener(l);
    }

    public JSlider getVolumeSlider() {
        return vs;
    }

}
