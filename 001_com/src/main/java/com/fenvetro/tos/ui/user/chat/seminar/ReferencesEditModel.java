/*
 * Supports editing of references: it gathers running and scheduled seminars to choose from, loads
 * the references of the chosen seminar, and sends create, update and remove requests to the
 * server. Results go to a ReferencesEditListener. seminarsLoaded fires on each catalog update or
 * on an explicit processSeminarList call, while referencesLoaded fires only for the seminar
 * requested last.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCatalogAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReferencesEditModel {

    private final ContextDescriptor cd;

    private final ReferencesEditListener listener;

    private final SeminarAgent agent;

    /**
     * Seminar whose references were requested last; answers for any other seminar are discarded,
     * and the edit methods reload this one.
     */
    private Seminar currentSeminar;

    public ReferencesEditModel(ContextDescriptor cd, int chatId, ReferencesEditListener listener) {
        this.cd = cd;
        this.listener = listener;
        this.agent = new SeminarAgent(cd, chatId);
        agent.setCatalogListener(new SeminarCatalogAdapter() {
            @Override
            public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {
                processSeminarList();
            }
        });
    }

    /**
     * Running seminars come first and scheduled ones after them in one list, so a seminar returned
     * by both calls appears twice.
     */
    public void processSeminarList() {
        List<Seminar> seminars = new ArrayList<Seminar>();
        for (SeminarInfo seminarInfo : agent.getRunningSeminars()) {
            seminars.add(seminarInfo.getSeminar());
        }
        for (SeminarInfo seminarInfo : agent.getScheduledSeminars()) {
            seminars.add(seminarInfo.getSeminar());
        }
        listener.seminarsLoaded(seminars);
    }

    public void requestLoadReferences(final Seminar seminar) {
        // Set before the request is sent, so a later call overrides an earlier one that is still
        // waiting for its answer.
        currentSeminar = seminar;
        new Request(this, cd, ChatDescriptor.GET_SEMINAR_REFERENCES, new Object[]{seminar.getSeminarId()}).setListener(new RequestListener() {
            @Override
            public void requestCompleted(Request request) {
                if (!request.checkError()) {
                    processLoadedReferences(seminar, (List<SeminarReference>) request.getResult());
                }
            }
        }).send();
    }

    private void processLoadedReferences(Seminar seminar, List<SeminarReference> seminarReferences) {
        // The comparison is by identity, so a different Seminar object with the same id also
        // counts as a switch.
        if (currentSeminar != seminar) {
            // seminar was switched, ignore loaded references
            return;
        }
        // Sorts the returned list in place, ascending by reference id, which is the reverse of the
        // control panel's order.
        Collections.sort(seminarReferences, Comparator.comparingInt(SeminarReference::getReferenceId));
        listener.referencesLoaded(seminarReferences);
    }

    /**
     * Each edit sends its request without waiting for the answer and then reloads the current
     * seminar's references. requestLoadReferences must have been called first, because the reload
     * reads the id of currentSeminar.
     */
    public void addReference(SeminarReference reference) {
        new Request(this, cd, ChatDescriptor.CREATE_SEMINAR_REFERENCE, new Object[]{reference}).send();
        requestLoadReferences(currentSeminar);
    }

    public void updateReference(SeminarReference reference) {
        new Request(this, cd, ChatDescriptor.UPDATE_SEMINAR_REFERENCE, new Object[]{reference}).send();
        requestLoadReferences(currentSeminar);
    }

    public void removeReference(SeminarReference reference) {
        new Request(this, cd, ChatDescriptor.REMOVE_SEMINAR_REFERENCE, new Object[]{reference}).send();
        requestLoadReferences(currentSeminar);
    }
}
