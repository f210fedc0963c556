/*
 * Loads one seminar's references for the read-only view. requestLoadReferences sends a
 * GET_SEMINAR_REFERENCES request with the seminar id and this model as listener. requestCompleted
 * then sorts the returned list and passes it on.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReferencesViewModel implements RequestListener<Request> {
    private final ContextDescriptor cd;
    private final Seminar seminar;
    private final ReferencesViewListener listener;

    public ReferencesViewModel(ContextDescriptor cd, Seminar seminar, ReferencesViewListener listener) {
        this.cd = cd;
        this.seminar = seminar;
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void requestCompleted(Request request) {
        // When the request reports an error, the listener is not called at all.
        if (request.checkError()) {
            return;
        }
        processLoadedReferences((List<SeminarReference>) request.getResult());
    }

    public void requestLoadReferences() {
        // request references of the seminar
        new Request(this, cd, ChatDescriptor.GET_SEMINAR_REFERENCES, new Object[] {seminar.getSeminarId()}).
                setListener(this).send();
    }

    private void processLoadedReferences(List<SeminarReference> seminarReferences) {
        // Sorts the list in place by reference id, in ascending order; for example, ids 7, 2, 5
        // are delivered as 2, 5, 7.
        Collections.sort(seminarReferences, Comparator.comparingInt(SeminarReference::getReferenceId));
        listener.referencesLoaded(seminarReferences);
    }
}
