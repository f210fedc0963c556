/*
 * Native callback that supplies the plane buffers the next frame is written into.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public interface LockCallback extends Callback {
    Pointer lock(Pointer opaque, PointerByReference planes);
}
