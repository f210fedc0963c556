/*
 * Combines a chat user with its optional details and a hidden flag for display. Login and nickname
 * come from the details and are null without them, while the id comes from the user itself.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;

public class ChatUserEntity {

    private ChatUser chat_user;
    private ChatUserDetails chat_user_details;
    private boolean hidden;

    public ChatUserEntity(ChatUser chat_user, ChatUserDetails chat_user_details, boolean hidden) {
        this.chat_user = chat_user;
        this.chat_user_details = chat_user_details;
        this.hidden = hidden;
    }

    public ChatUser getChatUser() {
        return chat_user;
    }

    public String getUserLogin() {
        return chat_user_details == null ? null : chat_user_details.getLogin();
    }

    public int getUserId() {
        // Requires chat_user to be non-null, whereas equals and hashCode both accept a null user.
        return chat_user.getUserId();
    }

    public String getNickname() {
        return chat_user_details == null ? null : chat_user_details.getNickname();
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ChatUserEntity that = (ChatUserEntity)o;

        if (hidden != that.hidden) return false;
        if (chat_user != null ? !chat_user.equals(that.chat_user) : that.chat_user != null) return false;
        return chat_user_details != null ? chat_user_details.equals(that.chat_user_details) :
                that.chat_user_details == null;
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash over the user, the details and the hidden flag, the same
        // fields that equals compares; for example, a hidden entity adds 1 to the final value.
        int result = chat_user != null ? chat_user.hashCode() : 0;
        result = 31 * result + (chat_user_details != null ? chat_user_details.hashCode() : 0);
        result = 31 * result + (hidden ? 1 : 0);
        return result;
    }
}
