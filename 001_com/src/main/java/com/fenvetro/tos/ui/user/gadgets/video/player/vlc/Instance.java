/*
 * Typed opaque handle to a libvlc instance, passed back into LibVlc calls.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.PointerType;

public class Instance extends PointerType {
}
