/*
 * A snapshot of chat states and two lists of chat-user statuses, tagged with a server id where 0
 * means no server. mergeWith and checkServerAndMergeWith combine two snapshots into a new message
 * and only read both inputs. Chats are deduplicated by chat id, and users by the (user id, chat
 * id) pair, through IndexedSet. The order of the result, and which duplicate is kept, follow
 * IndexedSet's rules.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.IndexerFunction;
import com.fenvetro.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChatManagementMessage extends MessageBase {

    private static final long serialVersionUID = -277256645456658673L;

    /**
     * Marks a message with no server. Constructors that take no server id use it, and
     * checkServerAndMergeWith treats it as matching any server.
     */
    public static final int ID_UNDEFINED = 0;

    private final long serverIdLong;

    private final List<ChatState> chats;
    private final List<ChatUser> userStatuses;
    /**
     * Exposed through getAddonChatUsers and merged separately from userStatuses.
     */
    private final List<ChatUser> strictUserStatuses;

    public ChatManagementMessage(List<ChatState> chats, List<ChatUser> userStatuses) {
        // The lists are held by reference. The default Collections.emptyList() is immutable, so
        // adding to it through the getter throws.
        this(chats, userStatuses, Collections.emptyList());
    }

    public ChatManagementMessage(List<ChatState> chats, List<ChatUser> userStatuses, List<ChatUser> strictUserStatuses) {
        this(ID_UNDEFINED, chats, userStatuses, strictUserStatuses);
    }

    public ChatManagementMessage(long serverId) {
        // Holds only a server id with three empty lists. Passing it to checkServerAndMergeWith
        // gives a result that keeps this id.
        this(serverId, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }

    public ChatManagementMessage(long serverId, List<ChatState> chats, List<ChatUser> userStatuses, List<ChatUser> strictUserStatuses) {
        this.serverIdLong = serverId;
        this.chats = chats;
        this.userStatuses = userStatuses;
        this.strictUserStatuses = strictUserStatuses;
    }

    public ChatManagementMessage mergeWith(ChatManagementMessage message) {
        // Passes ID_UNDEFINED, so the result loses its server id even when both inputs share the
        // same one.
        return mergeWith(message, ID_UNDEFINED);
    }

    public ChatManagementMessage checkServerAndMergeWith(ChatManagementMessage message) {
        long msgServerId = message.getServerId();
        // Only two defined ids that differ are a conflict. For example, 5 with 0 gives 5, 0 with 7
        // gives 7, and 5 with 7 throws.
        if (serverIdLong != ID_UNDEFINED && msgServerId != ID_UNDEFINED && serverIdLong != msgServerId) {
            throw new IllegalArgumentException("Can not merge messages from different servers");
        }
        return mergeWith(message, serverIdLong != ID_UNDEFINED ? serverIdLong : msgServerId);
    }

    private ChatManagementMessage mergeWith(ChatManagementMessage message, long serverId) {
        List<ChatState> mergedChatStates = mergeChatStates(this, message);
        List<ChatUser> mergedChatUsers = mergeChatUserLists(getUserStatuses(), message.getUserStatuses());
        // This message's entries are added before the argument's, so for each key IndexedSet
        // decides which entry survives.
        List<ChatUser> mergedAddonChatUsers = mergeChatUserLists(getAddonChatUsers(), message.getAddonChatUsers());
        return new ChatManagementMessage(serverId, mergedChatStates, mergedChatUsers, mergedAddonChatUsers);
    }

    @NotNull
    private static List<ChatState> mergeChatStates(ChatManagementMessage existedMessage, ChatManagementMessage newMessage) {
        // The chats are keyed by chat id. The intersection cast makes the lambda itself
        // Serializable.
        IndexedSet<Integer, ChatState> chatStates = IndexedSet.createInt((IndexerFunction.IntKey<ChatState> & Serializable) chatState -> chatState.getChatId());
        chatStates.addAll(existedMessage.chats);
        chatStates.addAll(newMessage.chats);
        return new ArrayList<>(chatStates);
    }

    @NotNull
    private static List<ChatUser> mergeChatUserLists(List<ChatUser> existedChatUsers, List<ChatUser> newChatUsers) {
        // The key is the (user id, chat id) pair. One user in two chats gives two entries, and the
        // same user twice in one chat shares one key.
        IndexedSet<Pair<Integer, Integer>, ChatUser> chatUsers = IndexedSet.create((IndexerFunction<Pair<Integer, Integer>, ChatUser> & Serializable) chatUser ->
            new Pair<>(chatUser.getUserId(), chatUser.getChatId()));
        chatUsers.addAll(existedChatUsers);
        chatUsers.addAll(newChatUsers);
        return new ArrayList<>(chatUsers);
    }

    /**
     * @return ServerId
     */
    public long getServerId() {
        return serverIdLong;
    }

    /**
     *  @return all chat states
     */
    public List<ChatState> getChatStates() {
        return chats;
    }

    /**
     *  @return all user statuses
     */
    public List<ChatUser> getUserStatuses() {
        return userStatuses;
    }

    /**
     *  @return all strict user statuses
     */
    public List<ChatUser> getAddonChatUsers() {
        return strictUserStatuses;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.CHAT_MANAGEMENT;
    }

    @Override
    public String toString() {
        return "ChatManagementMessage (#" + serverIdLong + ")";
    }
}
