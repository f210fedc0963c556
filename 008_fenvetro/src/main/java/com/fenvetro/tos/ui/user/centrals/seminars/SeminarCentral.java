/*
 * Keeps seminar state for one connection context in step between the server, per-chat
 * SeminarCatalog objects and registered SeminarAgent instances. Each agent that registers is
 * attached to the catalog for its chat id. That catalog is created on first use and closed when
 * its last agent leaves. Create, update, viewing-report and archive-search calls go to the server
 * through Request, and a successful create or update is passed on locally at once. Server pushes
 * come in through MessageAgent, whose subscription is renewed whenever the connection becomes
 * CONNECTED. Each push then goes to the catalogs and to the agents whose chat id matches or is 0.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.SeminarMessage;
import com.fenvetro.tos.messages.SeminarReferenceMessage;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentralBase;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.util.IntHashMap;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Central for seminars and seminar references.
 */
public class SeminarCentral extends BaseCentral<SeminarAgent> implements PropertyListener, MessageListener {
    @NonNls
    private static final Logging log = Logging.getLogging(SeminarCentral.class);

    static {
        // Debug logging for this class is switched off when the class loads, so the log.debug
        // calls below stay quiet unless it is turned back on.
        log.configureDebugEnabled(false);
    }

    public static final PropertyKey<SeminarCentral> KEY = new PropertyKey<>(SeminarCentral.class, false);

    public static SeminarCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    private final Supplier<ChatCentralBase> chatCentralSupplier;
    private final MessageAgent messageAgent;

    /**
     * Adds this central as the connection status listener before it creates the MessageAgent; the
     * same object also serves as the message listener.
     */
    public SeminarCentral(@NotNull ContextDescriptor cd, @NotNull Supplier<ChatCentralBase> chatCentralSupplier) {
        super(cd, KEY);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        this.chatCentralSupplier = chatCentralSupplier;
        this.messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Other statuses are ignored; each move to CONNECTED asks for the seminar subscription to
        // be set again.
        if (key == ConnectionStatus.KEY && ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED)
            resubscribeLater();
    }

    // ================================ Listeners of messages ================================

    private final IntHashMap<SeminarCatalog> catalogs = new IntHashMap<>();

    /**
     * The agent is first added to the shared agent list, then to the catalog of its chat, which is
     * created here if none exists yet.
     */
    @Override
    public void registerAgent(SeminarAgent agent) {
        super.registerAgent(agent);

        // Request seminars and references & register to update catalog
        getSeminarCatalog(agent.getChatId())
                .addListener(agent);
    }

    @Override
    public void unregisterAgent(SeminarAgent agent) {
        super.unregisterAgent(agent);

        // Remove listener
        int chatId = agent.getChatId();
        SeminarCatalog catalog = getSeminarCatalog(chatId);
        catalog.removeListener(agent);

        // Remove catalog for chat id if there is no more agents
        if (!catalog.hasListeners()) {
            log.debug("Closing seminar catalog for chat #" + chatId);
            // The map entry is removed before close, so a later registration for the same chat
            // gets a new catalog rather than the closed one.
            catalogs.remove(chatId);
            catalog.close();
        }
    }

    // ================================ Requests to server ================================

    // =================== update seminar ===================

    void requestUpdateSeminar(Seminar seminar) {
        // Only a successful update is passed on locally; on error nothing is passed on and this
        // method has no caller callback.
        new Request(this, cd, ChatDescriptor.UPDATE_SEMINAR, seminar)
            .setListener(request -> {
                if (!request.checkError())
                    seminarUpdatedLocally(seminar);
            })
            .send();
    }

    // =================== create seminar ===================

    void requestCreateSeminar(Seminar seminar, RequestListener listener) {
        // The caller's listener may be null; when set it runs after the local update and also on
        // failure, so it must check the request's error itself.
        new Request(this, cd, ChatDescriptor.CREATE_SEMINAR, seminar)
            .setListener(request -> {
                if (!request.checkError())
                    seminarUpdatedLocally(seminar);
                if (listener != null)
                    listener.requestCompleted(request);
            })
            .send();
    }

    // ================================ Viewing reports ================================

    public void reportSeminarViewing(Seminar seminar) {
        // No listener is set, so the server's answer is ignored; the request carries the seminar
        // id, the current user id and the server time.
        new Request(this, cd, ChatDescriptor.REPORT_SEMINAR_VIEWING,
            seminar.getSeminarId(),
            CurrentUserProperty.KEY.getUserId(cd),
            ServerTime.getServerTime(cd)
        ).send();
    }

    /**
     * Same report as above but keyed by chat id instead of seminar id.
     */
    public void reportScreenShowViewing(int chatId) {
        new Request(this, cd, ChatDescriptor.REPORT_SCREEN_SHOW_VIEWING,
            chatId,
            CurrentUserProperty.KEY.getUserId(cd),
            ServerTime.getServerTime(cd)
        ).send();
    }

    // ================================ Archive search ================================

    void searchArchivedSeminars(int chatId, String text, long continueFromTime, int continueFromId, int maxCount,
                                SeminarSearchListener searchListener) {
        // The search arguments are passed to the server unchanged and in this order. On error
        // searchListener is never called, so a caller waiting on it gets no signal.
        new Request(this, cd, ChatDescriptor.SEARCH_ARCHIVED_SEMINARS,
            chatId, text, continueFromTime, continueFromId, maxCount
        ).setListener(request -> {
            if (!request.checkError())
                searchListener.searchFinished((List<SeminarInfo>) request.getResult());
        }).send();
    }

    SeminarCatalog getSeminarCatalog(int chatId) {
        // The catalogs map is a plain IntHashMap, and this call checks that the caller is on the
        // event dispatch thread.
        Utils.checkEventDispatchThread();
        SeminarCatalog catalog = catalogs.get(chatId);
        // Creates at most one catalog per chat id; for example, two agents on chat 7 share one
        // catalog.
        if (catalog == null)
            catalogs.put(chatId, catalog = new SeminarCatalog(cd, chatId, chatCentralSupplier));
        return catalog;
    }

    // ================================ Seminars & references updates ================================

    private void seminarUpdatedLocally(Seminar seminar) {
        // Runs after a successful create or update from this client. Catalogs get a signal with no
        // arguments, and matching agents get a one-element list holding the seminar.
        List<Seminar> seminars = Collections.singletonList(seminar);
        for (SeminarCatalog catalog : catalogs.values())
            catalog.seminarsUpdatedLocally();
        for (SeminarAgent agent : agents) {
            // An agent with chat id 0 receives updates for every chat, others only for their own;
            // for example, an agent on chat 5 skips a seminar of chat 7.
            if (agent.getChatId() != 0 && agent.getChatId() != seminar.getChatId())
                continue;
            agent.fireSeminarsUpdatedLocally(seminars);
        }
    }

    /**
     * Same fan-out as the local update, but for seminars pushed by the server, using the non-local
     * callbacks.
     */
    private void notifySeminarUpdated(Seminar seminar) {
        List<Seminar> seminars = Collections.singletonList(seminar);
        for (SeminarCatalog catalog : catalogs.values())
            catalog.seminarsUpdated();
        for (SeminarAgent agent : agents) {
            if (agent.getChatId() != 0 && agent.getChatId() != seminar.getChatId())
                continue;
            agent.fireSeminarsUpdated(seminars);
        }
    }

    private void notifyReferenceCreated(int chatId, SeminarReference reference) {
        // Every catalog sees every new reference whatever its chat id; only agents are filtered by
        // chat.
        for (SeminarCatalog catalog : catalogs.values())
            catalog.referenceCreated(reference);
        for (SeminarAgent agent : agents) {
            if (agent.getChatId() != 0 && agent.getChatId() != chatId)
                continue;
            agent.fireReferenceCreated(reference);
        }
    }

    private void notifyReferenceRemoved(int chatId, SeminarReference reference) {
        for (SeminarCatalog catalog : catalogs.values())
            catalog.referenceRemoved(reference);
        for (SeminarAgent agent : agents) {
            if (agent.getChatId() != 0 && agent.getChatId() != chatId)
                continue;
            agent.fireReferenceRemoved(reference);
        }
    }

    private void notifyReferenceUpdated(int chatId, SeminarReference reference) {
        // Unlike create and remove, an updated reference reaches only agents; catalogs are not
        // told.
        for (SeminarAgent agent : agents) {
            if (agent.getChatId() != 0 && agent.getChatId() != chatId)
                continue;
            agent.fireReferenceUpdated(reference);
        }
    }

    // ================================ MessageAgent ================================

    @Override
    protected void resubscribeNow() {
        // Subscribes the message agent to the seminar-management category.
        messageAgent.setSubscription(MessageCategory.SEMINAR_MANAGEMENT);
    }

    @Override
    public void messageReceived(MessageBase m) {
        // A SeminarMessage carries one seminar, and a SeminarReferenceMessage carries a reference
        // with a status and chat id; any other message type is ignored.
        if (m instanceof SeminarMessage) {
            log.debug("Seminar message received: " + m);
            SeminarMessage message = (SeminarMessage) m;
            notifySeminarUpdated(message.getSeminar());
        } else if (m instanceof SeminarReferenceMessage) {
            log.debug("Seminar reference message received: " + m);
            SeminarReferenceMessage message = (SeminarReferenceMessage) m;
            // The status picks the callback; a status other than CREATED, UPDATED or REMOVED is
            // dropped without a log entry.
            if (message.getStatus() == SeminarReferenceMessage.Status.CREATED)
                notifyReferenceCreated(message.getChatId(), message.getReference());
            else if (message.getStatus() == SeminarReferenceMessage.Status.UPDATED)
                notifyReferenceUpdated(message.getChatId(), message.getReference());
            else if (message.getStatus() == SeminarReferenceMessage.Status.REMOVED)
                notifyReferenceRemoved(message.getChatId(), message.getReference());
        }
    }
}
