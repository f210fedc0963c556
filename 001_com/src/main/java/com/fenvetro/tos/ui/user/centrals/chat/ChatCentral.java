/*
 * Keeps a per-context client cache of chat room states, messages, participant maps, user details,
 * hidden-user settings and last-read times, and keeps registered ChatAgent views in step with it.
 * Data comes in two ways: messages the server pushes through the MessageAgent reach
 * messageReceived, and replies to requests sent here reach requestCompleted. Each change records a
 * chat id and queues a debounced fireChatChangedNow, which gives the matching agents one shared
 * ChatStateSnapshot. The set of registered agents decides which chat topics are subscribed to and
 * which presence and typing statuses are reported to the server, and server-time ticks throttle
 * those reports. Hidden-user settings are kept in Preferences, and read times are sent to the
 * server.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.data.chat.ChatUserMap;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.enums.ChatUserStatus;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.messages.CallUserMessage;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.ChatMessageBase;
import com.fenvetro.tos.messages.ChatReadTimeMessage;
import com.fenvetro.tos.messages.ChatStateMessage;
import com.fenvetro.tos.messages.ChatUserCountMessage;
import com.fenvetro.tos.messages.ChatUserMapMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.Central;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.chat.util.ChatNicknameProvider;
import com.fenvetro.tos.ui.user.centrals.chat.util.ChatUsersDetailsRequester;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.screenshow.CaptureController;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntMap;
import com.fenvetro.util.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/*
 * Central class for chat. Handles all messages, caches all data and fires events.
 */
public class ChatCentral
        implements PropertyListener, MessageListener, RequestListener<Request>, Central<ChatAgent>, ChatCentralBase {
    private static final Logging log = Logging.getLogging(ChatCentral.class);

    /**
     * Messages kept per chat after compaction. sortAndCompactChatMessages trims a list back to
     * this size only after it grows past 1.5 times this value (300), and only while the chat uses
     * the default filter.
     */
    public static final int MAX_CHAT_MESSAGES = 200;
    /**
     * Upper bound for chat_user_details_map. Above it the eldest inserted entry is evicted.
     */
    public static final int MAX_USER_DETAILS = 100000;

    /**
     * Context key. The constructor stores the instance under it and lookup reads it back.
     */
    public static final PropertyKey<ChatCentral> KEY = new PropertyKey<>(ChatCentral.class, false);

    /**
     * Preferences child node that holds one grandchild node per chat id with hidden-user settings.
     */
    @NonNls
    private static final String HIDDEN_USERS_NODE = "HIDDEN_USERS";

    /**
     * Legacy ';'-separated list of "chatId,time" tokens. configure only reads it. Read times are
     * now sent to the server by saveChatReadTime.
     */
    @Deprecated
    private static final Node<List<String>> CHAT_LAST_READ_TIME_PROPERTY =
            Node.list(Node.ofString("CHAT_LAST_TIME"), Collections.emptyList(), ";");

    /**
     * Per-chat preference entries. Whether the EXCEPTED ids are hidden or shown depends on the
     * SHOWN_BY_DEFAULT flag, as storeConfiguration and configure show.
     */
    private static final Node<Boolean> SHOWN_BY_DEFAULT_PROPERTY = Node.ofBoolean("SHOWN_BY_DEFAULT", true);
    private static final Node<List<Integer>> EXCEPTED_USERS_PROPERTY = Node.list(Node.ofInteger("EXCEPTED"), ",");

    /**
     * Localized templates. The %s placeholders are filled with String.format. This one is shown in
     * an error dialog when an explicit history reload fails.
     */
    public static final String HISTORY_LOADING_HAS_FAILED = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.HistoryLoadingHasFailed",
                    "History loading has failed: %s");
    /**
     * Returned by checkChatPermission for any access other than VIEW while the room, its
     * participants or the passport are not loaded yet.
     */
    public static final String HAVEN_T_INITIALIZED_YET = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.HavenTInitializedYet",
                    "Haven't initialized yet.");
    public static final String YOU_DO_NOT_HAVE_ACCESS = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.YouDoNotHaveAccess",
                    "You do not have access to view %s chat room");
    public static final String YOU_WERE_DISABLED = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.YouWereDisabled",
                    "You were disabled by the moderator.");
    public static final String THIS_ROOM_IS_IN_MODERATED_STATE = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.RoomIsInModeratedState",
                    "This room is in moderated state.");
    public static final String THIS_ROOM_IS_IN_SILENCED_STATE = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.RoomIsInSilencedState",
                    "This room is in silenced state.");
    /**
     * Given only for TYPE access when the passport reports no funded account, and only after the
     * disabled, moderated and silenced checks have not matched.
     */
    public static final String YOU_CANT_TYPE_IN_CHAT = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.YouCantTypeInChat",
                    "You can't type in chat, because you don't have a funded account yet.");
    public static final String YOU_DONT_HAVE_ACCESS_TO_THIS_ROOM = LocalizerHook
            .getString_u("userbase.centrals.chat.ChatCentral.YouDoNotHaveAccessToRoom",
                    "You do not have access to %s  in this room.");

    /**
     * Method for finding the central in a context
     *
     * @param cd context descriptor
     * @return found ChatCentral central
     */
    public static ChatCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /*
     * Central fields
     */

    private final ContextDescriptor cd;
    /**
     * Batches user-detail lookups. Replies come back to requestCompleted as
     * GET_CHAT_USERS_DETAILS.
     */
    private final ChatUsersDetailsRequester chatUsersDetailsRequester;
    /**
     * Receives pushed messages for the subscribed chat topics. resubscribeNow sets its
     * subscription.
     */
    private final MessageAgent message_agent;
    /**
     * Filter used whenever a chat has no entry in chatFilters. It is compared by identity in
     * setChatFilter and sortAndCompactChatMessages.
     */
    private final ChatFilter defaultChatFilter = ChatFilter.DEFAULT;
    /**
     * Copy-on-write, so loops over agents iterate a snapshot and keep working when agents register
     * or unregister from inside callbacks.
     */
    private final Set<ChatAgent> agents = new CopyOnWriteArraySet<>();

    /**
     * Chat id to latest ChatState. Only ChatStateMessage checks versions. Request replies and
     * CallUserMessage overwrite the entry unconditionally.
     */
    private final Map<Integer, ChatState> chatStatesMap = new HashMap<>();
    /**
     * Chat id to its messages, kept sorted by message time by sortAndCompactChatMessages.
     */
    private final Map<Integer, List<ChatMessage>> chatMessagesMap = new HashMap<>();
    /**
     * Chat id to a map from user id to ChatUser. A chat's entry is dropped when its last agent
     * unregisters.
     */
    private final Map<Integer, Map<Integer, ChatUser>> chat_user_maps = new HashMap<>();

    /**
     * Insertion-ordered, not access-ordered. A put on an existing user id keeps its position, so
     * eviction removes the user whose entry was added first.
     */
    private final Map<Integer, ChatUserDetails> chat_user_details_map = new LinkedHashMap<Integer, ChatUserDetails>() {
        private static final long serialVersionUID = -6112314908782247763L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, ChatUserDetails> eldest) {
            return size() > MAX_USER_DETAILS;
        }
    };

    /**
     * Visibility settings per chat. Entries are created by the hide and show methods and by
     * configure, and persisted by storeConfiguration.
     */
    private final Map<Integer, ChatHiddenUsers> hiddenChatUsers = new HashMap<>();
    private final Map<Integer, ChatFilter> chatFilters = new HashMap<>();
    /**
     * Statuses last reported to the server, per chat. It is replaced, not mutated, so
     * collectUserStatuses can compare a fresh map against it.
     */
    private Map<Integer, Set<ChatUserStatus>> chat_user_status_map = new HashMap<>();
    /**
     * Chat id to the newest read timestamp. updateLastReadChatTime only ever moves it forward.
     */
    private final Map<Integer, Long> chat_last_read_time_map = new HashMap<>();

    /**
     * The most recently queued runnable. Earlier runnables see they are no longer the latest and
     * do nothing, which collapses bursts of calls into one run.
     */
    private Runnable last_resubscriber;
    private Runnable last_fire;
    /**
     * Chat ids waiting for the next fireChatChangedNow. Id 0 reaches only agents whose chat id is
     * 0.
     */
    private final Set<Integer> fire_ids = new HashSet<>();
    /**
     * Set when a pending change also concerns room-list agents. fireChatChangedNow clears it.
     */
    private boolean haveImportantChanges;

    /**
     * Periods in milliseconds of server time. Changed statuses are resent at most once per
     * MIN_RESEND_PERIOD, and unchanged ones are repeated every RESEND_PERIOD.
     */
    private static final int MIN_RESEND_PERIOD = 1000;
    private static final int RESEND_PERIOD = 30000;

    /**
     * Starts at Long.MIN_VALUE, so the first collectUserStatuses always sends a report.
     */
    private long next_report_time = Long.MIN_VALUE;
    private long last_report_time = Long.MIN_VALUE;
    /**
     * Non-null only while requestCompleted is handling a history reply. isHistoryRequestCompleted
     * reads it.
     */
    private HistoryRequest currentRequest;
    private final ChatNicknameProvider nicknameProvider;
    /**
     * One flag shared by all chats. isChatActive returns it for any chat that has a state.
     */
    private boolean chatActive;
    /**
     * Run when a CREATE_CHAT reply reaches this listener. Chats made by createRemoteAssistanceChat
     * do not run it.
     */
    private Runnable createRequestListener;
    private final Supplier<ActionKey> chatShowActionKeySupplier;

    /**
     * Request property key that carries requestHistory's explicit flag to HistoryRequest.
     */
    @NonNls
    private static final String EXPLICIT_REQUEST = "EXPLICIT_REQUEST";

    /**
     * Registers the instance in the context before the details requester and message agent are
     * created, because both take this central.
     */
    public ChatCentral(ContextDescriptor cd, Supplier<ActionKey> chatShowActionKeySupplier) {
        this.cd = cd;
        this.chatShowActionKeySupplier = chatShowActionKeySupplier;
        this.nicknameProvider = new ChatNicknameProvider(this.cd);
        // Nickname changes reach onNicknameChange, which updates the current user's cached
        // details.
        this.nicknameProvider.addNicknameChangeListener(this::onNicknameChange);

        // register itself with the context
        cd.bind(KEY);
        // The key is bound to the context before the instance is stored under it.
        KEY.setValue(cd, this);

        chatUsersDetailsRequester = new ChatUsersDetailsRequester(cd, this);

        // Initialize message agent
        message_agent = new MessageAgent(cd);
        // Pushed server messages for subscribed topics are delivered to messageReceived.
        message_agent.setListener(this);

        // subscribe too for events we are interested in
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        cd.addListener(ServerTime.KEY, this);
        // A passport change passes an empty id list. That still marks an important change and
        // queues a fire, so room-list agents are refreshed.
        cd.addListener(UserPassportProperty.KEY, key -> fireChatChanged(Collections.emptyList()));
    }

    /**
     * Reacts to connection status and server time changes.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // On each transition to CONNECTED, status reporting is reset and the room list and read
        // times are loaded again. Replies go through requestCompleted.
        if (key == ConnectionStatus.KEY && ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            // A zero next_report_time makes the following collectUserStatuses send at once,
            // because it is not later than the current server time.
            next_report_time = 0; // force to send status report on the next status collection
            resubscribeLater(); // force to send status to the server

            /*
             * Request chat lists of available user chats and last read times of the current user.
             */

            new Request(this, cd, ChatDescriptor.GET_AVAILABLE_CHATS,
                    CurrentUserProperty.KEY.getUserId(cd),
                    defaultChatFilter).setListener(this).send();

            // Request last read times
            new Request(this, cd, ChatDescriptor.GET_CHAT_READ_TIME,
                    CurrentUserProperty.KEY.getUserId(cd)).setListener(this).send();
        } else if (key == ServerTime.KEY) {
            // Each server-time update is the clock for status reporting. collectUserStatuses only
            // sends once next_report_time is reached.
            collectUserStatuses();
        }
    }

    /**
     * Handles each pushed message type in its own independent instanceof block and stores the data
     * before firing change events.
     */
    @Override
    public void messageReceived(MessageBase message) {
        // Receive and store single everybody broadcasted message
        if (message instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) message;
            Integer chat_id = msg.getChatId();
            ChatFilter chatFilter = getChatFilter(chat_id);
            // Only messages stamped at or before the limit that ChatFilter.calculateTime derives
            // from the current trading time and the chat's to-offset are stored. Later ones are
            // dropped.
            long time = ChatFilter.calculateTime(TradingTime.getMillis(), chatFilter.getToTimeOffset());
            if (msg.getMessageTime() <= time) {
                storeChatMessages(chat_id, Collections.singleton(msg));
            }
        }

        // Receive and store user participants list (map)
        if (message instanceof ChatUserMapMessage) {
            ChatUserMap chat_user_map = ((ChatUserMapMessage) message).getChatUserMap();
            Integer chat_id = chat_user_map.getChatId();

            Map<Integer, ChatUser> user_map = chat_user_maps.computeIfAbsent(chat_id, id -> new HashMap<>());

            Map<Integer, String> nickanmes = chat_user_map.getNicknames();
            for (Map.Entry<Integer, Set<ChatUserStatus>> user_id_status_set : chat_user_map.getStatuses().entrySet()) {
                Integer user_id = user_id_status_set.getKey();

                Set<ChatUserStatus> user_status_set = user_id_status_set.getValue();
                // A user without PRESENT has left and is removed. Unlike the GET_CHAT_USER_MAP
                // reply, this path removes the current user too.
                if (!user_status_set.contains(ChatUserStatus.PRESENT)) {
                    user_map.remove(user_id); // remove left ChatUser
                    continue;
                }

                // Add comer to user map
                final ChatUser chatUser = getChatUser(chat_id, user_id);
                chatUser.setStatuses(user_status_set);

                String nickname = nickanmes.get(user_id);
                // Details are touched only for users whose nickname comes with the message. The
                // current user's nickname always comes from the local provider, not the server.
                if (nickname != null) { // nickname change
                    ChatUserDetails details = chat_user_details_map.computeIfAbsent(user_id, ChatUserDetails::new);

                    if (user_id == CurrentUserProperty.KEY.getUserId(cd)) {
                        details.setNickname(getUserNickname());
                    } else {
                        details.setNickname(nickname);
                    }
                }
            }

            // One change event per message, after all listed users are applied.
            fireChatChanged(chat_id);
        }

        // Receive and store ChatState
        if (message instanceof ChatStateMessage) {
            ChatStateMessage msg = (ChatStateMessage) message;

            Collection<ChatState> chatStates = msg.getChatState();

            for (ChatState chatState : chatStates) {
                Integer chat_id = chatState.getChatId();

                // Check for outdated chat state
                if (!(chatStatesMap.containsKey(chat_id) &&
                        chatStatesMap.get(chat_id).getVersion() > chatState.getVersion())) {
                    // Store the room
                    ChatState prevState = chatStatesMap.put(chat_id, chatState);

                    // Fire message state changed for UI
                    boolean haveImportantChanges = prevState == null || prevState.getStatus() != chatState.getStatus();
                    fireChatChanged(chat_id, haveImportantChanges);
                }
            }
        }

        // Receive and store ChatUserCountMessage with updated user counts
        if (message instanceof ChatUserCountMessage) {
            // Counts for chats without a stored state are ignored. The stored ChatState object is
            // changed in place, and the event is not important.
            Map<Integer, Integer> counts = ((ChatUserCountMessage) message).getChatPopulation();
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                int chatId = entry.getKey();
                int userCount = entry.getValue();
                if (chatStatesMap.containsKey(chatId)) {
                    ChatState chatState = chatStatesMap.get(chatId);
                    chatState.setUserCount(userCount);
                    chatStatesMap.put(chatId, chatState);
                    fireChatChanged(chatId, false);
                }
            }
        }

        // Process incoming CallUserMessage
        if (message instanceof CallUserMessage) {
            // The pushed state is stored without a version check, and then the show action opens
            // the room.
            CallUserMessage msg = (CallUserMessage) message;
            ChatState chat_state = msg.getChatState();
            chatStatesMap.put(chat_state.getChatId(), chat_state);

            fireChatChanged(chat_state.getChatId());

            // open the room forcibly
            ActionRegistry.executeAction(cd, chatShowActionKeySupplier.get(), chat_state);
        }

        // Process incoming ChatReadTimeMessage
        if (message instanceof ChatReadTimeMessage) {
            ChatReadTimeMessage msg = (ChatReadTimeMessage) message;
            // The read time only advances. The change event is fired even when it did not.
            updateLastReadChatTime(msg.getChatId(), msg.getTimestamp());
            fireChatChanged(msg.getChatId());
        }
    }

    /**
     * Process the incoming requests.
     */
    @Override
    public void requestCompleted(Request request) {
        // History replies are handled before the general error check, so a failed history request
        // is also logged by that check below.
        if (request.getMethod() == ChatDescriptor.GET_CHAT_HISTORY) {
            // Kept in currentRequest while fireChatChangedNow runs, so agents can call
            // isHistoryRequestCompleted with their filter. The finally block clears it even when
            // processing throws.
            currentRequest = new HistoryRequest(request);
            try {
                if (currentRequest.hasError) {
                    // Failures are shown to the user only for explicit reloads started by a filter
                    // change. Automatic loads from registerAgent show no dialog.
                    if (currentRequest.explicit) {
                        Dialogs.showError(null, String.format(HISTORY_LOADING_HAS_FAILED, currentRequest.error.getMessage()));
                        fireChatChanged(currentRequest.chatId);
                    }
                } else {
                    if (currentRequest.explicit) {
                        // An explicit reload replaces the chat's messages. The list is cleared but
                        // kept, so storeChatMessages removes superseded moderated entries from it.
                        clearChatMessages(currentRequest.chatId);
                    }

                    @SuppressWarnings("unchecked")
                    Collection<ChatMessage> result = (Collection<ChatMessage>) request.getResult();
                    storeChatMessages(currentRequest.chatId, result);
                }
                // Fires synchronously rather than through the debounce, so the agents run while
                // currentRequest still describes this reply.
                fireChatChangedNow();
            } finally {
                currentRequest = null;
            }
        }

        // Every other request method stops here on error, after logging.
        if (request.checkError()) {
            log.error(request.getError().getMessage(), request.getError());
            return;
        }

        // Process requested chat user map
        if (request.getMethod() == ChatDescriptor.GET_CHAT_USER_MAP) {
            @SuppressWarnings("unchecked")
            Collection<ChatUser> chat_users = (Collection<ChatUser>) request.getResult();
            Set<Integer> changed_chat_ids = new HashSet<>();
            for (ChatUser chat_user : chat_users) {
                Integer chat_id = chat_user.getChatId();
                Integer user_id = chat_user.getUserId();
                changed_chat_ids.add(chat_id);

                Map<Integer, ChatUser> user_map = chat_user_maps.computeIfAbsent(chat_id, k -> new HashMap<>());

                if (!chat_user.getStatuses().contains(ChatUserStatus.PRESENT)) {
                    // remove left ChatUser
                    if (user_id != CurrentUserProperty.KEY.getUserId(cd)) {
                        user_map.remove(user_id);
                    }
                } else {
                    // Add comer to user list
                    ChatUser savedChatUser = getChatUser(chat_id, user_id);
                    savedChatUser.setStatuses(chat_user.getStatuses());
                }
            }
            fireChatChanged(changed_chat_ids);
            return;
        }

        // Process requested chat states
        if (request.getMethod() == ChatDescriptor.GET_AVAILABLE_CHATS) {
            @SuppressWarnings("unchecked")
            Collection<ChatState> chat_states = (Collection<ChatState>) request.getResult();
            Set<Integer> chat_ids = new HashSet<>();
            for (ChatState chat_state : chat_states) {
                Integer chat_id = chat_state.getChatId();
                chat_ids.add(chat_id);
                chatStatesMap.put(chat_id, chat_state);
            }
            fireChatChanged(chat_ids);
            log.debug("Available chat_ids in system:" + chat_ids.size());
            return;
        }

        // Process CREATE_CHAT requests
        if (request.getMethod() == ChatDescriptor.CREATE_CHAT) {
            fireCreateRequestListener();

            // Update ChatRoom states with values returned by server
            ChatState chatState = (ChatState) request.getResult();
            chatStatesMap.put(chatState.getChatId(), chatState);

            // update message read time
            updateLastReadChatTime(chatState.getChatId(), getLastMessageTime(chatState.getChatId()));
            // reportChatReadTime sends the time only when the current user owns the chat.
            reportChatReadTime(chatState.getChatId());

            // open the room forcibly
            ActionRegistry.executeAction(cd, chatShowActionKeySupplier.get(), chatState);
            return;
        }

        // Process GET_CHAT_USERS_DETAILS requests
        if (request.getMethod() == ChatDescriptor.GET_CHAT_USERS_DETAILS) {
            @SuppressWarnings("unchecked")
            Collection<ChatUserDetails> usersDetails = (Collection<ChatUserDetails>) request.getResult();
            IntSet changed_users = new IntHashSet();
            for (ChatUserDetails userDetails : usersDetails) {
                ChatUserDetails oldUserDetails = chat_user_details_map.put(userDetails.getUserId(), userDetails);
                if (oldUserDetails == null || !oldUserDetails.equals(userDetails)) {
                    changed_users.add(userDetails.getUserId());
                }
                // Users still without a nickname are handed back to the requester.
                if (StringUtils.isEmpty(userDetails.getNickname())) {
                    chatUsersDetailsRequester.addEmptyNicknameUser(userDetails.getUserId());
                }
            }
            // notify agents
            fireChatUserDetailsChanged(changed_users);
            return;
        }

        // process SET_CHAT_USER_STATUSES requests
        if (request.getMethod() == ChatDescriptor.SET_CHAT_USER_STATUSES) {
            @SuppressWarnings("unchecked")
            ChatUser chatUser = ((Collection<ChatUser>) request.getParams()[0]).iterator().next();
            int chatId = chatUser.getChatId();
            int userId = chatUser.getUserId();

            Map<Integer, ChatUser> userMap = chat_user_maps.get(chatId);
            if (userMap == null) {
                return;
            }
            ChatUser oldChatUser = userMap.get(userId);
            if (oldChatUser == null) {
                return;
            }

            oldChatUser.getStatuses();
            Set<ChatUserStatus> newStatuses = chatUser.getStatuses();

            Set<ChatUserStatus> mergedStatuses = EnumSet.noneOf(ChatUserStatus.class);
            mergedStatuses.addAll(newStatuses);
            if (!newStatuses.contains(ChatUserStatus.DISABLED)) {
                mergedStatuses.remove(ChatUserStatus.DISABLED);
            }
            // The cached user's statuses become an EnumSet copy of the statuses that were sent.
            oldChatUser.setStatuses(mergedStatuses);

            // notify agents
            fireChatUserDetailsChanged(Collections.singleton(userId));
            return;
        }

        // process sent message
        if (request.getMethod() == ChatDescriptor.SEND_MESSAGE) {
            // The server echo of a sent message marks the chat read up to that message's time and
            // reports it if the user owns the chat.
            ChatMessage chatMessage = (ChatMessage) request.getResult();
            updateLastReadChatTime(chatMessage.getChatId(), chatMessage.getMessageTime());
            reportChatReadTime(chatMessage.getChatId());
            return;
        }

        // process ChatReadTime requests
        if (request.getMethod() == ChatDescriptor.GET_CHAT_READ_TIME) {
            // Server read times are merged through updateLastReadChatTime, so a stored newer local
            // time is kept. No change event is fired here.
            @SuppressWarnings("unchecked")
            Map<Integer, Long> chatLastReadTimeMap = (Map<Integer, Long>) request.getResult();
            for (Map.Entry<Integer, Long> e : chatLastReadTimeMap.entrySet()) {
                updateLastReadChatTime(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Only one listener is kept, and a new call replaces it. Null is allowed and disables the
     * callback.
     */
    public void setCreateRequestListener(Runnable createRequestListener) {
        this.createRequestListener = createRequestListener;
    }

    private void fireCreateRequestListener() {
        if (createRequestListener == null) {
            return;
        }
        createRequestListener.run();
    }

    /*
     * Methods doing feature things - sending data to server etc.
     */

    public void sendMessage(int chatId, String text, ChatMessageStatus status) {
        // The message is built locally with the current trading time and a DESKTOP device type.
        // The reply is handled in the SEND_MESSAGE branch of requestCompleted.
        ChatMessage chat_message = createAppendToChatMessage(chatId, CurrentUserProperty.KEY.getUserId(cd),
                getUserNickname(), text, status, SessionDeviceType.DESKTOP);
        new Request(this, cd, ChatDescriptor.SEND_MESSAGE, chat_message).setListener(this).send();

        // browse just sent message
        browseChatRoom(chatId);
    }

    /**
     * Messages built here are flagged as originals. storeChatMessages uses non-original messages
     * to replace an earlier entry with the same id.
     */
    private static ChatMessage createAppendToChatMessage(int chatId, int userId, String nickname, String messageBody,
                                                         ChatMessageStatus messageStatus, SessionDeviceType deviceType) {
        // create message
        return ChatMessage.Builder.newInstance()
                .setChatId(chatId)
                .setMessageTimestamp(TradingTime.getMillis())
                .setMessageStatus(messageStatus)
                .setUserId(userId)
                .setUserNickname(nickname)
                .setMessageBody(messageBody)
                .setIsOriginal(true)
                .setDeviceType(deviceType)
                .build();
    }

    public void moderateMessage(ChatMessage chat_message) {
        // No listener is set, so no reply is handled here.
        new Request(this, cd, ChatDescriptor.MODERATE_MESSAGE, chat_message).send();
    }

    // notify server that the user has entered the room and viewed all messages inside
    public void browseChatRoom(int chatId) {
        if (updateLastReadChatTime(chatId, getLastMessageTime(chatId))) {
            reportChatReadTime(chatId);
        }

        fireChatChanged(chatId);
    }

    public void callUser(int userId, int chatId) {
        new Request(this, cd, ChatDescriptor.CALL_USER, userId, chatId).send();
    }

    /**
     * Copies the invitee's cached nickname into the state, when cached, before sending. The reply
     * goes to the CREATE_CHAT branch of requestCompleted.
     */
    public void createChat(ChatState chat_state, ChatMessage chat_message) {
        // find and set invitee nickname
        ChatUserDetails chatUserDetails = getChatUserDetails(chat_state.getInviteeId());

        if (chatUserDetails != null) {
            chat_state.setInviteeNickName(chatUserDetails.getNickname());
        }

        new Request(this, cd, ChatDescriptor.CREATE_CHAT, chat_state, chat_message).setListener(this).send();
    }

    public void updateChat(ChatState chat_state) {
        ChatUserDetails chatUserDetails = getChatUserDetails(chat_state.getInviteeId());
        
        if (chatUserDetails != null) {
            chat_state.setInviteeNickName(chatUserDetails.getNickname());
        }

        new Request(this, cd, ChatDescriptor.UPDATE_CHAT, chat_state).send();
    }

    /**
     * Uses its own listener instead of this central. No createRequestListener runs, no change
     * event is fired and the room is not opened. The caller's listener gets the reply on both
     * error and success.
     */
    public void createRemoteAssistanceChat(ChatState chat_state, ChatMessage chat_message, RequestListener<Request> rl) {
        // find and set invitee nickname
        ChatUserDetails chatUserDetails = getChatUserDetails(chat_state.getInviteeId());

        if (chatUserDetails != null) {
            chat_state.setInviteeNickName(chatUserDetails.getNickname());
        }

        new Request(this, cd, ChatDescriptor.CREATE_CHAT, chat_state, chat_message)
                .setListener((RequestListener<Request>) request -> {
                    if (request.checkError()) {
                        rl.requestCompleted(request);
                        return;
                    }

                    // Update ChatRoom states with values returned by server
                    ChatState chatState = (ChatState) request.getResult();
                    chatStatesMap.put(chatState.getChatId(), chatState);

                    // update message read time
                    updateLastReadChatTime(chatState.getChatId(), getLastMessageTime(chatState.getChatId()));
                    reportChatReadTime(chatState.getChatId());

                    // invoke the listener to do outside actions
                    rl.requestCompleted(request);
                })
                .send();
    }

    public void updateUser(ChatUser chat_user) {
        // The reply reaches the SET_CHAT_USER_STATUSES branch of requestCompleted.
        new Request(this, cd, ChatDescriptor.SET_CHAT_USER_STATUSES, Collections.singleton(chat_user))
                .setListener(this).send();
    }

    /*
     * Methods of chat user visibility configuration
     */

    public void hideChatUser(ChatUser chat_user) {
        Integer chat_id = chat_user.getChatId();
        Integer user_id = chat_user.getUserId();
        ChatHiddenUsers hidden_users = hiddenChatUsers.get(chat_id);
        if (hidden_users == null) {
            hiddenChatUsers.put(chat_id, hidden_users = new ChatHiddenUsers());
        }
        // inverse action - "revert visibility"
        if (isChatUserHidden(chat_id, user_id)) {
            hidden_users.showUser(user_id);
        } else {
            hidden_users.hideUser(user_id);
        }

        // send notification
        fireChatChanged(chat_id);
    }

    public void showAllUsers(int chat_id) {
        ChatHiddenUsers hidden_users = hiddenChatUsers.get(chat_id);
        if (hidden_users == null) {
            hiddenChatUsers.put(chat_id, hidden_users = new ChatHiddenUsers());
        }
        hidden_users.showAllUsers();

        // send notification
        fireChatChanged(chat_id);
    }

    /**
     * Hides everyone but keeps the current user's visibility as it was. If the current user was
     * visible, they stay visible after the call.
     */
    public void hideAllUsers(int chat_id) {
        ChatHiddenUsers hidden_users = hiddenChatUsers.get(chat_id);
        if (hidden_users == null) {
            hiddenChatUsers.put(chat_id, hidden_users = new ChatHiddenUsers());
        }

        int current_user_id = CurrentUserProperty.KEY.getUserId(cd);
        boolean current_hidden = hidden_users.isUserHidden(current_user_id);
        hidden_users.hideAllUsers();

        if (!current_hidden) {
            hidden_users.showUser(current_user_id);
        }

        // send notification
        fireChatChanged(chat_id);
    }

    /**
     * False when the chat has no visibility settings.
     */
    public boolean isChatUserHidden(int chat_id, int user_id) {
        ChatHiddenUsers hidden_users = hiddenChatUsers.get(chat_id);
        return hidden_users != null && hidden_users.isUserHidden(user_id);
    }

    /*
     * Methods for getting ChatUserDetails
     */

    public ChatUserDetails getChatUserDetails(int user_id) {
        // Id 0 and the support-role user id return the UNDEFINDED sentinel without a lookup.
        if (user_id == 0 || user_id == RoleInfo.SUPPORT_CHAT_ROLE.getUserId()) {
            return ChatUserDetails.UNDEFINDED;
        }

        // Returns whatever is cached, which may be null or incomplete. If the user may look up
        // users, a load is queued, and its result later arrives through
        // fireChatUserDetailsChanged.
        boolean load = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.LOOKUP_USERS);
        ChatUserDetails chatUserDetails = chat_user_details_map.get(user_id);

        // automatically request details, if incomplete and user may look up users
        if (load && !isComplete(chatUserDetails)) {
            chatUsersDetailsRequester.requestChatUsersDetails(new IntHashSet(Collections.singleton(user_id)));
        }

        return chatUserDetails;
    }

    /**
     * Batch form. Uncached users are left out of the result map, and id 0 maps to UNDEFINDED.
     * Unlike the single-id form, the support-role id gets no special case.
     */
    public Map<Integer, ChatUserDetails> getChatUserDetails(Collection<Integer> user_ids) {
        boolean load = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.LOOKUP_USERS);
        IntMap<ChatUserDetails> result = new IntHashMap<>(user_ids.size());
        IntSet usersToLoad = new IntHashSet();
        for (int userId : user_ids) {
            ChatUserDetails chatUserDetails = userId == 0 ? ChatUserDetails.UNDEFINDED : chat_user_details_map.get(userId);
            if (chatUserDetails != null) {
                result.put(userId, chatUserDetails);
            }
            
            if (load && !isComplete(chatUserDetails)) {
                usersToLoad.add(userId);
            }
        }
        
        // The set is handed over even when empty.
        chatUsersDetailsRequester.requestChatUsersDetails(usersToLoad);
        return result;
    }

    /**
     * Null is never complete. With LOOKUP_USERS permission, both a nickname and a login are
     * needed, except for internal users, who need only a nickname.
     */
    public boolean isComplete(ChatUserDetails details) {
        if (details == null) {
            return false;
        }

        if (UserPassportProperty.lookup(cd).isAllowed(StaffPermission.LOOKUP_USERS)) {
            return details.getNickname() != null && (RoleInfo.isInternal(details.getUserId()) || details.getLogin() != null);
        }

        // details are complete with only nickname
        return details.getNickname() != null;
    }

    public String getUserNickname() {
        return nicknameProvider.getNickname();
    }

    public void refreshUserNickname() {
        nicknameProvider.refresh();
    }

    /**
     * The argument is not used. The provider is read again, and a details entry for the current
     * user is created if missing. Only a real change is acted on.
     */
    private void onNicknameChange(String nickname) {
        String local_user_name = nicknameProvider.getNickname();
        Integer current_user_id = CurrentUserProperty.KEY.getUserId(cd);
        ChatUserDetails stored_chat_user_detals = chat_user_details_map.get(current_user_id);
        if (stored_chat_user_detals == null) {
            String userCode = CurrentUserProperty.KEY.getUserCode(cd);
            stored_chat_user_detals = new ChatUserDetails(current_user_id, userCode, AuthUtils.getDomain(userCode), null);
            chat_user_details_map.put(current_user_id, stored_chat_user_detals);
        }

        if (!TosMath.equals(stored_chat_user_detals.getNickname(), local_user_name)) {
            stored_chat_user_detals.setNickname(local_user_name);
            // The new nickname goes out with the next status report, which collectUserStatuses
            // sends only if its timing allows.
            collectUserStatuses();
            // Chat id 0 reaches only agents with chat id 0.
            fireChatChanged(0);
            fireChatUserDetailsChanged(Collections.singleton(current_user_id));
        }
    }

    /*
     * Methods for getting cached stored data
     */

    public String getUserNicknameIfAvailable(int user_id) {
        // Cache-only lookup. It never queues a load, and it returns null for users not cached.
        final ChatUserDetails chatUserDetails = user_id == 0 ? ChatUserDetails.UNDEFINDED : chat_user_details_map.get(user_id);
        return chatUserDetails == null ? null : chatUserDetails.getNickname();
    }

    /**
     * Until data arrives, VIEW is allowed (null) and every other access is refused with the
     * not-initialized message.
     */
    private static String defaultCheckPermission(ChatAccess permission) {
        return permission == ChatAccess.VIEW ? null : HAVEN_T_INITIALIZED_YET;
    }

    /**
     * Returns null when the access is allowed, or otherwise a user-facing reason. The participant
     * map, the room state and a real passport must all be present before the actual check runs.
     */
    public String checkChatPermission(int chatId, ChatAccess access) {
        // chat room permissions are not initialized, so chat is not loaded yet
        Map<Integer, ChatUser> user_map = chat_user_maps.get(chatId);
        if (user_map == null) {
            return defaultCheckPermission(access);
        }

        // check if chat room is already received
        ChatState chat_state = getChatState(chatId);
        if (chat_state == null) {
            return defaultCheckPermission(access);
        }

        // check if client permissions are loaded
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (passport == UndefinedUserPassportHolder.UNDEFINED) {
            return defaultCheckPermission(access);
        }

        // verify permission
        ChatUser chat_user = user_map.get(CurrentUserProperty.KEY.getUserId(cd));
        if (ChatUtils.isChatAccessAllowed(passport, chat_state, chat_user, access)) {
            return null;
        }

        // we know what is wrong, inform about it
        if (access == ChatAccess.VIEW) {
            return String.format(YOU_DO_NOT_HAVE_ACCESS, chat_state.getName());
        }
        if (chat_user != null && chat_user.getStatuses().contains(ChatUserStatus.DISABLED)) {
            return YOU_WERE_DISABLED;
        }
        if (chat_state.getStatus() == ChatStatus.MODERATED) {
            return THIS_ROOM_IS_IN_MODERATED_STATE;
        }
        if (chat_state.getStatus() == ChatStatus.SILENCED) {
            return THIS_ROOM_IS_IN_SILENCED_STATE;
        }
        if (access == ChatAccess.TYPE && !passport.hasFundedAccount()) {
            return YOU_CANT_TYPE_IN_CHAT;
        }

        return String.format(YOU_DONT_HAVE_ACCESS_TO_THIS_ROOM, access.getDisplayName());
    }

    /**
     * getChatUser adds an empty ChatUser, and the chat's user map if absent. After that,
     * checkChatPermission no longer sees the chat as uninitialized.
     */
    public boolean checkModeratorStatus(int chat_id) {
        int user_id = CurrentUserProperty.KEY.getUserId(cd);
        return ChatUtils.isChatAccessAllowed(
                UserPassportProperty.lookup(cd),
                getChatState(chat_id),
                getChatUser(chat_id, user_id),
                ChatAccess.MODERATE);
    }

    public ChatState getChatState(int chatId) {
        return chatStatesMap.get(chatId);
    }

    /**
     * Builds one entity per stored chat, sorted by chat id. Owner details missing or incomplete
     * are queued for loading without checking the LOOKUP_USERS permission.
     */
    Collection<ChatStateEntity> getChatStateEntities() {
        Collection<ChatState> chat_states = chatStatesMap.values();
        if (chat_states.isEmpty()) {
            return Collections.emptyList();
        }
        List<ChatStateEntity> result = new ArrayList<>(chat_states.size());
        IntSet usersToLoad = new IntHashSet();
        for (ChatState chat_state : chat_states) {
            final ChatUserDetails ownerDetails = chat_user_details_map.get(chat_state.getOwnerId());
            if (!isComplete(ownerDetails)) {
                usersToLoad.add(chat_state.getOwnerId());
            }
            
            ChatUserDetails inviteeDetails;
            // Unassigned chats get no invitee details and trigger no invitee load.
            if (chat_state.isUnassigned()) {
                inviteeDetails = null;
            } else {
                inviteeDetails = chat_user_details_map.get(chat_state.getInviteeId());
                if (!isComplete(inviteeDetails)) {
                    usersToLoad.add(chat_state.getInviteeId());
                }
            }
            
            result.add(new ChatStateEntity(chat_state, ownerDetails, inviteeDetails));
        }
        chatUsersDetailsRequester.requestChatUsersDetails(usersToLoad);
        result.sort(Comparator.comparingInt(ChatStateEntity::getChatId));

        return result;
    }

    /**
     * Staff see every participant. Other users see nobody when the state is unknown, everyone in a
     * public chat, and only the owner and invitee otherwise.
     */
    Collection<ChatUserEntity> getChatUserEntities(int chat_id) {
        boolean load = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.LOOKUP_USERS);

        Map<Integer, ChatUser> chat_users = chat_user_maps.get(chat_id);
        if (chat_users == null) {
            return Collections.emptyList();
        }

        ChatState chatState = getChatState(chat_id);

        Collection<ChatUser> visibleChatUsers;
        if (isStaffUser()) {
            visibleChatUsers = chat_users.values();
        } else if (chatState == null) {
            return Collections.emptyList();
        } else if (chatState.isPublicChat()) {
            visibleChatUsers = chat_users.values();
        } else {
            visibleChatUsers = new ArrayList<>(2);
            visibleChatUsers.add(chat_users.get(chatState.getInviteeId()));
            visibleChatUsers.add(chat_users.get(chatState.getOwnerId()));
        }

        IntSet usersToLoad = new IntHashSet();
        ChatHiddenUsers hidden_users = getHiddenChatUsers(chat_id);
        List<ChatUserEntity> result = new ArrayList<>(chat_users.size());
        for (ChatUser chatUser : visibleChatUsers) {
            // Null covers an owner or invitee missing from the map. Only users with PRESENT are
            // listed.
            if (chatUser == null || !chatUser.getStatuses().contains(ChatUserStatus.PRESENT)) {
                continue;
            }

            Integer userId = chatUser.getUserId();
            ChatUserDetails user_details = userId == 0 ? ChatUserDetails.UNDEFINDED : chat_user_details_map.get(userId);
            if (load && !isComplete(user_details)) {
                usersToLoad.add(userId);
            }

            result.add(new ChatUserEntity(chatUser, user_details, hidden_users.isUserHidden(userId)));
        }
        chatUsersDetailsRequester.requestChatUsersDetails(usersToLoad);
        // Sorted by user id so views get a stable order.
        result.sort(Comparator.comparingInt(ChatUserEntity::getUserId));

        return result;
    }

    /**
     * Get-or-create. Missing users are added with an empty status set, which also adds the chat's
     * user map if needed.
     */
    public ChatUser getChatUser(int chat_id, int user_id) {
        Map<Integer, ChatUser> chat_users = chat_user_maps.computeIfAbsent(chat_id, k -> new HashMap<>());
        ChatUser chatUser = chat_users.get(user_id);

        if (chatUser == null) {
            chatUser = new ChatUser(chat_id, user_id, EnumSet.noneOf(ChatUserStatus.class));
            chat_users.put(user_id, chatUser);
        }

        return chatUser;
    }

    /**
     * When nobody is hidden, the stored list itself is returned, not a copy. Otherwise a filtered
     * copy is returned.
     */
    List<ChatMessage> getChatMessages(int chat_id) {
        // filter out chat user hidden messages
        List<ChatMessage> chat_messages = chatMessagesMap.get(chat_id);
        return (chat_messages != null) ? trimHiddenChatUserMessages(chat_id, chat_messages) : Collections.emptyList();
    }

    /**
     * Empties the existing list and keeps it in the map.
     */
    private void clearChatMessages(int chat_id) {
        List<ChatMessage> chat_messages = chatMessagesMap.get(chat_id);
        if (chat_messages != null) {
            chat_messages.clear();
        }
    }

    /*
     * Agent registration and background processing
     */

    @Override
    public void registerAgent(ChatAgent chat_agent) {
        boolean found = false;

        int chatId = chat_agent.getChatId();
        for (ChatAgent ca : agents) {
            if (ca.getChatId() == chatId) {
                found = true;
                break;
            }
        }

        if (!found) {
            if (chatId > 0) {
                requestHistory(chatId, false);
                // send a request for finding out who participate in current room
                new Request(this, cd, ChatDescriptor.GET_CHAT_USER_MAP, chatId).setListener(this).send();
            }
        }

        // add agent to the set
        agents.add(chat_agent);

        // force to send message
        chat_agent.processChat(new ChatStateSnapshot(this), chat_agent.getChatId());

        // resubscribe for changes in chats listened by the agent
        resubscribeLater();
    }

    /**
     * When no remaining agent shows the chat, its participant map is dropped. Its messages and
     * state stay cached.
     */
    @Override
    public void unregisterAgent(ChatAgent chat_agent) {
        // remove agent from the set
        agents.remove(chat_agent);
        if (agents.stream().noneMatch(a -> a.getChatId() == chat_agent.getChatId())) {
            chat_user_maps.remove(chat_agent.getChatId());
        }

        // resubscribe for changes in chats listened by the remaining agents
        resubscribeLater();
    }

    /**
     * Debounced. Several calls made before the queued runnables run produce one resubscribeNow.
     */
    void resubscribeLater() {
        Threads.invokeLater(last_resubscriber = new Runnable() {
            @Override
            public void run() {
                if (this == last_resubscriber)
                    resubscribeNow();
            }
        });
    }

    ChatFilter getChatFilter(int chatId) {
        ChatFilter cf = chatFilters.get(chatId);
        return cf != null ? cf : defaultChatFilter;
    }

    /**
     * Filters are compared by identity. A different filter instance is stored and starts an
     * explicit reload, which clears the cached messages once it succeeds.
     */
    void setChatFilter(int chatId, ChatFilter filter) {
        if (filter != getChatFilter(chatId)) {
            chatFilters.put(chatId, filter);
            requestHistory(chatId, true);
        }
    }

    /**
     * True only while a history reply requested with this very filter instance is being processed.
     */
    boolean isHistoryRequestCompleted(ChatFilter chatFilter) {
        return currentRequest != null && currentRequest.chatFilter == chatFilter;
    }

    /**
     * The chat id and filter go in a two-element parameter array that HistoryRequest reads back by
     * position. The explicit flag travels as a request property.
     */
    private void requestHistory(int chatId, boolean explicit) {
        ChatFilter filter = getChatFilter(chatId);
        new Request(this, cd, ChatDescriptor.GET_CHAT_HISTORY, new Object[]{chatId, filter}, explicit)
                .putProperty(EXPLICIT_REQUEST, explicit)
                .setListener(this)
                .send();
    }

    /**
     * Sends the whole read-time map for the current user.
     */
    private void saveChatReadTime() {
        new Request(this, cd, ChatDescriptor.UPDATE_CHAT_READ_TIME_MAP, CurrentUserProperty.KEY.getUserId(cd), chat_last_read_time_map)
                .setListener(this)
                .send();
    }

    /**
     * Subscribes to exactly the topics of chats that currently have an agent with id above 0, then
     * gives status reporting a chance to run with the new room set.
     */
    private void resubscribeNow() {
        // Collect all currently displayed rooms
        Set<String> topics = new HashSet<>();
        for (ChatAgent chat_agent : agents) {
            if (chat_agent.getChatId() > 0) {
                topics.add(ChatMessageBase.getChatTopic(chat_agent.getChatId()));
            }
        }

        // Subscribe to these rooms
        message_agent.setSubscription(topics);

        // force to send message statuses
        collectUserStatuses();
    }

    /**
     * A list of ids always counts as an important change.
     */
    private void fireChatChanged(Collection<Integer> chat_ids) {
        haveImportantChanges = true;
        fire_ids.addAll(chat_ids);
        fireChatChangedLater();
    }

    /**
     * A single id counts as important unless the caller says otherwise.
     */
    private void fireChatChanged(int chatId) {
        fireChatChanged(chatId, true);
    }

    private void fireChatChanged(int chatId, boolean haveImportantChanges) {
        if (haveImportantChanges) {
            this.haveImportantChanges = true;
        }
        fire_ids.add(chatId);
        fireChatChangedLater();
    }

    private void fireChatChangedLater() {
        Threads.invokeLater(last_fire = new Runnable() {
            @Override
            public void run() {
                if (last_fire == this)
                    fireChatChangedNow();
            }
        });
    }

    /**
     * Works on a copy of the pending ids with one snapshot. Chat agents and the notification
     * central get each id above 0. Agents with chat id 0 go last, and room-list agents among them
     * only when the change was important.
     */
    private void fireChatChangedNow() {
        List<Integer> fire_ids_now = new ArrayList<>(fire_ids);
        boolean haveImportantChanges = this.haveImportantChanges;
        ChatStateSnapshot snapshot = new ChatStateSnapshot(this);

        for (Integer fire_id : fire_ids_now) {
            if (fire_id > 0) {
                for (ChatAgent agent : agents) {
                    if (agent.getChatId() == fire_id) {
                        agent.processChat(snapshot, fire_id);
                    }
                }

                // notify chat notification central about chat update
                ChatNotificationCentral.KEY.getValue(cd).notifyAgents(fire_id);
            }
        }

        // process room list chat agents last; they are only updated on important changes
        for (ChatAgent chat_agent : agents) {
            if (chat_agent.getChatId() == 0 && (!chat_agent.isRoomListChatAgent() || haveImportantChanges)) {
                chat_agent.processChat(snapshot, 0);
            }
        }

        // User counts for the fired chats are sent to every agent. Chats without a stored state
        // are left out.
        Map<Integer, Integer> usersCountByChatId = getUsersCountByChatId(fire_ids_now);
        agents.forEach(agent -> agent.processChatUserCounts(usersCountByChatId));

        // Removes only the ids copied above, so an id first added during the callbacks stays
        // pending for the next run.
        fire_ids.removeAll(fire_ids_now);
        this.haveImportantChanges = false; // reset the flag
    }

    private Map<Integer, Integer> getUsersCountByChatId(List<Integer> chatIds) {
        if (chatIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Integer, Integer> usersCountByChatId = chatIds.stream()
                .distinct()
                .map(chatStatesMap::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(ChatState::getChatId, ChatState::getUserCount));
        return Collections.unmodifiableMap(usersCountByChatId);
    }

    /**
     * Not debounced. Every agent gets the changed user ids with a fresh snapshot, and nothing
     * happens for a null or empty collection.
     */
    private void fireChatUserDetailsChanged(Collection<Integer> user_ids) {
        if (user_ids == null || user_ids.isEmpty()) {
            return;
        }
        ChatStateSnapshot snapshot = new ChatStateSnapshot(this);
        for (ChatAgent chat_agent: agents) {
            chat_agent.processChatUser(snapshot, user_ids);
        }
    }

    /**
     * Builds the current user's statuses per chat from agents with id above 0. PRESENT is always
     * set, typing flags come from the agents, and listening, watching, speaking and presenting
     * come from voice chat and screen capture.
     */
    private void collectUserStatuses() {
        HashMap<Integer, Set<ChatUserStatus>> map = new HashMap<>();
        for (ChatAgent chat_agent : agents) {
            if (chat_agent.getChatId() <= 0) {
                continue;
            }

            Set<ChatUserStatus> status_set = map.get(chat_agent.getChatId());
            if (status_set == null) {
                map.put(chat_agent.getChatId(), status_set = EnumSet.noneOf(ChatUserStatus.class));
            }

            status_set.add(ChatUserStatus.PRESENT);

            if (chat_agent.isUserTyping(false)) {
                status_set.add(ChatUserStatus.TYPING);
            }

            if (chat_agent.isUserTyping(true)) {
                status_set.add(ChatUserStatus.TYPING_STAFF_MESSAGE);
            }
        }

        // collect all statuses from voice chat
        VoiceChatCentral vcc = VoiceChatCentral.lookup(cd);
        if (vcc != null) {
            for (Map.Entry<Integer, Set<ChatUserStatus>> entry : map.entrySet()) {
                VoiceChat chat = vcc.getVoiceChat(entry.getKey());
                if (chat != null) {
                    Set<ChatUserStatus> status_set = entry.getValue();
                    if (chat.isListening()) {
                        status_set.add(ChatUserStatus.LISTENING);
                    }

                    if (chat.isExternalConsumerSet()) { // 'watching' is handled as 'streaming to external consumer'
                        status_set.add(ChatUserStatus.WATCHING);
                    }

                    if (chat.isSpeaking()) {
                        status_set.add(ChatUserStatus.SPEAKING);
                    }
                    
                    CaptureController captureController = CaptureController.KEY.getValue(cd);
                    if (captureController != null && captureController.getChatId() == entry.getKey() && captureController.isCapturingActive()) {
                        status_set.add(ChatUserStatus.PRESENTING);
                    }
                }
            }
        }

        // A changed room set reports at once. Changed statuses in the same rooms wait until the
        // last report plus MIN_RESEND_PERIOD. For example, a last report at 10000 gives next
        // 40000, and a change at 10300 moves it to min(40000, 11000) = 11000.
        if (!map.keySet().equals(chat_user_status_map.keySet())) { // set of rooms has changed
            next_report_time = 0; // report as soon as possible
        } else if (!map.equals(chat_user_status_map)) { // we have changes but chat set is the same
            // postpone changes on MIN_RESEND_PERIOD
            next_report_time = Math.min(next_report_time, last_report_time + MIN_RESEND_PERIOD);
        }

        // With nothing changed, this still fires every RESEND_PERIOD, so the server gets periodic
        // repeats.
        if (next_report_time <= ServerTime.getServerTime(cd)) {
            // Rooms no longer shown are reported once with an empty status set. The stored map
            // leaves them out, so they are not repeated.
            Map<Integer, Set<ChatUserStatus>> map_with_left_rooms = new HashMap<>(map);
            for (int chat_id : chat_user_status_map.keySet()) {
                if (!map.containsKey(chat_id)) {
                    map_with_left_rooms.put(chat_id, EnumSet.noneOf(ChatUserStatus.class));
                }
            }
            chat_user_status_map = map;
            sendChatUserStatusReport(map_with_left_rooms);
        }
    }

    /**
     * Each chat becomes one ChatUser with the current nickname. The timing is updated even when
     * the map is empty and no request is sent.
     */
    private void sendChatUserStatusReport(Map<Integer, Set<ChatUserStatus>> map) {
        int user_id = CurrentUserProperty.KEY.getUserId(cd);

        ArrayList<ChatUser> chat_users = new ArrayList<>();
        for (Map.Entry<Integer, Set<ChatUserStatus>> e: map.entrySet()) {
            chat_users.add(new ChatUser(e.getKey(), user_id, getUserNickname(), e.getValue()));
        }

        last_report_time = ServerTime.getServerTime(cd);
        // For example, a report at server time 50000 schedules the next periodic resend at 80000.
        next_report_time = last_report_time + RESEND_PERIOD;

        if (!chat_users.isEmpty()) {
            new Request(this, cd, ChatDescriptor.REPORT_CHAT_USER_STATUS, chat_users).send();
        }
    }

    /**
     * False for chats without a stored state, otherwise the single shared flag.
     */
    public boolean isChatActive(int chatId) {
        ChatState chatState = getChatState(chatId);
        if (chatState == null) {
            return false;
        }

        return chatActive;
    }

    public void setChatActive(boolean isActive) {
        chatActive = isActive;
    }

    /**
     * A chat never read counts as unread even with no messages. With a read time of 500 and a last
     * message at 700, it is unread.
     */
    public boolean isUnread(int chatId) {
        long lastReadChatTime = getLastReadChatTime(chatId);
        return lastReadChatTime == Long.MIN_VALUE || getLastMessageTime(chatId) > lastReadChatTime;
    }

    public boolean isStaffUser() {
        return ChatUtils.isStaffUser(UserPassportProperty.lookup(cd));
    }

    /**
     * The last element is the newest because the lists are kept sorted by time. Long.MIN_VALUE
     * means there are no messages.
     */
    public long getLastMessageTime(int chatId) {
        List<ChatMessage> chatMessages = chatMessagesMap.get(chatId);
        if (CollectionUtils.isEmpty(chatMessages)) {
            return Long.MIN_VALUE;
        }
        return chatMessages.get(chatMessages.size() - 1).getMessageTime();
    }
    
    /**
     * Newest cached message time of one user in the chat, or Long.MIN_VALUE if they have none.
     */
    public long getLastMessageTime(int chatId, int userId) {
        List<ChatMessage> chatMessages = chatMessagesMap.get(chatId);
        if (CollectionUtils.isEmpty(chatMessages)) {
            return Long.MIN_VALUE;
        }
        
        List<ChatMessage> messagesByUser = chatMessages.stream()
                .filter(message -> message.getUserId() == userId)
                .collect(Collectors.toList());
        
        if (CollectionUtils.isEmpty(messagesByUser)) {
            return Long.MIN_VALUE;
        }
        
        return messagesByUser.get(messagesByUser.size() - 1).getMessageTime();
    }

    /**
     * Time since the invitee last wrote, or since the state's own time when the invitee has no
     * cached message.
     */
    public long getTimeSinceLastMessage(ChatState chatState) {
        long lastMessageTime = getLastMessageTime(chatState.getChatId(), chatState.getInviteeId());
        if (lastMessageTime == Long.MIN_VALUE) {
            return TradingTime.getMillis() - chatState.getTime();
        }
        return TradingTime.getMillis() - lastMessageTime;
    }

    /**
     * Accepts only newer times and ignores Long.MIN_VALUE. With 1000 stored, a time of 900 returns
     * false, and 1200 stores the value and returns true.
     */
    private boolean updateLastReadChatTime(int chat_id, long time) {
        // do not change the time if receives message that not contains the time
        if (time == Long.MIN_VALUE)
            return false;

        Long lastReadTime = chat_last_read_time_map.get(chat_id);

        // no update in read time
        if (lastReadTime != null && lastReadTime >= time)
            return false;

        chat_last_read_time_map.put(chat_id, time);

        // changed
        return true;
    }

    /**
     * Only the chat owner's read time is sent to the server.
     */
    private void reportChatReadTime(int chatId) {
        ChatState chatState = getChatState(chatId);
        // no state yet
        if (chatState == null)
            return;

        // send report for own room
        if (chatState.getOwnerId() != CurrentUserProperty.KEY.getUserId(cd))
            return;

        new Request(this, cd, ChatDescriptor.UPDATE_CHAT_READ_TIME,
                CurrentUserProperty.KEY.getUserId(cd), chatId, getLastReadChatTime(chatId)).send();
    }

    private long getLastReadChatTime(int chat_id) {
        Long time = chat_last_read_time_map.get(chat_id);
        if (time != null)
            return time;

        return Long.MIN_VALUE;
    }

    /*
     * Internal utility methods
     */

    private void storeChatMessages(Integer chat_id, Collection<ChatMessage> messages) {
        List<ChatMessage> chat_messages = chatMessagesMap.get(chat_id);

        boolean removeModerated = true;
        if (chat_messages == null) {
            chat_messages = new ArrayList<>();
            chatMessagesMap.put(chat_id, chat_messages);
            removeModerated = false;
        }

        // Check if current user is moderator, who can see all messages
        boolean moderator = checkModeratorStatus(chat_id);
        int user_id = CurrentUserProperty.KEY.getUserId(cd);

        for (ChatMessage message : messages) {
            // Remove the original and not needed anymore moderated message
            if (removeModerated && !message.isOriginal()) {
                for (int i = chat_messages.size() - 1; i >= 0; i--) {
                    if (chat_messages.get(i).getMessageId() == message.getMessageId()) {
                        chat_messages.remove(i);
                        break;
                    }
                }
            }

            // Keep own messages, all messages for moderators and regular messages for others
            if (message.getUserId() == user_id || (moderator || message.getMessageStatus() == ChatMessageStatus.REGULAR)) {
                chat_messages.add(message);
            }
        }

        // remove old entries if size grew too much
        sortAndCompactChatMessages(chat_id);

        // broadcast changes in the messages
        fireChatChanged(chat_id);
    }

    /**
     * Sorts by time, then drops adjacent entries with equal message ids, keeping the earlier one.
     * With the default filter, 301 messages exceed 300, so the oldest 101 are removed to leave
     * 200.
     */
    private void sortAndCompactChatMessages(Integer chat_id) {
        List<ChatMessage> chat_messages = chatMessagesMap.get(chat_id);
        if (chat_messages == null) {
            return;
        }

        // Sort by message time first
        chat_messages.sort(Comparator.comparingLong(MessageBase::getMessageTime));

        // Remove adjacent entries with the same message id
        for (int i = chat_messages.size() - 1; i > 0; i--) {
            if (chat_messages.get(i).getMessageId() == chat_messages.get(i - 1).getMessageId()) {
                chat_messages.remove(i);
            }
        }

        // Remove old user messages if too much of them
        ChatFilter chatFilter = getChatFilter(chat_id);
        if (chat_messages.size() > MAX_CHAT_MESSAGES * 1.5 && chatFilter == defaultChatFilter)
            chat_messages.subList(0, chat_messages.size() - MAX_CHAT_MESSAGES).clear();
    }

    /**
     * Returns the given list when everyone is shown. Otherwise it copies only the messages of
     * visible users.
     */
    private List<ChatMessage> trimHiddenChatUserMessages(int chat_id, List<ChatMessage> chat_messages) {
        ChatHiddenUsers hidden_users = getHiddenChatUsers(chat_id);
        if (hidden_users.areAllUsersShown()) {
            return chat_messages;
        }

        List<ChatMessage> trimmed_messages = new ArrayList<>();
        for (ChatMessage chat_message : chat_messages) {
            if (!hidden_users.isUserHidden(chat_message.getUserId())) {
                trimmed_messages.add(chat_message);
            }
        }

        return trimmed_messages;
    }

    /**
     * A missing entry gives a fresh, unstored object, so reads never add to hiddenChatUsers.
     */
    private ChatHiddenUsers getHiddenChatUsers(int chat_id) {
        ChatHiddenUsers hidden_users = hiddenChatUsers.get(chat_id);
        if (hidden_users == null) {
            hidden_users = new ChatHiddenUsers();
        }
        return hidden_users;
    }

    /*
     * Configuration methods
     */

    public void storeConfiguration(Preferences preferences) {
        Preferences all_hidden_preferences = preferences.node(HIDDEN_USERS_NODE);

        for (String chat_id_str : all_hidden_preferences.childrenNames()) {
            all_hidden_preferences.node(chat_id_str).removeNode();
        }

        for (Map.Entry<Integer, ChatHiddenUsers> hidden_users_entry : hiddenChatUsers.entrySet()) {
            int chat_id =  hidden_users_entry.getKey();
            ChatHiddenUsers hidden_users = hidden_users_entry.getValue();
            if (hidden_users.areAllUsersShown()) {
                continue;
            }
            Preferences chat_hidden_preferences = all_hidden_preferences.node(Integer.toString(chat_id));
            chat_hidden_preferences.put(SHOWN_BY_DEFAULT_PROPERTY, hidden_users.areUsersShownByDefault());
            chat_hidden_preferences.put(EXCEPTED_USERS_PROPERTY, new ArrayList<>(hidden_users.getExceptedUsers()));
        }

        // save chat last read time map
        saveChatReadTime();
    }

    /**
     * Non-numeric child names are skipped. Each chat's settings are rebuilt by applying the
     * default first and then inverting it for the excepted users.
     */
    public void configure(Preferences preferences) {
        Preferences allHiddenPreferences = preferences.node(HIDDEN_USERS_NODE);

        for (String chatIdStr : allHiddenPreferences.childrenNames()) {
            int chatId;
            try {
                chatId = Integer.valueOf(chatIdStr);
            } catch (NumberFormatException ignore) {
                continue;
            }

            @NonNls
            Preferences chatHiddenPreferences = allHiddenPreferences.node(chatIdStr);
            ChatHiddenUsers hiddenUsers = new ChatHiddenUsers();

            @SuppressWarnings("unchecked")
            List<Integer> exceptedUsers = chatHiddenPreferences.get(EXCEPTED_USERS_PROPERTY);
            if (chatHiddenPreferences.get(SHOWN_BY_DEFAULT_PROPERTY)) {
                hiddenUsers.showAllUsers();

                for (Integer userId : exceptedUsers) {
                    hiddenUsers.hideUser(userId);
                }
            } else {
                hiddenUsers.hideAllUsers();

                for (Integer userId : exceptedUsers) {
                    hiddenUsers.showUser(userId);
                }
            }

            hiddenChatUsers.put(chatId, hiddenUsers);
        }

        // read legacy "chatId,time" last read time entries
        @SuppressWarnings("unchecked")
        List<String> chatLastReadTimeEncoded = preferences.get(CHAT_LAST_READ_TIME_PROPERTY);
        // Each legacy token is split at its first comma. For example, "42,5000" sets chat 42's
        // read time to 5000 if it is newer, and unparsable numbers are skipped.
        for (String token : chatLastReadTimeEncoded) {
            int pos = token.indexOf(',');
            try {
                updateLastReadChatTime(Integer.parseInt(token.substring(0, pos)),
                        Long.parseLong(token.substring(pos + 1, token.length())));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Captures one history reply. The chat id and filter come from the positions requestHistory
     * used, and error is never null after construction.
     */
    private static class HistoryRequest {
        int chatId;
        ChatFilter chatFilter;
        boolean explicit;
        boolean hasError;
        Throwable error;

        private HistoryRequest(Request request) {
            chatId = (int) request.getParams()[0];
            chatFilter = (ChatFilter) request.getParams()[1];
            explicit = (boolean) request.getProperty(EXPLICIT_REQUEST);
            hasError = request.checkError();
            error = request.getError();
            if (error == null) {
                error = new Exception("");
            }
        }
    }
}
