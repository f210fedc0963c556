/*
 * Native callback invoked when video output ends, after the last frame.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface VideoCleanupCallback extends Callback {
    void cleanup(Pointer opaque);
}
