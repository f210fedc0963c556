/*
 * Callback contract AudioModel uses for state changes and playback errors.
 */
package com.fenvetro.tos.ui.user.gadgets.audio;

import java.util.EventListener;

public interface AudioModelListener extends EventListener {
    void modelStateChanged();
    void playingError(String errorMessage);
}
