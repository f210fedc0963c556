/*
 * Native callback invoked when a decoded picture is ready to be shown.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface DisplayCallback extends Callback {
    void display(Pointer opaque, Pointer picture);
}
