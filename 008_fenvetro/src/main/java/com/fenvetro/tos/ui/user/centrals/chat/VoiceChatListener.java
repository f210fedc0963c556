/*
 * Callbacks for voice state changes and updated listen and speak levels.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

public interface VoiceChatListener {
    void voiceStateChanged();
    void listenLevelUpdated(int listenLevel);
    void speakLevelUpdated(int speakLevel);
}
