package com.fenvetro.tos.ui.user.centrals.chat;

import org.jetbrains.annotations.Nullable;

/**
 * Base interface for Voice and ScreenShow chat central. Provides API to communicate between different centrals.
 */

public interface VoiceChatCentralBase {
    /**
     * Returns User Nickname for the specified chat id and user id
     */
    @Nullable String getUserNickname(int chatId, int userId);
}
