/*
 * Native callback that negotiates the frame layout. It may change chroma, size, pitches and lines
 * through the references, and it returns the plane count.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface VideoFormatCallback extends Callback {
    int format(PointerByReference opaque, PointerByReference chroma, IntByReference width, IntByReference height,
        PointerByReference pitches, PointerByReference lines);
}
