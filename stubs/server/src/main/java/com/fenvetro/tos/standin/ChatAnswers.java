/*
 * Part of the trading server stand-in (stubs/server): ChatService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.conferencing.ChatMediaPacket;
import com.fenvetro.conferencing.SeminarException;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.conferencing.SeminarsRangeCount;
import com.fenvetro.conferencing.TimeRange;
import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.tos.chat.ChatUtil;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.data.chat.ChatUserMap;
import com.fenvetro.tos.data.chat.supporthours.ChatSupportHours;
import com.fenvetro.tos.data.chat.supporthours.DepartmentSchedule;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.enums.ChatUserStatus;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.ByteArrayMessage;
import com.fenvetro.tos.messages.CallUserMessage;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.ChatReadTimeMessage;
import com.fenvetro.tos.messages.ChatStateMessage;
import com.fenvetro.tos.messages.ChatUserCountMessage;
import com.fenvetro.tos.messages.ChatUserMapMessage;
import com.fenvetro.tos.messages.RemoteAssistChatMessage;
import com.fenvetro.tos.messages.RemoteAssistUserMessage;
import com.fenvetro.tos.messages.ScreenShowMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.messages.SeminarReferenceMessage;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.util.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the chat calls: the public rooms of the data file, which the system user owns, and the
 * support chats users open, the messages written in them, which go to everyone in the room on its
 * topic, who is in each room and how, the times users read chats up to, screen shows and remote
 * assistance, which are relayed to the chat's watchers, and the seminars of the data file.
 */
public class ChatAnswers {
    private static final Logging log = Logging.getLogging(ChatAnswers.class);
    /** Support chats get ids from here up, past the public rooms' ids. */
    static final int FIRST_SUPPORT_CHAT_ID = 1000;
    /** A user whose client has not told its statuses in a room for this long has left it. */
    static final long PRESENCE_MILLIS = 90_000;
    /**
     * A newcomer's client subscribes to the room's topic as it tells its presence, so the room's
     * users go out again this much later for it to hear them.
     */
    static final long REPUBLISH_MILLIS = 2000;
    /** The last frames of a screen show, kept for viewers who come later. */
    static final int CACHED_FRAMES = 10;

    private final TradingServerStandIn server;
    private final Seminars seminars;
    private final Map<Integer, ChatState> chats = new LinkedHashMap<>();
    private final Map<Integer, List<ChatMessage>> messages = new HashMap<>();
    /** By chat: the users in it, their statuses and when they last told them. */
    private final Map<Integer, Map<Integer, Presence>> presence = new HashMap<>();
    /** By user: the time the user read each chat up to. */
    private final Map<Integer, Map<Integer, Long>> readTimes = new HashMap<>();
    /** By chat and presenter: the screen show frames kept for late viewers. */
    private final Map<Integer, Map<Integer, List<ScreenShowFrame>>> frames = new HashMap<>();
    private final AtomicInteger chatIds = new AtomicInteger(FIRST_SUPPORT_CHAT_ID);
    private final AtomicInteger messageIds = new AtomicInteger();
    private final Timer timer = new Timer("Chat users", true);

    public ChatAnswers(TradingServerStandIn server) {
        this.server = server;
        long now = System.currentTimeMillis();
        this.seminars = new Seminars(server.getData().chat.seminars, now);
        for (StandInData.Room room : server.getData().chat.rooms) {
            ChatState state = new ChatState(room.name, UserKey.SYSTEM.getUserId(), 0, null, ChatStatus.valueOf(room.status));
            state.setChatId(room.id);
            state.setVersion(1);
            state.setTime(now);
            chats.put(room.id, state);
        }
    }

    private static final class Presence {
        final String nickname;
        final Set<ChatUserStatus> statuses;
        final long time;

        Presence(String nickname, Set<ChatUserStatus> statuses, long time) {
            this.nickname = nickname;
            this.statuses = statuses;
            this.time = time;
        }
    }

    private StandInData.User caller() {
        return server.getSessions().current().user;
    }

    /** The user an id names; the undefined id (a client's user before its passport came) the caller. */
    private int user(int userId) {
        return userId != UserKey.ID_UNDEFINED ? userId : caller().id;
    }

    // ==================== chats ====================

    /**
     * The public rooms and the user's own support chats, with the number of users in each; of
     * the closed support chats only the newest the filter allows.
     */
    public synchronized Collection<ChatState> getAvailableChats(int userId, ChatFilter filter) {
        userId = user(userId);
        List<ChatState> result = new ArrayList<>();
        List<ChatState> closed = new ArrayList<>();
        for (ChatState chat : chats.values()) {
            if (chat.isPublicChat() || chat.getOwnerId() == userId || chat.getInviteeId() == userId)
                (chat.getStatus() == ChatStatus.CLOSED && !chat.isPublicChat() ? closed : result).add(counted(chat));
        }
        result.addAll(closed.subList(Math.max(0, closed.size() - filter.getClosedChatLimit()), closed.size()));
        return result;
    }

    public synchronized ChatState getChat(int chatId) {
        return counted(chats.get(chatId));
    }

    private ChatState counted(ChatState chat) {
        if (chat == null)
            return null;
        ChatState copy = new ChatState(chat);
        copy.setInviteeNickName(chat.getInviteeNickName());
        copy.setDeviceType(chat.getDeviceType());
        copy.setUserCount(present(chat.getChatId()).size());
        return copy;
    }

    /**
     * Opens a support chat of the caller with its first message; until a representative takes it,
     * a support request awaits the support role.
     */
    public ChatState createChat(ChatState chat, ChatMessage message) {
        StandInData.User user = caller();
        ChatState state = new ChatState(chat);
        if (state.isSupportChat() && state.getInviteeId() == 0)
            state.setInviteeId(ChatState.SUPPORT_CHAT_ROLE_ID);
        state.setInviteeNickName(chat.getInviteeNickName());
        state.setDeviceType(chat.getDeviceType());
        synchronized (this) {
            state.setChatId(chatIds.getAndIncrement());
            state.setVersion(1);
            state.setTime(System.currentTimeMillis());
            chats.put(state.getChatId(), state);
        }
        log.info("Chat " + state.getChatId() + " '" + state.getName() + "' opened by " + user.login);
        if (message != null && !message.isEmpty())
            store(ChatMessage.Builder.newInstance(message).setChatId(state.getChatId()).build(), user);
        notifyChatChanged(state);
        return counted(state);
    }

    /**
     * A chat's new name or status (a support request cancelled closes it): its version rises.
     */
    public ChatState updateChat(ChatState chat) {
        ChatState state = new ChatState(chat);
        synchronized (this) {
            ChatState old = chats.get(chat.getChatId());
            if (old == null)
                throw new IllegalArgumentException("No chat " + chat.getChatId());
            state.setVersion(old.getVersion() + 1);
            state.setInviteeNickName(chat.getInviteeNickName() != null ? chat.getInviteeNickName() : old.getInviteeNickName());
            state.setDeviceType(old.getDeviceType());
            if (state.getStatus() == ChatStatus.CLOSED && old.getStatus() != ChatStatus.CLOSED) {
                state.setCloseTime(System.currentTimeMillis());
                state.setChatClosedBy(caller().login);
            }
            chats.put(state.getChatId(), state);
        }
        notifyChatChanged(state);
        return counted(state);
    }

    /** The owner and the invitee of a chat hear of its new state. */
    private void notifyChatChanged(ChatState state) {
        for (int userId : new int[] {state.getOwnerId(), state.getInviteeId()})
            if (server.getData().findUser(userId) != null)
                server.getMessages().publish(new ChatStateMessage(userId, counted(state)));
    }

    /**
     * Calls a user into a chat: the user's client opens it.
     */
    public void callUser(int userId, int chatId) {
        ChatState state = getChat(chatId);
        if (state != null)
            server.getMessages().publish(new CallUserMessage(userId, state));
    }

    // ==================== messages ====================

    /**
     * Keeps the message, written by the caller now, and sends it to the chat's topic.
     */
    public ChatMessage sendMessage(ChatMessage message) {
        return store(message, caller());
    }

    private ChatMessage store(ChatMessage message, StandInData.User user) {
        ChatMessage stored = ChatMessage.Builder.newInstance(message)
            .setMessageId(messageIds.incrementAndGet())
            .setMessageTimestamp(System.currentTimeMillis())
            .setUserId(user.id)
            .setUserNickname(message.getUserNickname() != null ? message.getUserNickname() : nickname(user))
            .build();
        synchronized (this) {
            messages.computeIfAbsent(stored.getChatId(), id -> new ArrayList<>()).add(stored);
        }
        server.getMessages().publish(stored);
        return stored;
    }

    /**
     * A moderator's new status of a message takes the kept message's place.
     */
    public void moderateMessage(ChatMessage message) {
        ChatMessage moderated = ChatMessage.Builder.newInstance(message).setIsOriginal(false).build();
        synchronized (this) {
            List<ChatMessage> list = messages.getOrDefault(message.getChatId(), Collections.emptyList());
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).getMessageId() == message.getMessageId())
                    list.set(i, moderated);
        }
        server.getMessages().publish(moderated);
    }

    /**
     * The messages of the chat in the filter's time span, the newest as many as it allows.
     */
    public synchronized Collection<ChatMessage> getChatHistory(int chatId, ChatFilter filter) {
        long now = System.currentTimeMillis();
        long from = ChatFilter.calculateTime(now, filter.getFromTimeOffset());
        long to = ChatFilter.calculateTime(now, filter.getToTimeOffset());
        List<ChatMessage> result = new ArrayList<>();
        for (ChatMessage message : messages.getOrDefault(chatId, Collections.emptyList()))
            if (message.getMessageTime() >= from && message.getMessageTime() <= to)
                result.add(message);
        return new ArrayList<>(result.subList(Math.max(0, result.size() - filter.getMessageCountLimit()), result.size()));
    }

    // ==================== users ====================

    /**
     * The caller's statuses in the rooms it tells of; no statuses means it left. Everyone in the
     * room hears who is in it now.
     */
    public void reportChatUserStatus(Collection<ChatUser> users) {
        StandInData.User user = caller();
        for (ChatUser chatUser : users)
            if (chatUser.getUserId() == user.id)
                setStatus(chatUser, chatUser.getNickname() != null ? chatUser.getNickname() : nickname(user));
    }

    /**
     * A moderator's statuses of users in a room.
     */
    public void setChatUserStatuses(Collection<ChatUser> users) {
        for (ChatUser chatUser : users) {
            StandInData.User user = server.getData().findUser(chatUser.getUserId());
            setStatus(chatUser, user == null ? chatUser.getNickname() : nickname(user));
        }
    }

    private void setStatus(ChatUser chatUser, String nickname) {
        int chatId = chatUser.getChatId();
        boolean comes;
        synchronized (this) {
            Map<Integer, Presence> room = presence.computeIfAbsent(chatId, id -> new HashMap<>());
            Presence old = chatUser.getStatuses().isEmpty() ? room.remove(chatUser.getUserId()) :
                room.put(chatUser.getUserId(), new Presence(nickname, EnumSet.copyOf(chatUser.getStatuses()),
                    System.currentTimeMillis()));
            comes = old == null && !chatUser.getStatuses().isEmpty();
        }
        publishUsers(chatId, chatUser.getUserId());
        if (comes)
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    publishUsers(chatId, 0);
                }
            }, REPUBLISH_MILLIS);
    }

    /**
     * Tells the room's topic who is in the room and how, and the user (if any) who just left.
     */
    private void publishUsers(int chatId, int userId) {
        Map<Integer, Set<ChatUserStatus>> statuses = new HashMap<>();
        Map<Integer, String> nicknames = new HashMap<>();
        for (ChatUser present : present(chatId)) {
            statuses.put(present.getUserId(), present.getStatuses());
            nicknames.put(present.getUserId(), present.getNickname());
        }
        if (userId != 0)
            statuses.putIfAbsent(userId, EnumSet.noneOf(ChatUserStatus.class));
        server.getMessages().publish(new ChatUserMapMessage(new ChatUserMap(chatId, statuses, nicknames)));
        server.getMessages().publish(new ChatUserCountMessage(0, chatId, nicknames.size()));
    }

    public synchronized Collection<ChatUser> getChatUserMap(int chatId) {
        return present(chatId);
    }

    /** The users who told their statuses in the room lately. */
    private synchronized List<ChatUser> present(int chatId) {
        long since = System.currentTimeMillis() - PRESENCE_MILLIS;
        List<ChatUser> result = new ArrayList<>();
        Map<Integer, Presence> room = presence.getOrDefault(chatId, Collections.emptyMap());
        room.values().removeIf(p -> p.time < since);
        room.forEach((userId, p) -> result.add(new ChatUser(chatId, userId, p.nickname, p.statuses)));
        return result;
    }

    /**
     * The users' logins and the nicknames they set in their profiles.
     */
    public Collection<ChatUserDetails> getChatUsersDetails(IntSet ids) {
        List<ChatUserDetails> result = new ArrayList<>();
        for (int id : ids) {
            StandInData.User user = server.getData().findUser(id);
            if (user != null)
                result.add(new ChatUserDetails(user.id, user.login, DomainInfo.TOS.getCode(), nickname(user)));
        }
        return result;
    }

    private String nickname(StandInData.User user) {
        return NicknameUserProperty.NICKNAME.getValue(server.getUserState(user).properties);
    }

    // ==================== read times ====================

    /**
     * The times the user read each chat up to.
     */
    public synchronized Map<Integer, Long> getChatReadTime(int userId) {
        return new HashMap<>(readTimes.getOrDefault(user(userId), Collections.emptyMap()));
    }

    public void updateChatReadTime(int userId, Map<Integer, Long> times) {
        times.forEach((chatId, time) -> updateChatReadTime(userId, chatId, time));
    }

    /**
     * A later time the user read the chat up to; the user's other sessions hear of it.
     */
    public void updateChatReadTime(int userId, int chatId, long time) {
        userId = user(userId);
        synchronized (this) {
            Map<Integer, Long> times = readTimes.computeIfAbsent(userId, id -> new HashMap<>());
            if (times.getOrDefault(chatId, Long.MIN_VALUE) >= time)
                return;
            times.put(chatId, time);
        }
        server.getMessages().publish(new ChatReadTimeMessage(userId, chatId, time));
    }

    // ==================== support hours ====================

    /**
     * The support departments' hours of the data file and its settings, the messages in the language
     * asked.
     */
    public ChatSupportHours getChatSupportHours(UserLanguage language) {
        List<DepartmentSchedule> schedules = new ArrayList<>();
        for (StandInData.SupportSchedule s : server.getData().chat.supportHours)
            schedules.add(new DepartmentSchedule(SupportDepartment.valueOf(s.department), s.open, s.intervals,
                s.timeZone, s.active));
        return new ChatSupportHours(new ChatSupportHours(schedules, server.getData().chat.supportSettings), language);
    }

    // ==================== voice, screen shows and remote assistance ====================

    /**
     * Voice goes to the chat's voice topic, in the form its listeners read.
     */
    public void sendVoiceChunk(List<VoiceChunk> chunks) {
        for (VoiceChunk chunk : chunks)
            server.getMessages().publish(ChatUtil.getVoiceChatTopic(chunk.getChatId()), new ByteArrayMessage(chunk.toByteArray()));
    }

    /**
     * A frame of a screen show goes to the chat's watchers; the last ones are kept for those who
     * come later.
     */
    public void sendFrame(ScreenShowFrame frame) {
        synchronized (this) {
            List<ScreenShowFrame> kept = frames.computeIfAbsent(frame.getChatId(), id -> new HashMap<>())
                .computeIfAbsent(frame.getUserId(), id -> new ArrayList<>());
            kept.add(frame);
            if (kept.size() > CACHED_FRAMES)
                kept.remove(0);
        }
        server.getMessages().publish(new ScreenShowMessage(frame));
    }

    public synchronized ScreenShowCachedFrames getCachedFrames(int chatId, int userId) {
        return new ScreenShowCachedFrames(new ArrayList<>(
            frames.getOrDefault(chatId, Collections.emptyMap()).getOrDefault(userId, Collections.emptyList())));
    }

    public void sendScreenShowServiceMessage(ScreenShowServiceMessage message) {
        server.getMessages().publish(message);
    }

    public void reportScreenShowViewing(int chatId, int userId, long clientTime) {
        log.info("User " + userId + " watches the screen show of chat " + chatId);
    }

    /**
     * The frames of the client's windows (a frame map) or the one chosen (none), to the chat.
     */
    public void remoteAssistNotifyChat(int chatId, int frameId, Map<Integer, String> frameMap) {
        server.getMessages().publish(new RemoteAssistChatMessage(chatId, frameId, frameMap));
    }

    /**
     * A mark on the user's screen, or (at -1, -1) a request for the user's windows.
     */
    public void remoteAssistNotifyUser(int userId, int chatId, int x, int y) {
        server.getMessages().publish(new RemoteAssistUserMessage(userId, chatId, x, y));
    }

    // ==================== seminars ====================

    public List<SeminarInfo> getSeminarsByChat(int chatId, Set<SeminarStatus> statuses) {
        return seminars.find(chatId, statuses, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public Map<TimeRange, List<SeminarInfo>> getSeminarsForTimeRanges(int chatId, Set<SeminarStatus> statuses,
        Collection<TimeRange> ranges)
    {
        Map<TimeRange, List<SeminarInfo>> result = new HashMap<>();
        for (TimeRange range : ranges)
            result.put(range, seminars.find(chatId, statuses, range.getStartTime(), range.getEndTime()));
        return result;
    }

    public List<SeminarsRangeCount> getArchivedTimeRanges(int chatId, TimeZone timeZone) {
        return seminars.archivedMonths(chatId, timeZone);
    }

    public List<SeminarInfo> searchArchivedSeminars(int chatId, String text, long continueFromTime, int continueFromId,
        int maxCount)
    {
        return seminars.search(chatId, text, continueFromTime, continueFromId, maxCount);
    }

    public List<SeminarReference> getSeminarReferences(int seminarId) throws SeminarException {
        return seminars.references(seminarId);
    }

    /**
     * A reference staff add to a seminar; the watchers of its chat hear of it, as of the changes
     * below.
     */
    public void createSeminarReference(SeminarReference reference) throws SeminarException {
        SeminarReference added = seminars.addReference(reference);
        server.getMessages().publish(new SeminarReferenceMessage(seminars.chatOf(added.getSeminarId()), added,
            SeminarReferenceMessage.Status.CREATED));
    }

    public void updateSeminarReference(SeminarReference reference) throws SeminarException {
        seminars.updateReference(reference);
        server.getMessages().publish(new SeminarReferenceMessage(seminars.chatOf(reference.getSeminarId()), reference,
            SeminarReferenceMessage.Status.UPDATED));
    }

    public void removeSeminarReference(SeminarReference reference) throws SeminarException {
        seminars.removeReference(reference);
        server.getMessages().publish(new SeminarReferenceMessage(seminars.chatOf(reference.getSeminarId()), reference,
            SeminarReferenceMessage.Status.REMOVED));
    }

    public void reportSeminarViewing(int seminarId, int userId, long clientTime) throws SeminarException {
        seminars.viewed(seminarId, userId);
    }

    /**
     * The seminar's recorded packets from the position (after its start) for the length asked.
     */
    public List<ChatMediaPacket> getSeminarData(int seminarId, long position, long length) throws SeminarException {
        return seminars.data(seminarId, position, length);
    }
}
