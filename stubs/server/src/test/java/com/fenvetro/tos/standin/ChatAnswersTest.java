package com.fenvetro.tos.standin;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.ChatMessageBase;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.ScreenShowMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.qdext.records.MessageRecord;
import com.fenvetro.tos.ui.user.centrals.MessageCentral;
import com.fenvetro.util.IntHashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChatAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final TOSSessionToken trader = login("trader");
    private final TOSSessionToken viewer = login("viewer");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aMessageInARoomReachesTheOtherUserOnTheRoomsTopicWithTheWritersNickname() throws Exception {
        QDAgent viewersClient = subscribe(ChatMessageBase.getChatTopic(10));
        call(trader, UserManagementDescriptor.UPDATE_USER_PROPERTIES, UserKey.create(1001, "trader"),
            Map.of(NicknameUserProperty.NICKNAME.getKey(), "TerryT"));

        call(trader, ChatDescriptor.SEND_MESSAGE, ChatMessage.Builder.newInstance().setChatId(10).setUserId(1001)
            .setMessageBody("Hello").setIsOriginal(true).build());

        ChatMessage received = (ChatMessage) received(viewersClient).get(0);
        assertEquals("Hello", received.getMessageBody());
        assertEquals(1001, received.getUserId());
        Collection<?> details = (Collection<?>) call(viewer, ChatDescriptor.GET_CHAT_USERS_DETAILS, new IntHashSet(List.of(1001)));
        assertEquals("TerryT", ((ChatUserDetails) details.iterator().next()).getNickname());
    }

    @Test
    void aSupportRequestIsTheOwnersChatWithItsFirstMessageInItsHistory() throws Exception {
        ChatState request = new ChatState("Orders", 1001, 0, ChatChannel.GENERAL_SUPPORT, ChatStatus.OPEN);
        ChatState created = (ChatState) call(trader, ChatDescriptor.CREATE_CHAT, request,
            ChatMessage.Builder.newInstance().setUserId(1001).setMessageBody("My orders do not show").build());

        assertTrue(created.isUnassigned());
        Collection<?> history = (Collection<?>) call(trader, ChatDescriptor.GET_CHAT_HISTORY, created.getChatId(), ChatFilter.DEFAULT);
        assertEquals("My orders do not show", ((ChatMessage) history.iterator().next()).getMessageBody());
        Collection<?> tradersChats = (Collection<?>) call(trader, ChatDescriptor.GET_AVAILABLE_CHATS, UserKey.ID_UNDEFINED, ChatFilter.DEFAULT);
        assertTrue(tradersChats.stream().anyMatch(c -> ((ChatState) c).getChatId() == created.getChatId()));
        Collection<?> viewersChats = (Collection<?>) call(viewer, ChatDescriptor.GET_AVAILABLE_CHATS, 1002, ChatFilter.DEFAULT);
        assertFalse(viewersChats.stream().anyMatch(c -> ((ChatState) c).getChatId() == created.getChatId()));
    }

    @Test
    void archivedSeminarsListWithTheirReferences() throws Exception {
        List<?> archived = (List<?>) call(viewer, ChatDescriptor.GET_SEMINARS_BY_CHAT, 0, EnumSet.of(SeminarStatus.ARCHIVED));

        SeminarInfo latest = (SeminarInfo) archived.get(0);
        assertEquals("Options basics: calls and puts", latest.getSeminar().getName());
        List<?> references = (List<?>) call(viewer, ChatDescriptor.GET_SEMINAR_REFERENCES, latest.getSeminar().getSeminarId());
        assertEquals(latest.getReferencesCount(), references.size());
        assertEquals("Options basics handout", ((SeminarReference) references.get(0)).getTitle());
    }

    @Test
    void aScreenShowFrameReachesTheWatchersAndIsKeptForLaterOnes() throws Exception {
        QDAgent watcher = subscribe(ScreenShowServiceMessage.getScreenShowTopic(10));
        ScreenShowFrame frame = new ScreenShowFrame(1001, 10, 1000, 500, new byte[] {1, 2, 3}, new short[0]);

        call(trader, ChatDescriptor.SEND_FRAME, frame);

        ScreenShowFrame seen = ((ScreenShowMessage) received(watcher).get(0)).getFrame();
        assertArrayEquals(new byte[] {1, 2, 3}, seen.getImageData());
        ScreenShowCachedFrames cached = (ScreenShowCachedFrames) call(viewer, ChatDescriptor.GET_CACHED_FRAMES, 10, 1001);
        assertEquals(1, cached.getFrames().size());
    }

    private TOSSessionToken login(String login) {
        return new TOSSessionToken(server.getSessions().open(server.getData().findUser(login)).id, null, null);
    }

    /** A client's subscription to a message topic, as its message central makes it. */
    private QDAgent subscribe(String topic) {
        QDAgent agent = server.getStream().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        MessageRecord.getInstance().subscribe(subscription, topic);
        agent.setSubscription(subscription);
        return agent;
    }

    /** The messages the agent got, read as the client's message central reads them. */
    private static List<MessageBase> received(QDAgent agent) {
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        List<MessageBase> messages = new ArrayList<>();
        for (RecordCursor c; (c = data.next()) != null; )
            messages.add(MessageCentral.DESERIALIZER.deserializeMessage(c.getDecodedSymbol(),
                MessageRecord.getInstance().getMessage(c)));
        return messages;
    }

    /**
     * Calls the method through the server's bean invoker as the session's user.
     */
    private Object call(TOSSessionToken session, BeanMethod method, Object... parameters) throws Exception {
        Object[] result = new Object[1];
        SecurityContext.getInstance().doAs(session, () ->
            result[0] = server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0]);
        if (result[0] instanceof BeanInvoker.ErrorResult)
            throw new AssertionError(((BeanInvoker.ErrorResult) result[0]).getCause());
        return result[0];
    }
}
