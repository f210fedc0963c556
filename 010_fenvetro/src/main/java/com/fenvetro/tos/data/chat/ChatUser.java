/*
 * Describes one member of one chat: chat id, user id, an optional changeable nickname and an
 * unmodifiable view of the member's statuses. Equality and hashing use the chat id, user id and
 * statuses only, so two records that differ only in nickname are equal.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.tos.enums.ChatUserStatus;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * Class that represents record about chat user: user_id and his statuses. Plus chat_id.
 */
public class ChatUser implements Serializable {
    /**
     * Version UID for serialization.
     */
    private static final long serialVersionUID = -938430483724L;

    private final int chat_id;
    private final int user_id;
    private String nickname;
    /**
     * Always an unmodifiable view over the set the caller passed in. Changes the caller makes to
     * that original set still show through here.
     */
    private Set<ChatUserStatus> status_set;

    public ChatUser(int chat_id, int user_id, Set<ChatUserStatus> status_set) {
        // Leaves the nickname null.
        this(chat_id, user_id, null, status_set);
    }

    public ChatUser(int chat_id, int user_id, String nickname, Set<ChatUserStatus> status_set) {
        this.chat_id = chat_id;
        this.user_id = user_id;
        this.nickname = nickname;
        setStatuses(status_set);
    }

    public int getChatId() {
        return chat_id;
    }

    public int getUserId() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Set<ChatUserStatus> getStatuses() {
        return status_set;
    }

    public void setStatuses(Set<ChatUserStatus> status_set) {
        // Collections.unmodifiableSet throws NullPointerException on null, so a null set fails
        // both here and in the constructors.
        this.status_set = Collections.unmodifiableSet(status_set);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ChatUser))
            return false;
        final ChatUser r = (ChatUser) obj;
        // The nickname is left out of the comparison, and the statuses are compared by set
        // equality, so element order does not matter.
        return chat_id == r.chat_id && user_id == r.user_id
               && status_set.equals(r.status_set);
    }

    @Override
    public int hashCode() {
        // Chat 5, user 7 with two statuses gives 14. Equal objects have equal set sizes, so the
        // hash stays consistent with equals, although chat 7 with user 5 gives the same value.
        return chat_id + user_id + status_set.size();
    }

    @Override
    public String toString() {
        return "ChatUser# {chat_id=" + chat_id + ", user_id=" + user_id
               + ", statuses:[" + status_set + "]" + '}';
    }
}
