/*
 * Turns each chat-state snapshot into a room list for one `Type` of view. Chats the passport may
 * not view are dropped first, and the remaining chats are selected by owner, invitee, public flag
 * and closed status. The list is replaced only when its contents change. For the awaiting view, a
 * ring sound plays when a chat id appears that was not there before. User counts are patched into
 * the existing entries, and a date-range query reads the current list.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomListChatAgent extends ChatAgent {

    public enum Type {USERS, PUBLIC_ROOM_LIST,
        OWNER_ROOM_LIST, CLIENT_ROOM_LIST,
        MY_AND_AWAITING_ROOM_LIST, PROCESSED_BY_OTHERS_ROOM_LIST,
        CLOSED_CANCELED_ROOM_LIST, ALL_ROOM_LIST}

    /**
     * Handed out directly by `getRoomEntities`, so callers hold the live list that `fillEntities`
     * replaces.
     */
    private final ArrayEntityList<ChatStateEntity> roomList = new ArrayEntityList<>();

    private final Type type;
    /**
     * Chat ids from the previous fill; used only by `MY_AND_AWAITING_ROOM_LIST` to detect new
     * arrivals.
     */
    private Set<Integer> openRoomChatIds = new HashSet<>();
    private final SoundAgent soundAgent;
    /**
     * A value of 0 or below means the current user is used at fill time.
     */
    private final int userId;

    public RoomListChatAgent(ContextDescriptor cd, int chat_id, int userId, Type type) {
        super(cd, chat_id);
        this.type = type;
        this.userId = userId;
        this.soundAgent = new SoundAgent(cd);
        cd.addAndFireListener(ChatCentral.KEY, this);
    }

    public ArrayEntityList<ChatStateEntity> getRoomEntities() {
        return roomList;
    }

    /**
     * True if any listed chat is not CLOSED, whatever the list type; an empty list gives false.
     */
    public boolean isSupportChatActive() {
        for (ChatStateEntity chatStateEntity : getRoomEntities()) {
            if (!(chatStateEntity.getChatState().getStatus() == ChatStatus.CLOSED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list yields a new empty list. Two negative bounds return the live list itself.
     * Otherwise the range is half-open: start 100 and end 200 keep times 100 to 199. A single
     * negative bound still filters, so start -1 and end 200 keeps times below 200.
     */
    public ArrayEntityList<ChatStateEntity> getRoomEntities(long startDate, long endDate) {
        ArrayEntityList<ChatStateEntity> chatStates = new ArrayEntityList<>();
        if (roomList == null || roomList.isEmpty()) {
            return chatStates;
        } else if (startDate < 0 && endDate < 0) {
            return roomList;
        } else {
            for (ChatStateEntity cse : roomList) {
                if (cse.getChatState().getTime() >= startDate && cse.getChatState().getTime() < endDate) {
                    chatStates.add(cse);
                }
            }
            return chatStates;
        }
    }

    @Override
    public boolean isRoomListChatAgent() {
        return true;
    }

    @Override
    protected void fillEntities(ChatStateSnapshot snapshot) {
        if (cc == null) {
            return;
        }
        // Resolved on every fill, so a changed current user is picked up.
        int targetUserId = userId > 0 ? userId : CurrentUserProperty.KEY.getUserId(cd);
        Collection<ChatStateEntity> collection = snapshot.getChatStateEntities();
        List<ChatStateEntity> chatStates = new ArrayList<>();
        Set<Integer> chatIds = new HashSet<>();
        for (ChatStateEntity cse : collection) {
            // The VIEW check runs first, so even `ALL_ROOM_LIST` never shows a chat the passport
            // may not view.
            if (!ChatUtils.isChatAccessAllowed(UserPassportProperty.lookup(cd), cse.getChatState(), null, ChatAccess.VIEW)) {
                continue;
            }
            // OWNER and CLIENT lists use the same owner test. Open non-public chats are split
            // between MY_AND_AWAITING and PROCESSED_BY_OTHERS by `isMyOrAwaiting`, closed
            // non-public chats go to CLOSED_CANCELED, and public chats appear only in PUBLIC and
            // ALL.
            if (
                    (type == Type.OWNER_ROOM_LIST && cse.getOwnerId() == targetUserId) ||
                    (type == Type.CLIENT_ROOM_LIST && cse.getOwnerId() == targetUserId) ||
                    (type == Type.PUBLIC_ROOM_LIST && cse.isPublicChat()) ||
                    (type == Type.MY_AND_AWAITING_ROOM_LIST && !cse.isPublicChat() && cse.getChatState().getStatus() != ChatStatus.CLOSED && isMyOrAwaiting(targetUserId, cse)) ||
                    (type == Type.PROCESSED_BY_OTHERS_ROOM_LIST && !cse.isPublicChat() && cse.getChatState().getStatus() != ChatStatus.CLOSED && !isMyOrAwaiting(targetUserId, cse)) ||
                    (type == Type.CLOSED_CANCELED_ROOM_LIST && !cse.isPublicChat() && cse.getChatState().getStatus() == ChatStatus.CLOSED) ||
                    (type == Type.ALL_ROOM_LIST)
            ) {
                chatStates.add(cse);
                chatIds.add(cse.getChatState().getChatId());
            }
        }
        // Compared with a copy in order, so the same entries in a new order still count as a
        // change.
        if (!roomList.getCopyList().equals(chatStates)) {
            roomList.setEntities(chatStates);
        }
        if (type == Type.MY_AND_AWAITING_ROOM_LIST) {
            // Rings only when a new id appears: previous {5, 7} then {5, 7, 9} rings, while {5}
            // does not. The set is updated even with sound off, so enabling sound later does not
            // ring for chats already seen.
            if (UserProperties.get(cd, UserProperty.ENABLE_CHAT_NOTIFICATION_SOUND) &&
                !openRoomChatIds.containsAll(chatIds))
            {
                soundAgent.playSound(DefaultSound.RING);
            }
            openRoomChatIds = chatIds;
        }
    }

    @Override
    protected void processChatUserCounts(Map<Integer, Integer> usersCountByChatId) {
        if (usersCountByChatId.isEmpty()) {
            return;
        }
        List<ChatStateEntity> changedEntities = new ArrayList<>(usersCountByChatId.size());
        roomList.forEach(entity -> {
            ChatState chatState = entity.getChatState();
            Integer count = usersCountByChatId.get(chatState.getChatId());
            if (count != null) {
                chatState.setUserCount(count);
                changedEntities.add(entity);
            }
        });
        if (!changedEntities.isEmpty()) {
            roomList.fireEntityListChanged(changedEntities);
        }
    }

    /**
     * A chat counts as the user's or awaiting when it is invited to that user or not yet assigned
     * to anyone.
     */
    private static boolean isMyOrAwaiting(int currentUserId, ChatStateEntity cse) {
        return cse.getInviteeId() == currentUserId || cse.isUnassigned();
    }
}
