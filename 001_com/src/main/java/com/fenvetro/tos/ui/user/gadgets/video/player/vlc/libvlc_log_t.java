/*
 * Opaque JNA pointer type for the log context passed to libvlc_log_cb.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.PointerType;

public class libvlc_log_t extends PointerType {}
