/*
 * Client-side RMI contract that extends SimpleChatService with chat state, participants, messages,
 * voice, closed captions, screen-show frames, access checks, seminars with their references and
 * clips, remote assist, read times and support hours. Every method declares RemoteException. The
 * seminar calls that take or return a single seminar, its references, viewing reports, data or
 * clips also declare SeminarException, while the chat-wide seminar queries do not. getStaffUsers
 * alone also declares UserNotFoundException.
 */
package com.fenvetro.tos.chat;

import com.fenvetro.conferencing.ChatMediaPacket;
import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarException;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.conferencing.SeminarsRangeCount;
import com.fenvetro.conferencing.TimeRange;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.SeminarClip;
import com.fenvetro.tos.data.VoiceHistoryFragment;
import com.fenvetro.tos.data.VoiceIntervalInfo;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.data.chat.supporthours.ChatSupportHours;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.rmi.RMIServiceType;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.util.IntSet;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

@RMIServiceType(RMIServiceType.Type.CLIENT)
@RMIServiceInterface
public interface ChatService extends SimpleChatService {
    // Chat States
    ChatState createChat(ChatState chat, ChatMessage message) throws RemoteException;

    ChatState updateChat(ChatState chat) throws RemoteException;

    ChatState getChat(int chat) throws RemoteException;

    @Nullable
    ChatState getCachedChatState(int currentChatId) throws RemoteException;

    Collection<ChatState> getAvailableChats(int userId, ChatFilter filter) throws RemoteException;
    //chatUser info map begin

    Collection<ChatUser> getChatUserMap(int chatId) throws RemoteException;

    /**
     * May return null, as its annotation marks, so callers must check before use.
     */
    @Nullable
    ChatUser getCachedChatUser(int chatId, int userId) throws RemoteException;

    /**
     * Staff come grouped by ChatChannel. This is the only method here that can also throw
     * UserNotFoundException.
     */
    Map<ChatChannel, List<AdminUser>> getStaffUsers() throws RemoteException, UserNotFoundException;

    void callUser(int stringRequesterId, int userId) throws RemoteException;

    Collection<ChatUserDetails> getChatUsersDetails(IntSet ids) throws RemoteException;

    void reportChatUserStatus(Collection<ChatUser> userChatState) throws RemoteException;

    void setChatUserStatuses(Collection<ChatUser> userChatState) throws RemoteException;

    //chatUser info map end

    //chat history map begin
    ChatMessage sendMessage(ChatMessage mesage) throws RemoteException;

    void moderateMessage(ChatMessage message) throws RemoteException;

    Collection<ChatMessage> getChatHistory(int chatId, ChatFilter filter) throws RemoteException;

    void sendVoiceChunk(List<VoiceChunk> list) throws RemoteException;

    void insertVoiceChunks(List<VoiceChunk> list) throws RemoteException;

    /**
     * Takes a chat, a time window from startTime to finishTime, a starting id and a boolean
     * direction flag, and returns one VoiceHistoryFragment rather than a list.
     */
    VoiceHistoryFragment getVoiceHistory(int chat, long startTime, long finishTime, long startingId, boolean forward)
        throws RemoteException;

    VoiceIntervalInfo getVoiceIntervalInfo(int chat) throws RemoteException;

    void sendClosedCaptions(ClosedCaptions closedCaption) throws RemoteException;

    /**
     * Like the insert methods of ChatScreenShow, this takes a batch as a list of lists, while
     * sendClosedCaptions takes a single ClosedCaptions.
     */
    void insertClosedCaptions(List<List<ClosedCaptions>> closedCaptions) throws RemoteException;

    void sendFrame(ScreenShowFrame picFrame) throws RemoteException;

    void sendScreenShowServiceMessage(ScreenShowServiceMessage message) throws RemoteException;

    /**
     * Keyed by chat and subject, the same pair that ChatScreenShow.getChatReadTime takes.
     */
    ScreenShowCachedFrames getCachedFrames(int chat, int subject) throws RemoteException;
    //chat history map end

    boolean isAllowed(int userId, int chatId, ChatAccess access) throws RemoteException;

    //Seminars
    Seminar createSeminar(Seminar seminar) throws SeminarException, RemoteException;
    void updateSeminar(Seminar seminar) throws SeminarException, RemoteException;
    void updateSeminarExternalName(int seminarId, String seminarName) throws SeminarException, RemoteException;
    Seminar getSeminar(int seminarId) throws SeminarException, RemoteException;
    /**
     * Takes a ChatAccess kind along with the ids, so the result can depend on the access
     * requested.
     */
    List<Seminar> getSeminarsByIdList(List<Integer> seminarIds, ChatAccess accessType)
            throws SeminarException, RemoteException;
    List<SeminarInfo> getSeminarsByChat(int chatId, Set<SeminarStatus> statuses) throws RemoteException;
    /**
     * The result is keyed by each TimeRange passed in, with the seminars found for that range as
     * its value.
     */
    Map<TimeRange, List<SeminarInfo>> getSeminarsForTimeRanges(int chatId, Set<SeminarStatus> statuses,
                                                               Collection<TimeRange> ranges) throws RemoteException;
    /**
     * Takes the client's TimeZone, so the returned ranges can depend on that zone.
     */
    List<SeminarsRangeCount> getArchivedTimeRanges(int chatId, TimeZone clientTimeZone) throws RemoteException;
    /**
     * limit and limitOffset page through the results; the client's browser time is passed along
     * with the search string.
     */
    List<SeminarInfo> searchArchivedSeminars(int chatId, String searchString, long clientBrowserTime, int limit, int limitOffset) throws RemoteException;

    List<SeminarReference> getSeminarReferences(int seminarId) throws SeminarException, RemoteException;
    /**
     * create, update and remove each take a whole SeminarReference and return nothing, so
     * getSeminarReferences is the only call here that hands references back.
     */
    void createSeminarReference(SeminarReference reference) throws SeminarException, RemoteException;
    void updateSeminarReference(SeminarReference reference) throws SeminarException, RemoteException;
    void removeSeminarReference(SeminarReference reference) throws SeminarException, RemoteException;

    void reportSeminarViewing(int seminarId, int userId, long clientBrowserTime) throws SeminarException,
            RemoteException;
    void reportScreenShowViewing(int chatId, int userId, long clientBrowserTime) throws RemoteException;
    List<ChatMediaPacket> getSeminarData(int seminarId, long fromTime, long toTime) throws SeminarException, RemoteException;

    void setSeminarClips(int seminarId, Collection<SeminarClip> clips) throws SeminarException, RemoteException;
    List<SeminarClip> getSeminarClips(int seminarId) throws SeminarException, RemoteException;

    //Remote assist
    void remoteAssistNotifyUser(int chatId, int initiatorId, int secondaryId, int requestId) throws RemoteException;

    /**
     * usersStatus maps Integer keys to String values for the whole chat, while
     * remoteAssistNotifyUser names one initiator, one secondary user and a request id.
     */
    void remoteAssistNotifyChat(int chatId, int initiatorId, Map<Integer, String> usersStatus) throws RemoteException;

    // Chat Read Times
    void updateChatReadTime(int chatId, Map<Integer, Long> times) throws RemoteException;
    void updateChatReadTime(int chatId, int userId, long time) throws RemoteException;
    Map<Integer, Long> getChatReadTime(int chatId) throws RemoteException;

    // Chat Support Hours
    ChatSupportHours getChatSupportHours(UserLanguage language) throws RemoteException;
    void updateChatSupportHours(ChatSupportHours supportHours) throws RemoteException;
    void updateChatSupportHoursStatus(EnumMap<SupportDepartment, Boolean> statusMap) throws RemoteException;
}
