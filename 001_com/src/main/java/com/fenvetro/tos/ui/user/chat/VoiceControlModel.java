/*
 * Holds the state a VoiceControl reads on each refresh: volumes, enabled and active flags, a
 * status message and the users who are speaking.
 */
package com.fenvetro.tos.ui.user.chat;

import java.util.List;

public interface VoiceControlModel {
    double getVolumeBeforeMuting();
    double getVolume();
    boolean isActive();
    boolean isEnabled();
    String getMessage();
    List<String> getSpeakingUsers();
}
