/*
 * Keeps a map of seminar references for one chat, limited to seminars that are currently running,
 * and tells a ReferencesControlListener when the map or the user's chat access changes. Each
 * update of the running seminar list asks the server for the references of newly started seminars,
 * either at once or after a random delay. It then drops references whose seminar is no longer
 * running. Server answers and the agent's reference create, update and remove events are merged
 * into the same map, and the running-set check decides which references may enter it.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.chat.ChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.ChatMessageAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCatalogAdapter;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarReferenceListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ReferenceControlModel implements ChatListener, SeminarReferenceListener {

    @NonNls
    private static final Logging log = Logging.getLogging(ReferenceControlModel.class);

    private static final long INTERVAL_BETWEEN_UPDATES = 30000L;

    private final ReferencesControlListener listener;

    private final ContextDescriptor cd;

    private final ChatAgent chatAgent;

    private final SeminarAgent seminarAgent;

    /**
     * Seminar ids seen as running at the last processRunningSeminars pass; it decides which
     * seminars count as new and which references may enter or stay in the map.
     */
    private final IntHashSet runningSeminarIds = new IntHashSet();

    /**
     * Per-seminar number of the latest references request still awaited; an entry is removed once
     * its matching answer has been applied.
     */
    private IntHashMap<Integer> referencesRequestsVersions = new IntHashMap<Integer>();

    /**
     * Keyed by reference id in descending order, so getReferences yields the highest id first: ids
     * 3, 7, 5 come out as 7, 5, 3.
     */
    private Map<Integer, SeminarReference> references = new TreeMap<Integer, SeminarReference>(Collections.<Integer>reverseOrder());

    /**
     * One daemon timer shared by all instances, used only to schedule the delayed reference
     * requests.
     */
    private static Timer timer = new Timer("Updating seminar references", true); //$NON-NLS-1$

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Both agents report back to this object, and the constructor then fetches references for
     * every seminar already running, with no delay. The map is still empty at this point, so the
     * purge at the end of that pass cannot call the listener during construction.
     */
    public ReferenceControlModel(ReferencesControlListener listener, ContextDescriptor cd, int chatId) {
        this.listener = listener;
        this.cd = cd;

        chatAgent = new ChatMessageAgent(cd, chatId);
        chatAgent.setListener(this);
        seminarAgent = new SeminarAgent(cd, chatId);
        seminarAgent.setReferenceListener(this);
        seminarAgent.setCatalogListener(new SeminarCatalogAdapter() {
            @Override
            public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {
                processRunningSeminars(useRandomDelayForRequests);
            }
        });

        processRunningSeminars(false);
    }

    /**
     * A view of the map values in descending reference id order, so callers also see later
     * changes.
     */
    public Collection<SeminarReference> getReferences() {
        return references.values();
    }

    @Override
    public void chatChanged(int chatId) {
        if (log.debugEnabled()) {
            log.debug(String.format("Received chatChanged(chatId=%d) message", chatId)); //$NON-NLS-1$
        }
        ChatState chatState = chatAgent.getChatState();
        ChatUser chatUser = chatAgent.getChatUser(CurrentUserProperty.KEY.getUserId(cd));
        // canEdit is true only when the chat state is known and the current user, looked up by the
        // user id in the context, passes the SHOW access check; a null chat state gives false.
        boolean canEdit = chatState != null && ChatUtils.isChatAccessAllowed(UserPassportProperty.lookup(cd), chatState, chatUser, ChatAccess.SHOW);
        listener.chatChanged(canEdit);
    }

    private void requestReferences(final int seminarId) {
        if (log.debugEnabled()) {
            log.debug("Requesting references for seminar #" + seminarId); //$NON-NLS-1$
        }
        // Each new request bumps the seminar's number, so only the answer to the latest request is
        // applied. With requests 0 and 1 outstanding, the answer to 0 finds 1 in the map and is
        // dropped, while the answer to 1 matches and clears the entry, so the next request starts
        // again at 0. An answer with an error leaves the number in place, and the next request
        // continues from it.
        final Integer rv = referencesRequestsVersions.get(seminarId);
        final Integer requestVersion = rv == null ? 0 : (rv + 1);
        referencesRequestsVersions.put(seminarId, requestVersion);
        new Request(this, cd, ChatDescriptor.GET_SEMINAR_REFERENCES, new Object[]{seminarId}).setListener(new RequestListener() {
            @Override
            public void requestCompleted(Request request) {
                if (!request.checkError()) {
                    if (requestVersion.equals(referencesRequestsVersions.get(seminarId))) {
                        referencesRequestsVersions.remove(seminarId);
                        List<SeminarReference> referencesList = (List<SeminarReference>) request.getResult();
                        processReferences(referencesList);
                    }
                }
            }
        }).send();
    }

    private void processRunningSeminars(boolean delayRequests) {
        List<SeminarInfo> seminarInfos = seminarAgent.getRunningSeminars();

        // request references only for new seminars
        for (SeminarInfo seminarInfo : seminarInfos) {
            final int seminarId = seminarInfo.getSeminar().getSeminarId();
            // Seminars already in the set at the last pass had their references requested then, so
            // they get no new request.
            if (runningSeminarIds.contains(seminarId)) {
                // already running
                continue;
            }
            if (!delayRequests) {
                // request immediately
                requestReferences(seminarId);
            } else {
                // spread requests over a random delay
                long delay = (long)(60000.0 * Math.random());
                if (log.debugEnabled()) {
                    log.debug(String.format("Scheduling update of references for " + //$NON-NLS-1$
                            "seminar %d to %d ms in future", seminarId, delay)); //$NON-NLS-1$
                }
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread only hands the request on through Threads.invokeLater,
                        // and any exception from that request is logged inside the runnable.
                        Threads.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    requestReferences(seminarId);
                                }
                                catch (Exception ex) {
                                    log.error("Updating references failed: ", ex); //$NON-NLS-1$
                                }
                            }
                        });
                    }
                }, delay);
            }
        }

        // update running seminar list
        runningSeminarIds.clear();
        // The set is rebuilt only after the loop above, because that loop needs the previous
        // contents to find new seminars; requests that fire later are checked against the set as
        // it is at that time.
        for (SeminarInfo seminarInfo : seminarInfos) {
            runningSeminarIds.add(seminarInfo.getSeminar().getSeminarId());
        }

        // remove references of seminars that are no longer running
        purgeOldReferences();
    }

    /**
     * Stores only references whose seminar is still in the running set, so a late answer for a
     * seminar that has stopped adds nothing. The listener is told at most once per batch, and only
     * if something was stored; an empty list changes nothing.
     */
    private void processReferences(List<SeminarReference> updatedReferences) {
        boolean updated = false;
        for (SeminarReference reference : updatedReferences) {
            if (runningSeminarIds.contains(reference.getSeminarId())) {
                references.put(reference.getReferenceId(), reference);
                updated = true;
            }
        }
        if (updated) {
            listener.referencesUpdated();
        }
    }

    private void purgeOldReferences() {
        boolean updated = false;
        // Removing through the values iterator also removes the keyed entries from the map, and
        // the listener is called at most once.
        Iterator<SeminarReference> it = references.values().iterator();
        while (it.hasNext()) {
            if (!runningSeminarIds.contains(it.next().getSeminarId())) {
                it.remove();
                updated = true;
            }
        }
        if (updated) {
            listener.referencesUpdated();
        }
    }

    @Override
    public void referenceCreated(SeminarReference reference) {
        if (log.debugEnabled()) {
            log.debug("Reference created: " + reference); //$NON-NLS-1$
        }
        // References for seminars outside the running set are ignored, and a stored reference
        // replaces any entry with the same reference id.
        if (runningSeminarIds.contains(reference.getSeminarId())) {
            references.put(reference.getReferenceId(), reference);
            listener.referencesUpdated();
        }
    }

    @Override
    public void referenceRemoved(SeminarReference reference) {
        if (log.debugEnabled()) {
            log.debug("Reference removed: " + reference); //$NON-NLS-1$
        }
        // Removal goes by reference id alone, without the running-set check, and the listener
        // hears of it only when an entry was actually present.
        if (references.remove(reference.getReferenceId()) != null) {
            listener.referencesUpdated();
        }
    }

    @Override
    public void referenceUpdated(SeminarReference reference) {
        if (log.debugEnabled()) {
            log.debug("Reference updated: " + reference); //$NON-NLS-1$
        }
        if (runningSeminarIds.contains(reference.getSeminarId())) {
            references.put(reference.getReferenceId(), reference);
            listener.referencesUpdated();
        }
    }
}
