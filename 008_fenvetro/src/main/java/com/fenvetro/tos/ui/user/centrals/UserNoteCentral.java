/*
 * Keeps a client-side cache of user notes and keeps it in step with the server through single-note
 * lookups, paged list requests, searches, updates and removals. Loaded notes live in a
 * create-time-descending set that backs the per-account and per-symbol views, and in two id
 * indexes split by the NgOms flag. Server responses are merged into these structures and then
 * reported to registered agents. List requests wait until the user passport has a nonzero user id
 * and are replayed when it changes. A static set of packed keys records new notes whose creation
 * has not yet been confirmed.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.data.SimpleUserNoteIdentifier;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteIdentifier;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.NotesManagementDescriptor;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.ShowNotesProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.compositerequest.CompositeRequest;
import com.fenvetro.tos.ui.net.compositerequest.accumulate.CollectionResponseAccumulator;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderCentral;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.ValidationUtils;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.IndexerFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class UserNoteCentral implements PropertyListener, RequestListener<Request>, Central<UserNoteAgent> {

    @NonNls
    private static final Logging log = Logging.getLogging(UserNoteCentral.class);

    /**
     * The constructor stores this instance under this key in the context, and requestFreshNotes
     * finds the central through it.
     */
    public static final PropertyKey<UserNoteCentral> KEY = new PropertyKey<>(UserNoteCentral.class, false);

    /**
     * Passed to agents as the till time for local changes that come from no server request.
     */
    public static final long UNDEFINED_TIME = -1;

    public static final long MAX_TIME = Long.MAX_VALUE;

    public static final int NOTES_PER_PAGE = 10;

    /**
     * Used as the minimum limit in requestFreshNotes, one more than a page.
     */
    public static final int NOTES_PER_REQUEST = NOTES_PER_PAGE + 1;

    private static final String REQUEST_ERROR_MESSAGE = "Failed to get user notes from a server.";

    /**
     * Ties are broken by note id, so two distinct notes with the same create time are not treated
     * as equal by the sorted sets.
     */
    public static final Comparator<UserNote> CREATE_TIME_ASC_COMPARATOR = Comparator.comparing(UserNote::getCreateTime)
        .thenComparing(UserNote::getUserNoteId);

    public static final Comparator<UserNote> CREATE_TIME_DESC_COMPARATOR = CREATE_TIME_ASC_COMPARATOR.reversed();

    /**
     * Static, so it is shared by every instance; entries are strings built by pack or
     * packAlertNote.
     */
    public static final Set<String> CREATED_NOTES = new HashSet<>();

    /**
     * Newest first; membership is decided by the comparator (create time, then id), not by equals.
     */
    private final Set<UserNote> sortedNotes = new TreeSet<>(CREATE_TIME_DESC_COMPARATOR);
    //oldest create time received so far, per account
    private final Map<Integer, Long> oldestByAccount = new HashMap<>();
    /**
     * A copy-on-write set lets agents register or unregister while a notification loop iterates
     * over a snapshot.
     */
    private final Set<UserNoteAgent> agents = new CopyOnWriteArraySet<>();
    private final ContextDescriptor cd;

    private static final IndexerFunction.IntKey<UserNote> INDEXER_BY_NOTE_ID =
        (IndexerFunction.IntKey<UserNote> & Serializable) UserNote::getUserNoteId;

    /**
     * Notes are indexed separately by the NgOms flag, so the same id can be held once in each
     * index.
     */
    private final IndexedSet<Integer, UserNote> notesById = IndexedSet.createInt(INDEXER_BY_NOTE_ID);
    private final IndexedSet<Integer, UserNote> ngOmsNotesById = IndexedSet.createInt(INDEXER_BY_NOTE_ID);

    private final Set<UserNote> removedNotes = new HashSet<>();

    /**
     * Set by requestNotes while the user id is still 0, and replayed from propertyFired once a
     * passport with a real user arrives.
     */
    private UserNotesFilter pendingRequestFilter;
    private boolean isFilterByAccountAllowed;

    public UserNoteCentral(ContextDescriptor cd) {
        this.cd = cd;
        this.cd.bind(KEY);
        KEY.setValue(cd, this);
        cd.addListener(OrderCentral.USER_NOTE_UPDATED_KEY, this);
        cd.addAndFireListener(UserPassportProperty.KEY, this);

        UserPassport userPassport = UserPassportProperty.lookup(cd);
        if (userPassport != null) {
            // With no passport yet the flag stays false until propertyFired sees one.
            isFilterByAccountAllowed = userPassport.isAllowed(FeaturePermission.FILTER_THINKLOG_NOTES_BY_ACCOUNT);
        }
    }

    @Override
    public void registerAgent(UserNoteAgent userNoteAgent) {
        agents.add(userNoteAgent);
    }

    @Override
    public void unregisterAgent(UserNoteAgent userNoteAgent) {
        agents.remove(userNoteAgent);
    }

    public void requestUserNote(UserNoteReferencer note) {
        SimpleUserNoteIdentifier simpleUserNoteIdentifier;
        // Portfolio alerts are requested with a false third argument, matching getNoteByReference,
        // which looks them up in the non-NgOms index.
        if (isPortfolioAlert(note)) {
            simpleUserNoteIdentifier = new SimpleUserNoteIdentifier(note.getUserNoteId(), note.getAccountId(), false);
        } else {
            simpleUserNoteIdentifier = new SimpleUserNoteIdentifier(note);
        }
        new Request(this, cd, NotesManagementDescriptor.GET_USER_NOTE, new Object[] {simpleUserNoteIdentifier})
            .setListener(this).send();
    }

    private boolean isPortfolioAlert(UserNoteReferencer noteReferencer) {
        return noteReferencer instanceof OrderDataNode && ((OrderDataNode)noteReferencer).isPortfolioAlert();
    }

    /**
     * Account id -1 returns a copy of every cached note and 0 returns nothing; for any other id
     * the account must resolve, and notes with account 0 (cleared by cleanupAccountId) are
     * included for every account. Results keep the newest-first order.
     */
    public List<UserNote> getNotes(int accountId) {
        if (accountId == -1) {
            return new ArrayList<>(sortedNotes);
        } else if (accountId == 0) {
            return Collections.emptyList();
        }
        //this check is served to check if specified account is active
        Account account = AccountAgent.getAccount(cd, accountId);
        if (account == null) {
            return Collections.emptyList();
        }
        return sortedNotes.stream().filter(note -> note.getAccountId() == accountId || note.getAccountId() == 0)
            .collect(Collectors.toList());
    }

    /**
     * Each note that passes the account check and the SHOW_NOTES interval is filed under its base
     * symbol, under each leg of a composite symbol with more than one component, and under its
     * full symbol. A two-leg spread note therefore appears under up to four keys; each key's set
     * is oldest first.
     */
    public Map<String, TreeSet<UserNote>> getNotesBySymbol(int accountId) {
        if (accountId == 0) {
            return Collections.emptyMap();
        }
        Map<String, TreeSet<UserNote>> result = new HashMap<>();
        ShowNotesProperty.ShowNotesInterval interval =
            ShowNotesProperty.ShowNotesInterval.getByName(UserProperties.get(cd, UserProperty.SHOW_NOTES));
        //this check is served to check if specified account is active
        Account account = AccountAgent.getAccount(cd, accountId);
        if (account == null) {
            return Collections.emptyMap();
        }

        for (UserNote note: sortedNotes) {
            int noteAccountId = note.getAccountId();
            if (((accountId != -1 && noteAccountId != accountId && noteAccountId != 0) ||
                !interval.isNoteWithinInterval(note, account)))
            {
                continue;
            }
            putIntoNotesBySymbol(result, note, note.getBaseSymbol());

            CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(note.getSymbol());
            if (compositeSymbol != null && compositeSymbol.getComponentCount() > 1) {
                for (String legSymbol: compositeSymbol.getSymbols()) {
                    putIntoNotesBySymbol(result, note, legSymbol);
                }
            }
            putIntoNotesBySymbol(result, note);
        }
        return result;
    }

    public UserNote getNoteByReference(UserNoteReferencer noteReferencer) {
        boolean isNgOms = noteReferencer.isNgOms();
        if (isPortfolioAlert(noteReferencer)) {
            isNgOms = false;
        }
        return getNoteById(noteReferencer.getUserNoteId(), isNgOms);
    }

    private UserNote getNoteById(int userNoteId, boolean isNgOms) {
        if (isNgOms) {
            return ngOmsNotesById.getByKey(userNoteId);
        } else {
            return notesById.getByKey(userNoteId);
        }
    }

    @Override
    public void requestCompleted(Request request) {
        // Agents are told the requested id even when the server returned no note, so they can stop
        // waiting; a found note goes only into the id indexes, not the sorted list.
        if (request.getMethod() == NotesManagementDescriptor.GET_USER_NOTE) {
            UserNote note = (UserNote) request.getResult();
            if (note != null) {
                cleanupAccountId(note);
                saveNoteLocally(note);
            }
            agents.forEach(agent -> agent.onUserNoteLoaded(((UserNoteIdentifier) request.getParams()[0]).getUserNoteId(),
                note));
        }
    }

    /**
     * For non-NgOms notes without a ticket, account filtering off means account 0, which getNotes
     * shows under every account.
     */
    private void cleanupAccountId(UserNote note) {
        if (note.isNgOms()) {
            return;
        }
        if (!isFilterByAccountAllowed && note.getTicketId() == 0) {
            note.setAccountId(0);
        }
    }

    private void cleanupAccountId(Collection<UserNote> userNotes) {
        userNotes.forEach(this::cleanupAccountId);
    }

    private void saveNoteLocally(UserNote note) {
        if (note.isNgOms()) {
            ngOmsNotesById.add(note);
        } else {
            notesById.add(note);
        }
    }

    private void localNotesUpdate() {
        for (UserNoteAgent agent: agents) {
            agent.onNotes(UNDEFINED_TIME, true);
        }
    }

    private void noteRemoved() {
        for (UserNoteAgent agent: agents) {
            agent.onRemove();
        }
    }

    /**
     * A permission change flips the cached flag and reloads every note, because account cleanup
     * depends on it; otherwise a deferred request is sent now that a real user id exists.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY && UserPassportProperty.lookup(cd) != null
            && UserPassportProperty.lookup(cd).getUserKey().getUserId() != 0)
        {
            // also if isFilterByAccountAllowed is outdated again requestFreshNotes().
            if (UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FILTER_THINKLOG_NOTES_BY_ACCOUNT) !=
                isFilterByAccountAllowed)
            {
                isFilterByAccountAllowed = !isFilterByAccountAllowed;
                requestFreshNotes(cd);
            } else if (pendingRequestFilter != null) {
                requestNotes(pendingRequestFilter);
            }
        }
        if (key == OrderCentral.USER_NOTE_UPDATED_KEY && OrderCentral.USER_NOTE_UPDATED_KEY.getValue(cd) != null) {
            requestFreshNotes(cd);
        }
    }

    public void requestNotes(int accountId, long startTime, long endTime, int limit) {
        UserNotesFilter filter = new UserNotesFilter()
            .setAccountId(accountId)
            .setTillTime(endTime)
            .setSinceTime(startTime)
            .setLimit(limit);
        if (UserPassportProperty.lookup(cd).getUserKey().getUserId() != 0) {
            requestNotes(filter);
        } else {
            pendingRequestFilter = filter;
        }
    }

    private void requestNotes(UserNotesFilter filter) {
        sendSearchRequest(filter, this::onRequestComplete);
    }

    /**
     * Results are cut to the filter's limit, newest first. The last kept note's create time lowers
     * that account's oldest-loaded mark only if it is older; e.g. a mark of 500 and a result
     * ending at 300 stores 300. Agents get the filter's till time with localUpdate false.
     */
    private void onRequestComplete(UserNotesFilter filter, Collection<UserNote> resultNotes) {
        cleanupAccountId(resultNotes);
        List<UserNote> sortedAndLimitedResults = sortAndLimitNotes(resultNotes, filter.getLimit());

        if (!sortedAndLimitedResults.isEmpty()) {
            long oldestResultTime = sortedAndLimitedResults.get(sortedAndLimitedResults.size() - 1).getCreateTime();
            if (oldestResultTime < getOldestStartTime(filter.getAccountId())) {
                oldestByAccount.put(filter.getAccountId(), oldestResultTime);
            }
        }
        addAll(sortedAndLimitedResults);

        agents.forEach(agent -> agent.onNotes(filter.getTillTime(), false));
    }

    public void searchNotes(Object requester, UserNotesFilter filter) {
        sendSearchRequest(filter, (notesFilter, result)
            -> onSearchNotesComplete(requester, notesFilter, result));
    }

    /**
     * Search results go only into the id indexes, so they do not show up in getNotes; the
     * requester is passed through so agents can pick out their own results.
     */
    private void onSearchNotesComplete(Object requester, UserNotesFilter filter, Collection<UserNote> resultNotes) {
        cleanupAccountId(resultNotes);
        addUnsorted(resultNotes);
        agents.forEach(agent -> agent.onNotesSearchResult(requester, sortAndLimitNotes(resultNotes, filter.getLimit()), filter));
    }

    private void sendSearchRequest(UserNotesFilter filter,
                                   BiConsumer<UserNotesFilter, Collection<UserNote>> completion)
    {
        // Fills in the current user id and the account keys before sending, so callers only set
        // the account id, times and limit.
        filter.setUserId(UserPassportProperty.lookup(cd).getUserKey().getUserId())
            .setAccountKeys(getAccountKeys(filter.getAccountId()));
        // The composite request runs the classic and NgOms searches as the filter's order
        // management system selects and merges the collections. On failure the error is only
        // logged and the completion never runs, so agents are not notified.
        new CompositeRequest<Collection<UserNote>>(cd,
            (left, right) -> CollectionResponseAccumulator.accumulate(left, right),
            NotesManagementDescriptor.SEARCH,
            NotesManagementDescriptor.SEARCH_NGOMS,
            filter.getOrderManagementSystem(),
            new Object[] {filter}
        ).send().whenComplete((result, error) -> {
            if (error == null) {
                completion.accept(filter, result);
            } else {
                log.error(REQUEST_ERROR_MESSAGE, error);
            }
        });
    }

    private static List<UserNote> sortAndLimitNotes(Collection<UserNote> notes, int limit) {
        return notes.stream()
            .sorted(CREATE_TIME_DESC_COMPARATOR)
            .limit(limit)
            .collect(Collectors.toList());
    }

    /**
     * For -1 this collects every summary's key except any whose account id is -1; an unknown
     * single account gives an empty set.
     */
    private Set<AccountKey> getAccountKeys(int accountId) {
        if (accountId == -1) {
            return AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().values().stream()
                .map(AccountSummary::getAccountKey)
                .filter((AccountKey accountKey) -> accountKey.getAccountId() != -1)
                .collect(Collectors.toSet());
        } else {
            Account account = AccountAgent.getAccount(cd, accountId);
            return account == null ? Collections.emptySet() : Collections.singleton(account.getAccountKey());
        }
    }

    /**
     * Returns false only when a full page after offset is already cached and its last note is
     * newer than the oldest loaded time. E.g. 25 cached notes, offset 10: 10 < 15, so the note at
     * index 19 is checked; with 20 cached notes 10 < 10 fails and a request is needed.
     */
    public boolean needRequest(int accountId, int offset) {
        List<UserNote> notesForAccount = getNotes(accountId);
        if (offset < notesForAccount.size() - NOTES_PER_PAGE) {
            return notesForAccount.get(offset + NOTES_PER_PAGE - 1).getCreateTime() <= getOldestStartTime(accountId);
        } else {
            return true;
        }
    }

    /**
     * Combines the account's mark with the all-accounts (-1) mark, since a -1 load covers every
     * account; with neither recorded the result is Long.MAX_VALUE.
     */
    public long getOldestStartTime(int accountId) {
        return Math.min(oldestByAccount.getOrDefault(accountId, Long.MAX_VALUE),
            oldestByAccount.getOrDefault(-1, Long.MAX_VALUE));
    }

    /**
     * The note is applied locally and agents are notified before the server is asked. A note with
     * id 0 is new, so its packed key is recorded until the server answers.
     */
    public void update(UserNote userNote) {
        updateNote(userNote);
        localNotesUpdate();
        if (userNote.getUserNoteId() == 0) {
            addToCreated(userNote);
        }
        BeanMethod beanMethod = userNote.isNgOms()
            ? NotesManagementDescriptor.UPDATE_OR_CREATE_NGOMS_NOTE
            : NotesManagementDescriptor.UPDATE_OR_CREATE_NOTE;
        requestUpdate(beanMethod, userNote);
    }

    private void requestUpdate(BeanMethod beanMethod, UserNote userNote) {
        new Request(this, cd, beanMethod, new Object[] {ValidationUtils.sanitize(userNote)})
            .setListener(request -> processUpdateResponse(userNote, request)).send();
    }

    /**
     * Only new notes (id 0) need follow-up: the local placeholder is dropped and replaced by the
     * server's note, which carries the real id. Errors are only logged and leave the placeholder
     * and its packed key in place.
     */
    private void processUpdateResponse(UserNote userNote, Request request) {
        if (!handleRequestErrors(request)) {
            // new note was successfully updated on server
            if (userNote.getUserNoteId() == 0) {
                removeFromCreated(userNote);
                removeNote(userNote);
                noteRemoved();
                UserNote responseNote = (UserNote) request.getResult();
                if (responseNote != null) {
                    cleanupAccountId(responseNote);
                    addAll(Collections.singletonList(responseNote));
                }
                localNotesUpdate();
            }
        }
    }

    /**
     * Builds a space-separated key, e.g. pack(5, 100, 7, false) gives "5 100 7 false".
     */
    private static String pack(int accountId, long ticketId, long orderId, boolean isNgOms) {
        return (accountId + " " + ticketId + " " + orderId + " " + isNgOms).trim();
    }

    /**
     * Alert keys put the alert id in the ticket position with zero account and order, e.g. alert
     * 42 gives "0 42 0 true" for an NgOms note.
     */
    private static String packAlertNote(long alertId, boolean isNgOms) {
        return pack(0, alertId, 0, isNgOms);
    }

    /**
     * Classic notes leave the cache at once, while NgOms notes wait for the server to confirm
     * removal.
     */
    public void remove(UserNote userNote) {
        if (userNote.isNgOms()) {
            requestRemove(NotesManagementDescriptor.REMOVE_NGOMS_NOTE, userNote);
        } else {
            requestRemove(NotesManagementDescriptor.REMOVE, userNote);
            removeNote(userNote);
            noteRemoved();
        }
    }

    private void requestRemove(BeanMethod beanMethod, UserNote userNote) {
        new Request(this, cd, beanMethod, new Object[] {userNote.getUserNoteId()})
            .setListener(request -> processRemoveResponse(userNote, request)).send();
    }

    private void processRemoveResponse(UserNote userNote, Request request) {
        if (!handleRequestErrors(request)) {
            if (request.getMethod() == NotesManagementDescriptor.REMOVE) {
                removeFromCreated(userNote);
            }
            // Result is cast to boolean; a false result leaves the NgOms note cached.
            if (request.getMethod() == NotesManagementDescriptor.REMOVE_NGOMS_NOTE && (boolean) request.getResult()) {
                removeFromCreated(userNote);
                removeNote(userNote);
                noteRemoved();
            }
        }
    }

    /**
     * The alert id wins over the ticket; a note with neither gets no key.
     */
    private static void addToCreated(UserNote userNote) {
        if (userNote.getAlertId() != 0) {
            CREATED_NOTES.add(packAlertNote(userNote.getAlertId(), userNote.isNgOms()));
        } else if (userNote.getTicketId() != 0) {
            CREATED_NOTES.add(pack(userNote.getAccountId(), userNote.getTicketId(), userNote.getOrderId(), userNote.isNgOms()));
        }
    }

    /**
     * Builds the same key format as addToCreated, but the ticket branch requires a nonzero account
     * id.
     */
    private static void removeFromCreated(UserNote userNote) {
        if (userNote.getAlertId() != 0) {
            CREATED_NOTES.remove(packAlertNote(userNote.getAlertId(), userNote.isNgOms()));
        } else if (userNote.getAccountId() != 0) {
            CREATED_NOTES.remove(pack(userNote.getAccountId(), userNote.getTicketId(), userNote.getOrderId(), userNote.isNgOms()));
        }
    }

    public static boolean isUserNoteCreatedForTicket(int accountId, long ticketId, long orderId, boolean isNgOms) {
        return CREATED_NOTES.contains(pack(accountId, ticketId, orderId, isNgOms));
    }

    public static boolean isUserNoteCreatedForAlert(long alertId, boolean isNgOms) {
        return CREATED_NOTES.contains(packAlertNote(alertId, isNgOms));
    }

    /**
     * Reloads every account with a limit no smaller than what is cached, e.g. 25 cached notes
     * gives limit 25, 3 give 11, so a refresh does not shrink the loaded list.
     */
    public static void requestFreshNotes(ContextDescriptor cd) {
        UserNoteCentral central = KEY.getValue(cd);
        if (central != null) {
            central.requestNotes(new UserNotesFilter()
                .setAccountId(-1)
                .setLimit(Math.max(central.getNotes(-1).size(), NOTES_PER_REQUEST)));
        }
    }

    /**
     * Allocation orders match on ticket id alone; other entities must also match the account.
     */
    public static boolean isRelatedEntity(UserNoteReferencer entity, long ticketId, int accountId) {
        boolean allocOrder = entity instanceof OrderEssence && OrderData.isAllocationOrder((OrderEssence) entity);
        return entity != null && entity.getTicketId() == ticketId && (entity.getAccountId() == accountId || allocOrder);
    }

    public boolean isAlreadyRemoved(UserNote userNote) {
        return removedNotes.contains(userNote);
    }

    /**
     * The note is remembered so isAlreadyRemoved can report it later; both removals rely on the
     * note's equality and indexing rules.
     */
    private void removeNote(UserNote userNote) {
        removedNotes.add(userNote);
        sortedNotes.remove(userNote);
        if (userNote != null && userNote.isNgOms()) {
            ngOmsNotesById.remove(userNote);
        } else {
            notesById.remove(userNote);
        }
    }

    /**
     * Matching entries are removed first because a set's add keeps an existing equal element, so
     * without it refreshed notes would not replace stale ones.
     */
    private void addAll(Collection<UserNote> userNotes) {
        sortedNotes.removeAll(userNotes);
        sortedNotes.addAll(userNotes);
        addUnsorted(userNotes);
    }

    /**
     * Each group is removed and re-added so incoming instances take the place of matching stored
     * ones instead of depending on how add treats duplicates.
     */
    private void addUnsorted(Collection<UserNote> userNotes) {
        Collection<UserNote> tosNotes = userNotes.stream().filter(note -> !note.isNgOms()).collect(Collectors.toList());
        notesById.removeAll(tosNotes);
        notesById.addAll(tosNotes);

        Collection<UserNote> ngOmsNotes = userNotes.stream().filter(UserNote::isNgOms).collect(Collectors.toList());
        ngOmsNotesById.removeAll(ngOmsNotes);
        ngOmsNotesById.addAll(ngOmsNotes);
    }

    private void updateNote(UserNote userNote) {
        // New notes (id 0) are always inserted; existing ones re-sort only if already listed, so
        // notes known only from searches stay out of the main list.
        if (userNote.getUserNoteId() == 0 || sortedNotes.contains(userNote)) {
            sortedNotes.remove(userNote);
            sortedNotes.add(userNote);
        }
        if (userNote.isNgOms()) {
            ngOmsNotesById.remove(userNote);
            ngOmsNotesById.add(userNote);
        } else {
            notesById.remove(userNote);
            notesById.add(userNote);
        }
    }

    /**
     * Returns true after logging when the request failed, so callers continue only on success.
     */
    private static boolean handleRequestErrors(Request request) {
        if (request.checkError()) {
            log.error(REQUEST_ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Null or empty symbols are skipped, so notes without a leg or base symbol add no empty keys.
     */
    private static void putIntoNotesBySymbol(Map<String, TreeSet<UserNote>> notesBySymbol, UserNote note, String symbol) {
        if (symbol != null && !symbol.isEmpty()) {
            notesBySymbol.computeIfAbsent(symbol, s -> new TreeSet<>(CREATE_TIME_ASC_COMPARATOR)).add(note);
        }
    }

    private static void putIntoNotesBySymbol(Map<String, TreeSet<UserNote>> notesBySymbol, UserNote note) {
        putIntoNotesBySymbol(notesBySymbol, note, note.getSymbol());
    }
}
