/*
 * Typed opaque handle to a native libvlc media player.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.PointerType;

public class NativePlayer extends PointerType {
}
