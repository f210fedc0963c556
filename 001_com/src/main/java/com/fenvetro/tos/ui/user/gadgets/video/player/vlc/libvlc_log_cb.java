/*
 * JNA callback shape for libvlc log messages, receiving level, context, format and arguments.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface libvlc_log_cb extends Callback {
    void log(Pointer data, int level, libvlc_log_t ctx, String fmt, Pointer args);
}
