/*
 * Gives one chat a view of the seminars held by the context's SeminarCentral. The agent listens
 * for changes of SeminarCentral.KEY, looks the central up again on each one and moves its
 * registration from the old central to the new. Queries and requests go to the central, or to its
 * catalog for this chatId. While no central is present they return empty results or do nothing.
 * The central calls the package-private fire methods and the catalog callbacks, and the agent
 * forwards these to whichever of its three listeners are set.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.conferencing.SeminarsRangeCount;
import com.fenvetro.conferencing.SeminarsTimeRange;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.RequestListener;

import java.util.Collections;
import java.util.List;

public class SeminarAgent implements PropertyListener, SeminarCatalogListener {
    private final ContextDescriptor cd;
    /**
     * Every catalog query made by this agent uses the catalog for this chat.
     */
    private final int chatId;

    /**
     * Null until a SeminarCentral is found for the context, and null again whenever the lookup
     * returns none.
     */
    private SeminarCentral sc;
    /**
     * Each listener is optional and single; a setter replaces the previous one, and setting null
     * drops those events.
     */
    private SeminarListener listener;
    private SeminarCatalogListener catalogListener;
    private SeminarReferenceListener referenceListener;

    public SeminarAgent(ContextDescriptor cd, int chatId) {
        this.cd = cd;
        this.chatId = chatId;

        cd.addAndFireListener(SeminarCentral.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SeminarCentral.KEY) {
            // Unregistering first keeps the old central from delivering events to this agent after
            // the switch.
            if (sc != null)
                sc.unregisterAgent(this);
            sc = SeminarCentral.lookup(cd);
            if (sc != null)
                sc.registerAgent(this);
        }
    }

    public void setListener(SeminarListener listener) {
        this.listener = listener;
    }

    public void setCatalogListener(SeminarCatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    public void setReferenceListener(SeminarReferenceListener referenceListener) {
        this.referenceListener = referenceListener;
    }

    public int getChatId() {
        return chatId;
    }

    public boolean areSeminarsLoading() {
        if (sc == null)
            return false;
        // With no central, seminars count as not loading.
        return sc.getSeminarCatalog(chatId).isCatalogLoading();
    }

    public List<SeminarInfo> getRunningSeminars() {
        // Lists come straight from the catalog; with no central an immutable empty list is
        // returned.
        if (sc == null)
            return Collections.emptyList();
        return sc.getSeminarCatalog(chatId).getRunningSeminars();
    }

    public List<SeminarInfo> getScheduledSeminars() {
        if (sc == null)
            return Collections.emptyList();
        return sc.getSeminarCatalog(chatId).getScheduledSeminars();
    }

    public List<SeminarInfo> getUndefinedSeminars() {
        if (sc == null)
            return Collections.emptyList();
        return sc.getSeminarCatalog(chatId).getUndefinedSeminars();
    }

    public void loadAndFireArchivedTimeRange(SeminarsTimeRange timeRange) {
        if (sc == null)
            return;

        SeminarCatalog catalog = sc.getSeminarCatalog(chatId);
        // A range that is not loaded only starts a load here; a loaded range is sent to the
        // catalog listener at once, taken from the catalog's data.
        if (!catalog.isArchiveTimeRangeLoaded(timeRange)) {
            catalog.loadArchivedTimeRange(timeRange);
        } else if (catalogListener != null) {
            catalogListener.archivedSeminarsUpdated(timeRange, catalog.getArchivedSeminars(timeRange));
        }
    }

    public List<SeminarsRangeCount> getArchivedTimeRanges() {
        if (sc == null)
            return Collections.emptyList();
        return sc.getSeminarCatalog(chatId).getArchivedTimeRanges();
    }

    /**
     * Arguments pass unchanged to the central together with this chatId; with no central the
     * search listener gets no callback.
     */
    public void searchArchivedSeminars(String text, long continueFromTime, int continueFromId, int maxCount,
        SeminarSearchListener searchListener)
    {
        if (sc == null)
            return;
        sc.searchArchivedSeminars(chatId, text, continueFromTime, continueFromId, maxCount, searchListener);
    }

    /**
     * With no central the request is dropped and the RequestListener is never called.
     */
    public void createSeminar(Seminar seminar, RequestListener listener) {
        if (sc == null)
            return;
        sc.requestCreateSeminar(seminar, listener);
    }

    public void updateSeminar(Seminar seminar) {
        if (sc == null)
            return;
        sc.requestUpdateSeminar(seminar);
    }

    /**
     * Called by the central; without a listener the event is dropped.
     */
    void fireSeminarsUpdated(List<Seminar> seminars) {
        if (listener != null)
            listener.seminarsUpdated(seminars);
    }

    void fireSeminarsUpdatedLocally(List<Seminar> seminars) {
        if (listener != null)
            listener.seminarsUpdatedLocally(seminars);
    }

    /**
     * Reference events go only to the reference listener, and are dropped when it is unset.
     */
    void fireReferenceCreated(SeminarReference reference) {
        if (referenceListener != null)
            referenceListener.referenceCreated(reference);
    }

    void fireReferenceUpdated(SeminarReference reference) {
        if (referenceListener != null)
            referenceListener.referenceUpdated(reference);
    }

    void fireReferenceRemoved(SeminarReference reference) {
        if (referenceListener != null)
            referenceListener.referenceRemoved(reference);
    }

    /**
     * Catalog events are forwarded only when a catalog listener is set.
     */
    @Override
    public void archivedSeminarsUpdated(SeminarsTimeRange timeRange, List<SeminarInfo> seminars) {
        if (catalogListener != null)
            catalogListener.archivedSeminarsUpdated(timeRange, seminars);
    }

    @Override
    public void archivedTimeRangeAdded(SeminarsTimeRange timeRange, int seminarsCount) {
        if (catalogListener != null)
            catalogListener.archivedTimeRangeAdded(timeRange, seminarsCount);
    }

    @Override
    public void archivedTimeRangeRemoved(SeminarsTimeRange timeRange) {
        if (catalogListener != null)
            catalogListener.archivedTimeRangeRemoved(timeRange);
    }

    @Override
    public void archivedTimeRangeUpdated(SeminarsTimeRange timeRange, int seminarsCount) {
        if (catalogListener != null)
            catalogListener.archivedTimeRangeUpdated(timeRange, seminarsCount);
    }

    @Override
    public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {
        if (catalogListener != null)
            catalogListener.runningScheduledSeminarsUpdated(useRandomDelayForRequests);
    }

    @Override
    public void undefinedSeminarsUpdated() {
        if (catalogListener != null)
            catalogListener.undefinedSeminarsUpdated();
    }
}
