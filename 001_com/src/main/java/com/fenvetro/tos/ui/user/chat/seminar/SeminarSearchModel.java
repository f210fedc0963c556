package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarSearchListener;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Holds one page of archived-seminar search results and pages along a timeline. Each request asks
 * for one more seminar than a page holds. A surplus result proves a next page exists without a
 * second query.
 */
public class SeminarSearchModel implements PropertyListener {

    /**
     * Requests ask for 21. The 21st seminar is never shown; it only signals that a next page
     * exists.
     */
    public static final int NUM_SEMINARS_ON_PAGE = 20;

    private final SeminarAgent agent; // uses to request seminars
    private final Set<SeminarSearchListener> listeners = new HashSet<SeminarSearchListener>(); // listeners of search events
    private final ContextDescriptor cd;

    private static class SearchPosition {

        final long startTime; // from
        final int seminarId;

        SearchPosition(long startTime, int seminarId) {
            this.startTime = startTime;
            this.seminarId = seminarId;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getSeminarId() {
            return seminarId;
        }
    }

    private final List<SeminarInfo> seminars = new ArrayList<SeminarInfo>(); // current seminars

    /**
     * The bottom entry is the first page's start (-1, -1). The stack size equals the number of
     * pages before the current one.
     */
    private final Stack<SearchPosition> searchArgsForPages = new Stack<SearchPosition>(); // arguments for all pages that precede current page
    private SearchPosition searchArgsCurrentPage = null; // current position at time line

    private String textToSearch = null; // text that we search in entries

    /**
     * Each request increments this counter and its callback captures the new value. A callback
     * whose value is no longer current is ignored, so only the latest request changes state.
     */
    private int requestId = 0;

    /**
     * Constructs model of search for seminars with passed context and chatId.
     *
     * @param cd     context descriptor where all data stores
     * @param chatId chat id
     */
    public SeminarSearchModel(ContextDescriptor cd, int chatId) {
        agent = new SeminarAgent(cd, chatId);
        this.cd = cd;
        this.cd.addListener(UserPassportProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // An undefined passport is ignored. The page is reloaded only once a real passport is set.
        if (key == UserPassportProperty.KEY && key.getValue(cd) != UndefinedUserPassportHolder.UNDEFINED)
            refresh();
    }

    public void addListener(SeminarSearchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SeminarSearchListener listner) {
        listeners.remove(listner);
    }

    private void fireSearchFinished(List<SeminarInfo> foundSeminars) {
        for (SeminarSearchListener listener : listeners)
            listener.searchFinished(foundSeminars);
    }

    /**
     * At first stage we want to found specified number of seminars. But we find wanted+1 number.
     * If we find more than wanted - we will have at least one to the next page, and so we can as user has 'next'.
     * We save at local field last found before (wanted+1) position, and use it as value from of new search.
     */

    /**
     * Search seminars by presented argument.
     *
     * @param text text to search
     */
    public void requestSearch(final String text) {
        if (text == null || text.isEmpty())
            return;

        final int curRequestId = ++requestId;
        agent.searchArchivedSeminars(text, -1, -1, NUM_SEMINARS_ON_PAGE + 1, foundSeminars -> {
            if (curRequestId == requestId) {
                textToSearch = text;
                // State changes only inside the callback, so a superseded search leaves the
                // previous text and paging intact.
                searchArgsCurrentPage = new SearchPosition(-1, -1); // start position
                searchArgsForPages.clear(); // empty current search history
                processFoundSeminars(foundSeminars);
            }
        });
    }

    /**
     * Load next page of result of search.
     */
    public void requestNextPage() {
        if (!hasNextPage())
            return;

        // hasNextPage guarantees more than 20 entries, so index 19 exists. The last shown
        // seminar's start time and id become the start position of the next page.
        Seminar lastFound = seminars.get(NUM_SEMINARS_ON_PAGE - 1).getSeminar();
        final SearchPosition prevPageArgs = new SearchPosition(lastFound.getStartTime(), lastFound.getSeminarId());

        final int curRequestId = ++requestId;
        agent.searchArchivedSeminars(textToSearch, prevPageArgs.getStartTime(), prevPageArgs.getSeminarId(),
                NUM_SEMINARS_ON_PAGE + 1, foundSeminars -> {
                    if (curRequestId == requestId) {
                        // The push happens only when the answer arrives, so a discarded request
                        // leaves the page history unchanged.
                        searchArgsForPages.push(searchArgsCurrentPage); // save current args
                        searchArgsCurrentPage = prevPageArgs;             // and prev args to current
                        processFoundSeminars(foundSeminars);
                    }
                });
    }

    /**
     * Load previous page of result of search.
     */
    public void requestPrevPage() {
        if (!hasPrevPage())
            return;

        // This is a peek rather than a pop. The entry is removed in the callback only if this
        // request is still the latest.
        final SearchPosition nextPageArgs = searchArgsForPages.peek(); // get next page arguments

        final int curRequestId = ++requestId;
        agent.searchArchivedSeminars(textToSearch, nextPageArgs.getStartTime(), nextPageArgs.getSeminarId(),
                NUM_SEMINARS_ON_PAGE + 1, foundSeminars -> {
                    if (curRequestId == requestId) {
                        searchArgsForPages.pop();         // pop next page arguments
                        searchArgsCurrentPage = nextPageArgs; // update args for current page
                        processFoundSeminars(foundSeminars); // and process results
                    }
                });
    }

    /**
     * Reload last loaded page. Will not refresh previous pages.
     * Artificially increment requestId, so prev and next pages will not load.
     */
    private void refresh() {
        if (textToSearch == null)
            return;

        final int curRequestId = ++requestId;
        // searchArgsCurrentPage is set together with textToSearch, so it is non-null here.
        agent.searchArchivedSeminars(textToSearch, searchArgsCurrentPage.getStartTime(),
                searchArgsCurrentPage.getSeminarId(), NUM_SEMINARS_ON_PAGE + 1, foundSeminars -> {
                    if (curRequestId == requestId) {
                        processFoundSeminars(foundSeminars);
                    }
                });
    }

    public boolean hasNextPage() {
        return textToSearch != null && textToSearch.length() != 0 && seminars.size() > NUM_SEMINARS_ON_PAGE;
    }

    public boolean hasPrevPage() {
        return textToSearch != null && textToSearch.length() != 0 && !searchArgsForPages.isEmpty();
    }

    public List<SeminarInfo> getSeminars() {
        // This returns a subList view backed by the internal list, trimmed to the 20 shown
        // entries.
        if (seminars.size() > NUM_SEMINARS_ON_PAGE)
            return seminars.subList(0, NUM_SEMINARS_ON_PAGE);
        return seminars;
    }

    private void processFoundSeminars(List<SeminarInfo> seminars) {
        // A null result keeps the previous list and notifies no listener.
        if (seminars != null) {
            this.seminars.clear();
            this.seminars.addAll(seminars);
            fireSearchFinished(getSeminars());
        }
    }
}
