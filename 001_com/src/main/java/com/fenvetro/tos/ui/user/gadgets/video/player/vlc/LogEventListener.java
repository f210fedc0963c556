/*
 * Receives one libvlc log record with its level, source location, emitting object and message
 * text.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

public interface LogEventListener {
    void log(libvlc_log_level_e level, String module, String file, Integer line, String objectType, String objectName, Integer objectId, String message);
}
