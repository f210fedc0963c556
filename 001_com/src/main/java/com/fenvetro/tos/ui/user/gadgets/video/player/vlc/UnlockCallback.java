/*
 * Native callback invoked after a frame has been written into the locked buffers.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UnlockCallback extends Callback {
    void unlock(Pointer opaque, Pointer picture, Pointer plane);
}
