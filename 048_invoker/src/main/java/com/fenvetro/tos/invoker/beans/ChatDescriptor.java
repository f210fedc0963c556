/*
 * Describes the chat, voice, screen show and seminar service for the invoker. One descriptor is
 * created on class load, and every BeanMethod constant is obtained from it by a method name and
 * its parameter classes. The same name may be registered more than once with different parameter
 * classes. This gives a separate handle for each overload, and callers choose the overload by
 * choosing the constant.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.chat.ChatService;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.supporthours.ChatSupportHours;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.util.IntSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ChatDescriptor extends BeanDescriptor {
    /**
     * This field must be declared before the constants below: static initializers run from top to
     * bottom, and an addMethod call on a null INSTANCE would throw while the class loads.
     */
    public static final ChatDescriptor INSTANCE = new ChatDescriptor();

    /**
     * Only the raw List type is declared, because the element type of a generic parameter cannot
     * be expressed in a Class argument.
     */
    public static final BeanMethod SEND_VOICE_CHUNK = INSTANCE.addMethod("sendVoiceChunk", List.class);
    public static final BeanMethod CREATE_CHAT = INSTANCE.addMethod("createChat", ChatState.class, ChatMessage.class);
    public static final BeanMethod UPDATE_CHAT = INSTANCE.addMethod("updateChat", ChatState.class);
    /**
     * int.class is the primitive type and is distinct from Integer.class, so the first parameter
     * is declared as a primitive int.
     */
    public static final BeanMethod GET_AVAILABLE_CHATS = INSTANCE.addMethod("getAvailableChats", int.class, ChatFilter.class);
    public static final BeanMethod GET_CHAT_HISTORY = INSTANCE.addMethod("getChatHistory", int.class, ChatFilter.class);
    public static final BeanMethod GET_CHAT_USER_MAP = INSTANCE.addMethod("getChatUserMap", int.class);
    public static final BeanMethod REPORT_CHAT_USER_STATUS = INSTANCE.addMethod("reportChatUserStatus", Collection.class);
    public static final BeanMethod CALL_USER = INSTANCE.addMethod("callUser", int.class, int.class);
    public static final BeanMethod SEND_MESSAGE = INSTANCE.addMethod("sendMessage", ChatMessage.class);
    /**
     * The declared parameter class for this call is IntSet, not a java.util Set.
     */
    public static final BeanMethod GET_CHAT_USERS_DETAILS = INSTANCE.addMethod("getChatUsersDetails", IntSet.class);
    public static final BeanMethod SET_CHAT_USER_STATUSES = INSTANCE.addMethod("setChatUserStatuses", Collection.class);
    public static final BeanMethod GET_VOICE_HISTORY = INSTANCE.addMethod("getVoiceHistory", int.class, long.class, long.class, long.class, boolean.class);
    public static final BeanMethod GET_VOICE_INTERVAL_INFO = INSTANCE.addMethod("getVoiceIntervalInfo", int.class);
    public static final BeanMethod SEND_FRAME = INSTANCE.addMethod("sendFrame", ScreenShowFrame.class);
    public static final BeanMethod GET_CACHED_FRAMES = INSTANCE.addMethod("getCachedFrames", int.class, int.class);
    public static final BeanMethod REMOTE_ASSIST_NOTIFY_CHAT = INSTANCE.addMethod("remoteAssistNotifyChat", int.class, int.class, Map.class);
    public static final BeanMethod REMOTE_ASSIST_NOTIFY_USER = INSTANCE.addMethod("remoteAssistNotifyUser", int.class, int.class, int.class, int.class);
    public static final BeanMethod MODERATE_MESSAGE = INSTANCE.addMethod("moderateMessage", ChatMessage.class);
    public static final BeanMethod GET_SEMINARS_BY_CHAT = INSTANCE.addMethod("getSeminarsByChat", int.class, Set.class);
    public static final BeanMethod UPDATE_SEMINAR = INSTANCE.addMethod("updateSeminar", Seminar.class);
    public static final BeanMethod CREATE_SEMINAR = INSTANCE.addMethod("createSeminar", Seminar.class);
    public static final BeanMethod GET_SEMINAR_DATA = INSTANCE.addMethod("getSeminarData", int.class, long.class, long.class);
    public static final BeanMethod GET_ARCHIVED_TIME_RANGES = INSTANCE.addMethod("getArchivedTimeRanges", int.class, TimeZone.class);
    public static final BeanMethod GET_SEMINARS_TIME_RANGES = INSTANCE.addMethod("getSeminarsForTimeRanges", int.class, Set.class, Collection.class);
    /**
     * The parameter order is int, String, long, int, int, so the String sits between the leading
     * int and the trailing long and two ints; reordering changes which declaration the handle
     * refers to.
     */
    public static final BeanMethod SEARCH_ARCHIVED_SEMINARS = INSTANCE.addMethod("searchArchivedSeminars", int.class, String.class, long.class, int.class, int.class);
    public static final BeanMethod SEND_SCREENSHOW_SERVICE_MESSAGE = INSTANCE.addMethod("sendScreenShowServiceMessage", ScreenShowServiceMessage.class);
    public static final BeanMethod GET_SEMINAR_REFERENCES = INSTANCE.addMethod("getSeminarReferences", int.class);
    public static final BeanMethod CREATE_SEMINAR_REFERENCE = INSTANCE.addMethod("createSeminarReference", SeminarReference.class);
    public static final BeanMethod UPDATE_SEMINAR_REFERENCE = INSTANCE.addMethod("updateSeminarReference", SeminarReference.class);
    public static final BeanMethod REMOVE_SEMINAR_REFERENCE = INSTANCE.addMethod("removeSeminarReference", SeminarReference.class);
    public static final BeanMethod REPORT_SEMINAR_VIEWING = INSTANCE.addMethod("reportSeminarViewing", int.class, int.class, long.class);
    public static final BeanMethod REPORT_SCREEN_SHOW_VIEWING = INSTANCE.addMethod("reportScreenShowViewing", int.class, int.class, long.class);
    public static final BeanMethod GET_SEMINARS_BY_ID_LIST = INSTANCE.addMethod("getSeminarsByIdList", List.class, ChatAccess.class);
    public static final BeanMethod UPDATE_SEMINAR_EXTERNAL_NAME = INSTANCE.addMethod("updateSeminarExternalName", int.class, String.class);
    public static final BeanMethod SET_SEMINAR_CLIPS = INSTANCE.addMethod("setSeminarClips", int.class, Collection.class);
    public static final BeanMethod GET_SEMINAR_CLIPS = INSTANCE.addMethod("getSeminarClips", int.class);
    public static final BeanMethod GET_CHAT_READ_TIME = INSTANCE.addMethod("getChatReadTime", int.class);
    /**
     * Two handles share the name updateChatReadTime. This one declares an int and a Map, and the
     * next declares an int, an int and a long, so callers pick the overload by choosing the
     * constant.
     */
    public static final BeanMethod UPDATE_CHAT_READ_TIME_MAP = INSTANCE.addMethod("updateChatReadTime", int.class, Map.class);
    /**
     * This is the three-argument overload of updateChatReadTime; its constant name lacks the MAP
     * suffix that marks the other handle.
     */
    public static final BeanMethod UPDATE_CHAT_READ_TIME = INSTANCE.addMethod("updateChatReadTime", int.class, int.class, long.class);
    public static final BeanMethod GET_STAFF_USERS = INSTANCE.addMethod("getStaffUsers");
    public static final BeanMethod GET_CHAT_SUPPORT_HOURS = INSTANCE.addMethod("getChatSupportHours", UserLanguage.class);
    public static final BeanMethod UPDATE_CHAT_SUPPORT_HOURS = INSTANCE.addMethod("updateChatSupportHours", ChatSupportHours.class);


    private ChatDescriptor() {
        // The literal string repeats the fully qualified name of ChatService, as
        // ChatService.class.getName() would return it; renaming the class without updating the
        // string leaves the two out of step.
        super(3, "com.fenvetro.tos.chat.ChatService", ChatService.class);
    }
}
