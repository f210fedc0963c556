/*
 * Merges the topic subscriptions of all registered message agents with the user, domain, role,
 * staff and broadcast topics into one subscription buffer for a QD stream agent. Records arriving
 * on that stream are visited, turned into MessageBase objects by DESERIALIZER, logged in masked
 * form and passed to every agent, and a failure in one agent does not stop the rest. When the
 * connection is CONNECTED it also requests the user's day messages in the configured language and
 * delivers them to agents as one collection. Changes in connection, current user, passport, global
 * parameters or server coordinate call resubscribeLater, and resubscribeNow then rebuilds the
 * whole topic set from scratch.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.security.auth.messages.AuthSessionMessage;
import com.fenvetro.security.auth.messages.UserMessage;
import com.fenvetro.tos.api.UnexpectedException;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.DomainSegmentHelper;
import com.fenvetro.tos.data.DomainSegmentPair;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.invoker.beans.NotificationDescriptor;
import com.fenvetro.tos.messages.AccountMessage;
import com.fenvetro.tos.messages.AccountRisksReviewerMessage;
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.messages.ByteArrayMessage;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.ChatStateMessage;
import com.fenvetro.tos.messages.ChatUserCountMessage;
import com.fenvetro.tos.messages.CurrentUserSessionInfoMessage;
import com.fenvetro.tos.messages.CustomMessage;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;
import com.fenvetro.tos.messages.MarginProfileMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageTopics;
import com.fenvetro.tos.messages.MessageTopicsUtility;
import com.fenvetro.tos.messages.OrderMessage;
import com.fenvetro.tos.messages.PositionsSubgroupUpdateMessage;
import com.fenvetro.tos.messages.PushSettingsMessage;
import com.fenvetro.tos.messages.RFQRejectMessage;
import com.fenvetro.tos.messages.RoutingSchemeEditorHeartBeatMessage;
import com.fenvetro.tos.messages.ScreenShowMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.messages.TicketMessage;
import com.fenvetro.tos.messages.TransferSyncMessage;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.messages.chart.ChartEntityMessage;
import com.fenvetro.tos.messages.chart.ChartScriptMessage;
import com.fenvetro.tos.messages.chart.ChartScriptRevisionTagMessage;
import com.fenvetro.tos.messages.chart.ChartScriptRevisionsMessage;
import com.fenvetro.tos.messages.customquotes.CustomQuotesMessage;
import com.fenvetro.tos.messages.drawings.DrawingsMessage;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.qdext.records.MessageRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.LogHelper;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.coordinate.ServerCoordinateProperty;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.StreamDataListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

@NonNls
public class MessageCentral extends BaseCentral<MessageAgent> implements PropertyListener, RequestListener<Request> {
    private static final Logging log = Logging.getLogging(MessageCentral.class);

    /**
     * Boolean.getBoolean is true only when the system property is set to "true" in any case, so
     * logging of these frequent message types is off by default.
     */
    private static final boolean CHAT_STATE_MESSAGES_ENABLED =
        Boolean.getBoolean(MessageCentral.class.getName() + ".CHAT_STATE_MESSAGES_ENABLED");

    private static final boolean ROUTING_RULE_EDITOR_HEARTBEATS_ENABLED =
        Boolean.getBoolean(MessageCentral.class.getName() + ".ROUTING_RULE_EDITOR_HEARTBEATS_ENABLED");

    private static final boolean AUTH_SESSION_MESSAGE_ENABLED =
        Boolean.getBoolean(MessageCentral.class.getName() + ".AUTH_SESSION_MESSAGE_ENABLED");

    /**
     * Topic segments left readable when topics are masked for the debug log.
     */
    private static final Set<String> UNMASKED_TYPES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("routings", "chats")));

    static {
        log.configureDebugEnabled(true);
    }

    private static final MessageRecord MESSAGE_RECORD = MessageRecord.getInstance();

    /**
     * Agents listen on this key to find the central and register with it.
     */
    public static final PropertyKey<MessageCentral> KEY = new PropertyKey<>(MessageCentral.class, false);

    private final QDCentralAgent qdAgent;
    private final UserLanguage language;

    public static final MessageBase.Deserializer DESERIALIZER = new MessageBase.Deserializer() {

        // A MessageBase is returned unchanged. Byte arrays are decoded by the topic's coordinate,
        // checked in order: screen show, then voice chunk, then closed captions, where a non-zero
        // coordinate selects the decoder. Anything else gives null, which processMessage logs as
        // unexpected.
        @Override
        public MessageBase deserializeMessage(String topic, Object data) {
            if (data instanceof MessageBase) {
                return (MessageBase) data;
            }
            if (ScreenShowMessage.getScreenShowCoordinate(topic) != 0 && data instanceof byte[]) {
                return new ScreenShowMessage(ScreenShowFrame.fromByteArray((byte[]) data));
            }
            if (ByteArrayMessage.getVoiceChatCoordinate(topic) != 0 && data instanceof byte[]) {
                return new CustomMessage(VoiceChunk.fromByteArray((byte[])data));
            }
            if (MessageTopics.getClosedCaptionsCoordinate(topic) != 0 && data instanceof byte[]) {
                return new CustomMessage(ClosedCaptions.fromByteArray((byte[]) data));
            }
            return null;
        }
    };

    public MessageCentral(ContextDescriptor cd, UserLanguage language) {
        super(cd, KEY);
        this.language = language;
        // The stream listener is set before the connection listener is added below, so data that
        // arrives after the first subscription is already handled.
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setStreamListener(createStreamDataListener());

        // Only the connection status is fired at once; the other keys take effect on their next
        // change.
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        cd.addListener(CurrentUserProperty.KEY, this);
        cd.addListener(UserPassportProperty.KEY, this);
        cd.addListener(GlobalParametersProperty.KEY, this);
        cd.addListener(ServerCoordinateProperty.KEY, this);
    }

    public MessageCentral(ContextDescriptor cd) {
        this(cd, UserLanguage.DEFAULT_LANGUAGE);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY) {
            // Any status other than CONNECTED is ignored; reaching CONNECTED both fetches day
            // messages and rebuilds the subscription.
            if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
                requestUserDayMessages();
                resubscribeLater();
            }
        } else if (key == CurrentUserProperty.KEY ||
                key == UserPassportProperty.KEY ||
                key == GlobalParametersProperty.KEY ||
                key == ServerCoordinateProperty.KEY) {
            resubscribeLater();
        }
    }

    @Override
    protected void resubscribeNow() {
        // assemble combined subscription
        Set<String> topics = new HashSet<>();
        // The union of all agents' topics; the set drops duplicates shared by several agents.
        for (MessageAgent agent : agents)
            topics.addAll(agent.getSubscription());

        // Add current user topic (if available)
        int userId = CurrentUserProperty.KEY.getUserId(cd);
        // A user id of 0 means no current user, so no user topic is added.
        if (userId != 0) {
            topics.add(UserMessageBase.getUserTopic(userId));
        }

        UserPassport userPassport = UserPassportProperty.lookup(cd);
        // The passport counts as set up only with a non-zero user id, and a null segment counts as
        // UNDEFINED. Example: domain D with segment S adds topics for (D, UNDEFINED) and (D, S);
        // with no segment only (D, UNDEFINED) is added.
        boolean passportInitialized = userPassport.getUserKey().getUserId() != 0;
        UserSegment userSegment = userPassport.getUserSegment() != null ? userPassport.getUserSegment() : UserSegment.UNDEFINED;

        if (passportInitialized && userPassport.getDomainInfo() != DomainInfo.UNDEFINED) {
            topics.add(DomainSegmentHelper.getDomainSegmentTopic(new DomainSegmentPair(userPassport.getDomainInfo(), UserSegment.UNDEFINED)));
            if (userSegment != UserSegment.UNDEFINED)
                topics.add(DomainSegmentHelper.getDomainSegmentTopic(new DomainSegmentPair(userPassport.getDomainInfo(), userSegment)));
        }

        // Role topics are added even when the passport check above failed.
        for (IRoleInfo role : userPassport.getRoles())
            topics.add(UserMessageBase.getUserTopic(role.getUserId()));

        if (ChatUtils.isStaffUser(userPassport))
            topics.add(MessageCategory.getMessageCategoryTopic(MessageCategory.CHAT_STAFF_MANAGEMENT));

        // The broadcast topic is always part of the subscription.
        topics.add(MessageTopicsUtility.getBroadcastTopic());

        // fill subscription record buffer
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (String topic : topics)
            MESSAGE_RECORD.subscribe(sb, topic);

        // set subscription
        qdAgent.setStreamSubscription(sb);
        // Rewinding lets the masking code read the buffer from its start for the log line.
        sb.rewind();
        if (log.debugEnabled())
            log.debug("Subscription: " + LogHelper.trim(ValidationUtils.maskSubscription(sb), 50));
        // The buffer is released here, so it must not be used after this point.
        sb.release();
    }

    private void fireMessage(MessageBase message) {
        if (!skipLoggingMessage(message))
            log.info("Message received: " + getMask(message));
        // Each agent gets its own try/catch on Throwable, so an exception or error in one agent
        // does not stop delivery to the agents after it.
        for (MessageAgent agent : agents) {
            try {
                agent.processMessage(message);
            } catch (Throwable t) {
                log.error("Error occured during message distributing: ", t);
            }
        }
    }

    private void fireMessagesEvent(Collection<MessageBase> messages) {
        // Only the number of messages is logged, not their contents.
        log.info("Messages received: " + messages.size());
        for (MessageAgent agent : agents) {
            try {
                agent.processMessagesCollection(messages);
            } catch (Throwable t) {
                log.error("Error occured during messages distributing: ", t);
            }
        }
    }

    private StreamDataListener createStreamDataListener() {
        // For each batch from the provider, every message record is passed on with its decoded
        // symbol as the topic and the record's message as the data.
        return provider -> new RecordVisitor() {
            @Override
            public void visitMessageRecord(MessageRecord rec, RecordCursor cur) {
                MessageCentral.this.processMessage(cur.getDecodedSymbol(), rec.getMessage(cur));
            }
        }.processData(provider);
    }

    private void processMessage(String topic, Object data) {
        // In the debug log the topic is masked except for UNMASKED_TYPES segments, and the data
        // passes through getMask.
        if (log.debugEnabled() && !skipLoggingMessage(data))
            log.debug("processMessage(" + ValidationUtils.maskPointDelimited(topic, UNMASKED_TYPES) + ", " +
                    getMask(data) + ")");
        MessageBase message = DESERIALIZER.deserializeMessage(topic, data);
        if (message != null) {
            fireMessage(message);
        } else {
            // The UnexpectedException is created only to put a stack trace in the log; the message
            // is dropped.
            log.error("Unexpected message on topic " + ValidationUtils.maskPointDelimited(topic) + ": " + data +
                    " (" + data.getClass().getSimpleName() + ")", new UnexpectedException());
        }
    }

    private void requestUserDayMessages() {
        // This object is the listener, so the result arrives in requestCompleted.
        new Request(this, cd, NotificationDescriptor.GET_USER_DAY_MESSAGES_LAN, new Object[]{language}).setListener(this).send();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void requestCompleted(Request request) {
        // Failed requests and other methods are ignored. The result is cast without checks, and an
        // empty list fires nothing. Copying it into an ArrayList of MessageBase gives the type
        // fireMessagesEvent takes.
        if (request.checkError())
            return;
        if (request.getMethod() == NotificationDescriptor.GET_USER_DAY_MESSAGES_LAN) {
            Collection<TextMessage> textMessages = (Collection<TextMessage>) request.getResult();
            if (log.debugEnabled())
                log.debug("GET_USER_DAY_MESSAGES_LAN: " + textMessages.size() + " messages received");
            if (!textMessages.isEmpty())
                fireMessagesEvent(new ArrayList<MessageBase>(textMessages));
        }
    }

    /**
     * Returns true to hide a message from the info and debug logs. Chat state, chat user count,
     * routing-editor heartbeat and auth-session messages are hidden unless their system property
     * is set; all other messages are logged.
     */
    private static boolean skipLoggingMessage(Object message) {
        if (message instanceof ChatStateMessage || message instanceof ChatUserCountMessage) {
            return !CHAT_STATE_MESSAGES_ENABLED;
        } else if (message instanceof RoutingSchemeEditorHeartBeatMessage) {
            return !ROUTING_RULE_EDITOR_HEARTBEATS_ENABLED;
        } else if (message instanceof AuthSessionMessage){
            return !AUTH_SESSION_MESSAGE_ENABLED;
        } else {
            return false;
        }
    }

    /**
     * The first matching instanceof branch wins, so for a class that extends two listed types, the
     * order of the branches decides which mask is used. Types not listed fall back to toString,
     * and null gives "null".
     */
    private static String getMask(Object message) {
        if (message == null)
            return "null";
        else if (message instanceof AlertMessage)
            return ValidationUtils.mask((AlertMessage) message);
        else if (message instanceof CurrentUserSessionInfoMessage)
            return ValidationUtils.mask((CurrentUserSessionInfoMessage) message);
        else if (message instanceof ChatMessage)
            return ValidationUtils.mask((ChatMessage) message);
        else if (message instanceof TransferSyncMessage)
            return ValidationUtils.mask((TransferSyncMessage) message);
        else if (message instanceof AccountMessage)
            return ValidationUtils.mask((AccountMessage) message);
        else if (message instanceof OrderMessage)
            return ValidationUtils.mask((OrderMessage) message);
        else if (message instanceof ErrorReportRequestMessage)
            return ValidationUtils.mask((ErrorReportRequestMessage) message);
        else if (message instanceof PushSettingsMessage)
            return ValidationUtils.mask((PushSettingsMessage) message);
        else if (message instanceof TicketMessage)
            return ValidationUtils.mask((TicketMessage) message);
        else if (message instanceof AccountRisksReviewerMessage)
            return ValidationUtils.mask((AccountRisksReviewerMessage) message);
        else if (message instanceof UserMessage)
            return ValidationUtils.mask((UserMessage) message);
        else if (message instanceof ScreenShowServiceMessage)
            return ValidationUtils.mask((ScreenShowServiceMessage) message);
        else if (message instanceof DrawingsMessage)
            return ValidationUtils.mask((DrawingsMessage) message);
        else if (message instanceof ChartEntityMessage)
            return ValidationUtils.mask((ChartEntityMessage) message);
        else if (message instanceof ChartScriptMessage)
            return ValidationUtils.mask((ChartScriptMessage) message);
        else if (message instanceof ChartScriptRevisionsMessage)
            return ValidationUtils.mask((ChartScriptRevisionsMessage) message);
        else if (message instanceof ChartScriptRevisionTagMessage)
            return ValidationUtils.mask((ChartScriptRevisionTagMessage) message);
        else if (message instanceof CustomQuotesMessage)
            return ValidationUtils.mask((CustomQuotesMessage) message);
        else if (message instanceof PositionsSubgroupUpdateMessage)
            return ValidationUtils.mask((PositionsSubgroupUpdateMessage) message);
        else if (message instanceof MarginProfileMessage)
            return ValidationUtils.mask((MarginProfileMessage) message);
        else if (message instanceof RFQRejectMessage)
            return ValidationUtils.mask((RFQRejectMessage) message);
        return message.toString();
    }

    /**
     * The per-server topic is used only when a server coordinate is known and separate cache
     * messages are enabled; otherwise the main topic is used. Agents' cache topics come from here,
     * which is why changes to these properties trigger a resubscribe.
     */
    public String getActualCacheTopic(String cacheId) {
        boolean separateEnabled = GlobalParametersProperty.getGlobalParameters(cd).isCacheMessagesSeparateEnabled();
        String serverCoordinate = ServerCoordinateProperty.getServerCoordinate(cd);
        return serverCoordinate != null && separateEnabled
                ? CacheMessage.getCacheMessageTopic(cacheId, serverCoordinate)
                : CacheMessage.getMainCacheMessageTopic(cacheId);
    }
}
