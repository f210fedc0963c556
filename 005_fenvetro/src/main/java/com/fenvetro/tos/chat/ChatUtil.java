/*
 * Builds per-chat topic names for voice and closed captions. Any chat id of zero or below throws
 * InvalidUsageException, so chat 42 gives "voices.42" and "captions.42" while chat 0 throws.
 */
package com.fenvetro.tos.chat;

import com.fenvetro.tos.api.InvalidUsageException;

public class ChatUtil {
    public static String getVoiceChatTopic(int chatId) {
        if (chatId <= 0) {
            throw new InvalidUsageException("undefined chat");
        }
        return "voices." + chatId;
    }

    public static String getClosedCaptionsTopic(int chatId) {
        if (chatId <= 0) {
            throw new InvalidUsageException("undefined chat");
        }
        return "captions." + chatId;
    }
}
