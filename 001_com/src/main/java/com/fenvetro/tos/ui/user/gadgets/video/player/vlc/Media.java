/*
 * Typed opaque handle to a native libvlc media item.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.PointerType;

public class Media extends PointerType {
}
