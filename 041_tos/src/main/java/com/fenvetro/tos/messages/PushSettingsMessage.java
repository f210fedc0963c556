/*
 * Tells one user that their push settings changed. The message carries only the user id.
 */
package com.fenvetro.tos.messages;

public class PushSettingsMessage extends UserMessageBase {
    private static final long serialVersionUID = -5179801714038656200L;

    public PushSettingsMessage(int userId) {
        super(userId);
    }

    @Override
    public String toString() {
        return "PushSettingsMessage{" +
                "userId=" + getUserId() +
                '}';
    }
}
