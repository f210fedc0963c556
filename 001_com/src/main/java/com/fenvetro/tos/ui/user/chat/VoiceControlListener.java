/*
 * Receives a VoiceControl's user actions: checkbox toggles, and slider volumes scaled to the 0 to
 * 3 range.
 */
package com.fenvetro.tos.ui.user.chat;

public interface VoiceControlListener {
    void selectionChanged(boolean selected);
    void volumeChanged(double volume);
}
