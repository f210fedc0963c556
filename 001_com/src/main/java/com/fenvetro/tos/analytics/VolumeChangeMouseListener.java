/*
 * Reports a volume change made while the pointer was over a control. Entering records the
 * control's volume, and leaving passes the current volume to the callback only if it differs. For
 * example, 40 on enter and 55 on exit calls the consumer with 55, while 40 again gives no call.
 */
package com.fenvetro.tos.analytics;

import com.fenvetro.tos.ui.user.plaf.VolumeControl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.IntConsumer;

public class VolumeChangeMouseListener extends MouseAdapter {
    private final VolumeControl volumeControl;
    // on mouse enter - set this value to volume (current)
    private int initialVolume;
    // callback
    public IntConsumer consumer;

    public VolumeChangeMouseListener(VolumeControl volumeControl, IntConsumer consumer) {
        this.volumeControl = volumeControl;
        this.consumer = consumer;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        initialVolume = volumeControl.getVolume();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        int volumeNow = volumeControl.getVolume();
        // An exit with no prior enter compares against 0, the field's default value.
        if (initialVolume != volumeNow) {
            consumer.accept(volumeNow);
        }
    }
}
