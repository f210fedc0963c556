/*
 * Native callback that receives each attached libvlc event with its user data pointer.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface EventCallback extends Callback {
    void callback(VlcEvent event, Pointer param);
}
