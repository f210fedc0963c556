/*
 * Keeps a client-side cache of watch lists by id and the symbol results shown for them, and tells
 * registered agents when either changes. Lists arrive from GET_WATCH_LISTS and UPDATE_WATCH_LIST
 * responses, from pushed WatchListMessages and from local edits, and each edit changes the cache
 * before its request is answered. Simple lists get their symbols computed from the formula right
 * away. Formula lists are subscribed through the QD ticker, and their scan results come back
 * through processor. Local lists are built lazily and thrown away when the account, the relevant
 * user properties or the loaded symbol sets change. Single-id changes are gathered and sent to
 * agents in one later pass.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.api.WatchListUniquenessException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.gics.GICSUtil;
import com.fenvetro.tos.invoker.beans.WatchListDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.WatchListMessage;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.FormulaMigration;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.LikefolioSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AnyAccountAgent;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.MTNewsCategory;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TosSpecialList;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.util.WatchListProcessor;
import com.fenvetro.tos.util.WatchListUtil;
import com.fenvetro.tos.util.wlsync2.WatchListBuilder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class WatchListCentralImpl extends WatchListCentral implements
    PropertyListener, MessageListener, RequestListener<Request>, AccountListener
{
    @NonNls
    private static final Logging log = Logging.getLogging(WatchListCentralImpl.class);

    static {
        // Debug output is off, so every log.info below that is guarded by debugEnabled is skipped.
        log.configureDebugEnabled(false);
    }

    /**
     * Shown when the server rejects an update with WatchListUniquenessException.
     */
    private static final String WATCHLIST_ALREADY_EXISTS = LocalizerHook.getString_u(
        "clientbase.centrals.watchlists.WatchListCentralImpl.WatchlistAlreadyExists",
        "Watchlist with specified name already exists");

    private static final String COULD_NOT_ADD_SYMBOL =
        LocalizerHook.getString_u("clientbase.centrals.watchlists.WatchListCentralImpl.CouldNotAddSymbol",
            "Could not add symbol");

    /**
     * Shown instead of COULD_NOT_ADD_SYMBOL when the symbols the server dropped include a futures
     * or futures-option symbol that is not in two-digit notation.
     */
    private static final String TRY_TWO_DIGIT_NOTATION =
        LocalizerHook.getString_u("clientbase.centrals.watchlists.WatchListCentralImpl.TryTwoDigitNotation",
            "Could not add symbol. For Futures or Futures Options, please try including 2-digit expiration year");

    private final QDCentralAgent qdAgent;
    /**
     * Consulted first by getWatchList. Its listener notifies agents of every GICS watch list id.
     */
    GICSListAgent gicsAgent;

    /**
     * Turns true on the first processGetWatchLists, which notifies every agent rather than only
     * the returned ids.
     */
    private boolean personalWatchListsLoaded;
    /**
     * Server-side lists by id. updateWatchListInternal replaces an entry only when the incoming
     * version is not older.
     */
    private final Map<Integer, WatchList> watchLists = new HashMap<Integer, WatchList>();
    /**
     * Null means not built yet or invalidated. getLocalWatchLists rebuilds it on demand.
     */
    private Map<Integer, WatchList> localWatchLists;
    private final LocalWatchListsProvider localWatchListsProvider;
    /**
     * Keyed by the decimal string of the watch list id, so the keys can be compared directly with
     * the id strings in subscription.
     */
    private final Map<String, WatchListResult> watchListResults = new HashMap<String, WatchListResult>();
    /**
     * Holds positive ids as decimal strings, plus the formulas of formula-subscribed lists whose
     * agents use non-positive ids.
     */
    private Set<String> subscription = new HashSet<String>();
    /**
     * Defaults mirror what fireUserPropertiesChanged compares against, so a first event carrying
     * these same values rebuilds nothing.
     */
    private boolean showWorkingOrders = true;
    private boolean showOptionSymbols;

    /**
     * Ignores the formula argument because the WatchListResult carries its own formula or id.
     */
    private final WatchListProcessor processor = (formula, data) -> processWatchListResult(data);
    /**
     * Ids waiting for the batched notification. A non-empty set means a flush is already
     * scheduled.
     */
    private final Set<Integer> updatedWatchListIds = new HashSet<Integer>();

    public WatchListCentralImpl(ContextDescriptor cd) {
        super(cd);
        // The agents and the provider are created before any listener is registered, because the
        // handlers that follow read qdAgent, gicsAgent and localWatchListsProvider.
        qdAgent = new QDCentralAgent(SystemContext.LIVE.get(cd));
        gicsAgent = new GICSListAgent(cd);
        localWatchListsProvider = new LocalWatchListsProvider(cd);
        new AnyAccountAgent(cd).setListener(this);
        new MessageAgent(cd).setListener(this);
        qdAgent.setTickerListener(provider -> WatchListUtil.watchListAvailable(provider, processor));
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(TrefisSymbolListCentral.TREFIS_SYMBOLS_LOADED, this);
        cd.addListener(LikefolioSymbolsCentral.LIKEFOLIO_SYMBOLS_LOADED, this);
        cd.addListener(UserProperties.KEY, this);
        gicsAgent.setAndFireListener(this::notifyGICSWatchLists);
    }

    private void notifyGICSWatchLists(GICSListAgent agent) {
        // With no GICSUtil yet the set is empty, so fireWatchListsUpdated reaches only agents that
        // detect all changes.
        Set<Integer> toNotify = Optional.ofNullable(agent.getGICSUtil())
            .map(GICSUtil::getAllIndustry)
            .map(WatchListCentralImpl::getGicsWatchLists)
            .orElse(Collections.emptySet());

        fireWatchListsUpdated(toNotify);
    }

    private static Set<Integer> getGicsWatchLists(GICSList gicsList) {
        // Walks the tree depth first. A root with two children, each with one child, yields five
        // ids, and a repeated id is kept once.
        Set<Integer> watchLists = new HashSet<>();
        watchLists.add(gicsList.getWatchListId());
        gicsList.getChildren().forEach(c -> watchLists.addAll(getGicsWatchLists(c)));
       return watchLists;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only the CONNECTED state triggers a reload. Other connection states fall through and
        // match none of the later checks.
        if (key == ConnectionStatus.KEY && ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            requestAllLists();
            return;
        }
        // Local lists depend on the account and on these loaded symbol sets, so they are
        // invalidated.
        if (key == CurrentAccountProperty.KEY || key == TrefisSymbolListCentral.TREFIS_SYMBOLS_LOADED
            || key == LikefolioSymbolsCentral.LIKEFOLIO_SYMBOLS_LOADED)
        {
            fireLocalWatchListsChanged();
            return;
        }
        if (UserProperties.KEY == key) {
            fireUserPropertiesChanged();
        }
    }

    protected void requestAllLists() {
        // The request is sent on a later pass, and its result feeds processGetWatchLists.
        Threads.invokeLater(() -> {
            Request.<Collection<WatchList>>send(cd, WatchListDescriptor.GET_WATCH_LISTS, CurrentUserProperty.KEY.getUserKey(cd))
                .thenAccept(this::processGetWatchLists);
        });
    }

    private void fireUserPropertiesChanged() {
        boolean showWorkingOrders = UserProperties.get(cd, UserProperty.SHOW_WORKING_ORDER_SYMBOLS);
        // The stored flag is the inverse of SHOW_UNDERLYING_ONLY.
        boolean showOptionSymbols = !UserProperties.get(cd, UserProperty.SHOW_UNDERLYING_ONLY);
        // Local lists are rebuilt only when one of the two flags actually changed, so other
        // property changes cost nothing.
        if (showOptionSymbols != this.showOptionSymbols || showWorkingOrders != this.showWorkingOrders) {
            this.showOptionSymbols = showOptionSymbols;
            this.showWorkingOrders = showWorkingOrders;
            fireLocalWatchListsChanged();
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Soft account changes leave local lists as they are.
        if (hardReset)
            fireLocalWatchListsChanged();
    }

    private void fireLocalWatchListsChanged() {
        // If the lists were never built, no cached results depend on them.
        if (localWatchLists == null)
            return;
        // The key set still refers to the old map after the field is cleared, so it stays valid
        // for the notification below.
        Set<Integer> set = localWatchLists.keySet();
        for (int watchListId : set)
            watchListResults.remove(String.valueOf(watchListId));
        localWatchLists = null;
        fireWatchListsUpdated(set);
    }

    @Override
    public void requestCompleted(Request request) {
        // Among failed requests, only UPDATE_WATCH_LIST is handled.
        if (request.checkError()) {
            if (request.getMethod() == WatchListDescriptor.UPDATE_WATCH_LIST) {
                WatchList watchList = (WatchList)request.getParams()[0];
                // A duplicate name undoes the change made to the cache before the request was
                // answered, by marking the sent list deleted. The notification below runs for any
                // update error, so agents re-read the cache.
                if (request.getError() instanceof WatchListUniquenessException) {
                    watchList.setStatus(WatchList.Status.DELETED);
                    updateWatchListInternal(watchList);
                    showErrorLater(null, WATCHLIST_ALREADY_EXISTS, watchList);
                }
                fireWatchListsUpdated(Collections.singleton(watchList.getWatchListId()));
            }
        } else {
            if (request.getMethod() == WatchListDescriptor.GET_WATCH_LISTS) {
                Collection<WatchList> result = (Collection<WatchList>) request.getResult();
                processGetWatchLists(result);
            } else if (request.getMethod() == WatchListDescriptor.UPDATE_WATCH_LIST) {
                WatchList resultWL = (WatchList) request.getResult();
                WatchList sourceWL = (WatchList) request.getParams()[0];
                processUpdateWatchList(resultWL, sourceWL);
                // A simple list whose formula came back different means the server dropped some
                // symbols.
                if (sourceWL.isSimple() && !sourceWL.getFormula().equals(resultWL.getFormula())) {
                    // Filtering keeps only symbols that are not futures in invalid notation. If
                    // that changes nothing, no such symbol was present and the generic message is
                    // shown.
                    WatchList filteredWL = WatchListUtil.filter(sourceWL, WatchListCentralImpl::isNotFutureSymbolInInvalidNotation);
                    if (sourceWL.getFormula().equals(filteredWL.getFormula())) {
                        showErrorLater(null, COULD_NOT_ADD_SYMBOL, sourceWL);
                    } else {
                        showErrorLater(null, TRY_TWO_DIGIT_NOTATION, sourceWL);
                    }
                }
            }
        }
    }

    private void processWatchListResult(WatchListResult wlr) {
        // A formula result is shared by every formula-subscribed cached list with the same
        // formula. Each list gets a copy with its own id, and each id gets a batched notification.
        if (wlr.getFormula() != null) {
            for (WatchList watchList : this.watchLists.values()) {
                if (isFormulaSubscribedWatchList(watchList) && wlr.getFormula().equals(watchList.getFormula())) {
                    Integer watchListId = watchList.getWatchListId();
                    WatchListResult result = new WatchListResult(watchList.getWatchListId(), wlr.getFormula(),
                        wlr.getSymbols(), wlr.getHistograms(), wlr.getTotalBeforeLimit(), wlr.getError());
                    watchListResults.put(watchListId.toString(), result);
                    fireWatchListUpdated(watchListId);
                }
            }
        } else {
            // A result without a formula already belongs to a single id and is stored as is.
            int watchListId = wlr.getWatchListId();
            watchListResults.put(String.valueOf(watchListId), wlr);
            fireWatchListUpdated(watchListId);
        }
    }

    @Override
    public void messageReceived(MessageBase message) {
        if (message instanceof WatchListMessage) {
            WatchListMessage watchListMessage = (WatchListMessage)message;
            // A bulk update carries no single list, so all lists are fetched again.
            if (watchListMessage.getOperation() == Operation.BULK_UPDATE) {
                requestAllLists();
                return;
            }
            WatchList watchList = watchListMessage.getWatchList();
            updateWatchListInternal(watchList);
            // A created list notifies every agent. Any other operation notifies only agents on
            // that id or agents that detect all changes.
            if (watchListMessage.getOperation() == Operation.CREATE) {
                fireWatchListsUpdated();
            } else {
                fireWatchListsUpdated(Collections.singleton(watchList.getWatchListId()));
            }
        }
    }

    @Override
    public boolean isPersonalWatchList(int watchListId) {
        return isPersonalWatchList(getUserId(), getWatchList(watchListId));
    }

    private static boolean isPersonalWatchList(int userId, WatchList watchList) {
        // A personal list is owned by the current user, is neither deleted nor formula-subscribed,
        // and is in neither a news category nor a social media category.
        return watchList != null && !isFormulaSubscribedWatchList(watchList) && !watchList.isDeleted() &&
               watchList.getUserId() == userId &&
               MTNewsCategory.findByWatchlistID(watchList.getWatchListId()) == null &&
               !WatchListUtil.isSocialMediaCategory(watchList.getWatchListId());
    }

    @Override
    public boolean isPersonalWatchListsLoaded() {
        return personalWatchListsLoaded;
    }

    @Override
    public boolean isPublicWatchList(int watchListId) {
        return isPublicWatchList(getUserId(), getWatchList(watchListId));
    }

    public static boolean isPublicWatchList(int userId, WatchList watchList) {
        // Same tests as for personal lists, but the owner must be another user, and system
        // categories are also excluded.
        return watchList != null && !isFormulaSubscribedWatchList(watchList) &&
               watchList.getUserId() != userId &&
               !watchList.isDeleted() &&
               MTNewsCategory.findByWatchlistID(watchList.getWatchListId()) == null &&
               !WatchListUtil.isSystemCategory(watchList.getWatchListId()) &&
               !WatchListUtil.isSocialMediaCategory(watchList.getWatchListId());
    }

    @Override
    public boolean isCanSetName(int watchListId, String name) {
        int watchListUserId;
        // Ids of zero or below denote a list not yet created, which the current user will own.
        if (watchListId <= 0) {
            watchListUserId = getUserId();
        } else {
            WatchList watchList = watchLists.get(watchListId);
            if (watchList == null)
                return false;
            // system lists cannot be renamed
            if (WatchListUtil.isSystemCategory(watchListId) && !watchList.getName().equals(name))
                return false;
            watchListUserId = watchList.getUserId();
        }
        // Names must be unique, ignoring case, among one owner's non-deleted lists other than this
        // one. For example, "tech" is refused when that owner already has "Tech".
        for (WatchList wl : watchLists.values()) {
            if (wl.getUserId() == watchListUserId && !wl.isDeleted() &&
                wl.getName().toLowerCase().equals(name.toLowerCase()) && wl.getWatchListId() != watchListId)
                return false;
        }
        return true;
    }

    @Override
    public boolean isCanUpdateWatchList(int watchListId) {
        WatchList watchList = watchLists.get(watchListId);
        int userId = getUserId();
        // An id missing from the cache can be updated only if it is a new id of zero or below.
        if (watchList == null) {
            return watchListId <= 0;
        }
        if (!watchList.isDeleted()) {
            // The system user may update lists owned by anyone.
            return userId == watchList.getUserId() || userId == UserKey.SYSTEM.getUserId();
        }
        return false;
    }

    @Override
    public boolean isCanDeleteWatchList(int watchListId) {
        // Besides the update permission, only custom-category lists can be deleted.
        return isCanUpdateWatchList(watchListId) && WatchListUtil.isCustomCategory(watchListId);
    }

    @Override
    public Map<Integer, WatchList> getPersonalWatchLists(boolean simpleOnly, boolean newInclusive) {
        Map<Integer, WatchList> result = new HashMap<Integer, WatchList>();
        int userId = getUserId();
        for (Map.Entry<Integer, WatchList> entry : watchLists.entrySet()) {
            WatchList watchList = entry.getValue();
            // simpleOnly keeps only simple lists, and newInclusive=false drops ids that
            // WatchListUtil treats as new.
            if ((!simpleOnly || watchList.isSimple()) &&
                (newInclusive || !WatchListUtil.isNew(watchList.getWatchListId())) &&
                isPersonalWatchList(userId, watchList)) {
                result.put(entry.getKey(), watchList);
            }
        }
        return result;
    }

    private int getUserId() {
        return CurrentUserProperty.KEY.getUserId(cd);
    }

    @Override
    protected Map<Integer, WatchList> getLocalWatchLists() {
        // Built once and reused until fireLocalWatchListsChanged clears it.
        if (localWatchLists == null)
            localWatchLists = localWatchListsProvider.getLocalWatchLists();
        return localWatchLists;
    }

    @Override
    public Map<Integer, WatchList> getPublicWatchLists() {
        Map<Integer, WatchList> result = new HashMap<Integer, WatchList>();
        int userId = getUserId();
        // The system user sees no public lists.
        if (userId == UserKey.SYSTEM.getUserId())
            return result;
        for (Map.Entry<Integer, WatchList> entry : watchLists.entrySet()) {
            WatchList watchList = entry.getValue();
            if (isPublicWatchList(userId, watchList))
                result.put(entry.getKey(), watchList);
        }
        return result;
    }

    @Override
    public Map<Integer, WatchList> getSocialMediaWatchLists() {
        return watchLists.entrySet().stream()
            .filter((e) -> WatchListUtil.isSocialMediaCategory(e.getKey()))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public WatchList getWatchList(int watchListId) {
        // Lookup order is GICS, then TOS special lists, then local lists, then the server cache.
        // An id found in several sources resolves to the first of them.
        WatchList wl = Optional.ofNullable(gicsAgent.getGICSUtil())
            .map(g -> g.getGICSList(watchListId)).orElse(null);
        if (wl != null) {
            return wl;
        }
        wl = TosSpecialList.getTosSpecialList(watchListId);
        if (wl != null) {
            return wl;
        }
        wl = getLocalWatchLists().get(watchListId);
        if (wl != null) {
            return wl;
        } else {
            return watchLists.get(watchListId);
        }
    }

    @Override
    public WatchListResult getWatchListResult(int watchListId, boolean createEmptyIfNotAvailable) {
        WatchListResult wlr = watchListResults.get(String.valueOf(watchListId));
        // On a miss, a simple list from the server cache or the local lists gets its symbols
        // computed and cached. A formula list stays without a result until the ticker delivers
        // one.
        if (wlr == null) {
            WatchList watchList = watchLists.get(watchListId);
            if (watchList == null) {
                watchList = getLocalWatchLists().get(watchListId);
            }
            if (watchList != null && watchList.isSimple()) {
                wlr = putLocalList(watchList);
            }
        }
        // Callers that ask for it get an empty placeholder that is not cached. Otherwise the
        // result may be null.
        if (wlr == null && createEmptyIfNotAvailable) {
            return new WatchListResult(watchListId, Collections.<String>emptyList());
        } else {
            return wlr;
        }
    }

    @NotNull
    private WatchListResult putLocalList(WatchList watchList) {
        WatchListResult wlr;
        // The result is cached under the id string before it is returned.
        watchListResults.put(String.valueOf(watchList.getWatchListId()),
            wlr = new WatchListResult(watchList.getWatchListId(), WatchListModel.getSymbols(watchList)));
        return wlr;
    }

    @Override
    public WatchList getAppropriateWatchList() {
        int userId = getUserId();
        // Keeps the personal list with the smallest id. With ids 7, 3 (not personal) and 5, the
        // result is the list with id 5, or null if there is no personal list.
        int minId = Integer.MAX_VALUE;
        WatchList minWatchList = null;

        for (int id : watchLists.keySet()) {
            // Ids at or above the best one found so far are skipped before the list is fetched.
            if (id >= minId)
                continue;
            WatchList watchList = watchLists.get(id);
            if (isPersonalWatchList(userId, watchList)) {
                minWatchList = watchList;
                minId = id;
            }
        }
        return minWatchList;
    }

    @Override
    public WatchList getPersonalWatchList(String watchListName) {
        int userId = getUserId();
        // The name must match exactly, including case. When several lists match, whichever the
        // HashMap yields first is returned.
        for (WatchList watchList : watchLists.values()) {
            if (watchListName.equals(watchList.getName()) && isPersonalWatchList(userId, watchList))
                return watchList;
        }
        return null;
    }

    @Override
    public int createSimpleWatchList(String name, Collection<String> symbols) {
        // A simple list is just a formula built from the symbol model.
        return createFormulaWatchList(name, WatchListModel.createSimpleModel(symbols).toFormula());
    }

    @Override
    public int createFormulaWatchList(String name, String formula) {
        // The list is created only if updateWatchList accepts it, which for an uncached id
        // requires the generated id to be zero or below. With futures enabled, the formula is
        // migrated to two-digit notation first.
        WatchList watchList = new WatchList(WatchListIdGen.nextId(), getUserId(), 0, 0, name,
            FutureUtil.isEnabled() ? FormulaMigration.futuresToTwoDigitNotation(formula) : formula);
        updateWatchList(watchList);
        return watchList.getWatchListId();
    }

    @Override
    public int createFormulaWatchList(String name, String formula, String sharedLink) {
        WatchList watchList = new WatchList(WatchListIdGen.nextId(), getUserId(), 0, 0, name,
            FutureUtil.isEnabled() ? FormulaMigration.futuresToTwoDigitNotation(formula) : formula, 0, sharedLink);
        updateWatchList(watchList);
        return watchList.getWatchListId();
    }

    @Override
    public void deleteWatchList(int watchListId) {
        // The permission check runs before the lookup.
        if (!isCanDeleteWatchList(watchListId))
            return;
        WatchList watchList = watchLists.get(watchListId);
        // The delete is sent, and the cached list is marked deleted at once without waiting for
        // the reply.
        new Request(this, cd, WatchListDescriptor.DELETE_WATCH_LIST, watchListId).send();
        watchList.setStatus(WatchList.Status.DELETED);
        updateWatchListInternal(watchList);
        fireWatchListsUpdated(Collections.singleton(watchList.getWatchListId()));
    }

    @Override
    public void addSymbols(int watchListId, Collection<String> symbols) {
        WatchList watchList = watchLists.get(watchListId);
        WatchListModel model = WatchListModel.createModel(watchList);
        // Only the first section's symbols are kept. New symbols are appended without removing
        // duplicates, and the rebuilt model has a single symbol-list section.
        List<String> modelSymbols = new ArrayList<>(model.getWatchSections().get(0)
            .getSymbols());
        modelSymbols.addAll(symbols);
        model.setWatchSections(Collections.singletonList(WatchSectionContainer.createSymbolListSection(modelSymbols)));
        updateWatchList(new WatchListBuilder(watchList).setFormula(model.toFormula()).build());
    }

    @Override
    public void setSymbols(int watchListId, Collection<String> symbols) {
        WatchList watchList = watchLists.get(watchListId);
        // Unknown ids are ignored, and the existing name is kept.
        if (watchList == null)
            return;
        updateWatchList(watchListId, watchList.getName(), symbols);
    }

    @Override
    public void updateWatchList(int watchListId, String name, Collection<String> symbols) {
        updateWatchList(watchListId, name, WatchListModel.createSimpleModel(symbols).toFormula());
    }

    @Override
    public void updateWatchList(int watchListId, String name, String formula) {
        WatchList oldWatchList = watchLists.get(watchListId);
        // The builder copies the old list's other fields, and the id is set explicitly.
        updateWatchList(new WatchListBuilder(oldWatchList).setWatchListId(watchListId).setName(name)
            .setFormula(formula).build());
    }

    @Override
    public void clearSharedLink(int watchlistId) {
        WatchList wl = watchLists.get(watchlistId);
        // The cached object is changed in place, and the update is sent whether or not a link was
        // set.
        wl.setSharedLink(null);
        new Request(this, cd, WatchListDescriptor.UPDATE_WATCH_LIST, wl).setListener(this).send();
        updateWatchListInternal(wl);
        fireWatchListUpdated(wl.getWatchListId());
    }

    private void updateWatchList(WatchList watchList) {
        // Order of checks: permission, then a local-only store for formula-subscribed lists, then
        // name uniqueness. A list that fails a check is dropped silently.
        if (watchList == null || !isCanUpdateWatchList(watchList.getWatchListId()))
            return;
        int watchListId = watchList.getWatchListId();
        if (isFormulaSubscribedWatchList(watchList)) {
            updateWatchListInternal(watchList);
            return;
        }
        if (!isCanSetName(watchListId, watchList.getName()))
            return;
        WatchList wl = watchLists.get(watchListId);
        // A request is sent only for a new list or a changed name or formula. The cache is updated
        // either way, before any reply.
        if (wl == null || !wl.getName().equals(watchList.getName()) || !wl.getFormula().equals(watchList.getFormula()))
            new Request(this, cd, WatchListDescriptor.UPDATE_WATCH_LIST, watchList).setListener(this).send();
        updateWatchListInternal(watchList);
        fireWatchListUpdated(watchListId);
    }

    protected void processGetWatchLists(Collection<WatchList> watchLists) {
        Set<Integer> ids = new HashSet<Integer>();
        for (WatchList watchList : watchLists) {
            updateWatchListInternal(watchList);
            ids.add(watchList.getWatchListId());
        }
        // The first load notifies every agent. Later reloads notify only agents on the returned
        // ids or agents that detect all changes.
        if (!personalWatchListsLoaded) {
            personalWatchListsLoaded = true;
            fireWatchListsUpdated();
        } else {
            fireWatchListsUpdated(ids);
        }
    }

    private void processUpdateWatchList(WatchList newWL, WatchList sentWL) {
        // For a new list, the server's reply carries a different id. The temporary entry and its
        // result are removed, and agents following the temporary id are told the new one.
        if (WatchListUtil.isNew(sentWL.getWatchListId())) {
            Integer sentWatchListId = sentWL.getWatchListId();
            watchLists.remove(sentWatchListId);
            watchListResults.remove(sentWatchListId.toString());
            updateWatchListInternal(newWL);
            agents.stream().filter(agent -> agent.getWatchListId() == sentWL.getWatchListId())
                .forEach(agent -> agent.createdWatchListIdUpdated(newWL.getWatchListId()));
        } else {
            updateWatchListInternal(newWL);
        }
        fireWatchListUpdated(newWL.getWatchListId());
    }

    @Override
    public void showErrorLater(Component component, String error, int watchListId) {
        WatchList watchList = getWatchList(watchListId);
        // An unknown id passes a null name to the name-based overload.
        showErrorLater(component, error, watchList == null ? null : watchList.getName());
    }

    private void fireWatchListUpdated(int watchListId) {
        if (log.debugEnabled())
            log.info("fireWatchListUpdated " + watchListId);
        // collects ids and notifies the agents once on a later pass
        if (updatedWatchListIds.isEmpty()) {
            updatedWatchListIds.add(watchListId);
            // The flush notifies the gathered ids and then clears them, so the next call schedules
            // a new flush.
            Threads.invokeLater(() -> {
                fireWatchListsUpdated(updatedWatchListIds);
                updatedWatchListIds.clear();
            });
        } else {
            updatedWatchListIds.add(watchListId);
        }
    }

    private void fireWatchListsUpdated() {
        agents.forEach(WatchListAgent::processWatchListsResults);
    }

    private void fireWatchListsUpdated(Set<Integer> watchListIds) {
        // Reaches agents whose id is in the set, and agents that detect all changes even when the
        // set is empty.
        agents.stream()
            .filter(agent -> watchListIds.contains(agent.getWatchListId()) || agent.isDetectAllChanges())
            .forEach(WatchListAgent::processWatchListsResults);
    }

    @Override
    protected void resubscribeNow() {
        resubscribeNow(false);
    }

    private void resubscribeNow(boolean force) {
        Set<String> newSubscription = new HashSet<>();
        // Only agents that want results count. Their lists must exist and not be deleted.
        for (WatchListAgent agent : agents) {
            if (!agent.shallSubscribeResult())
                continue;
            WatchList watchList = getWatchList(agent.getWatchListId());
            if (watchList == null || watchList.isDeleted()) {
                continue;
            }
            // Positive ids subscribe by id string. Other ids subscribe by formula, and only while
            // the agent has no result yet.
            if (agent.getWatchListId() > 0) {
                newSubscription.add(String.valueOf(agent.getWatchListId()));
            } else {
                if (log.debugEnabled())
                    log.info(watchList.getFormula() + ": isResultReceived=" + agent.isResultReceived() + " " + agent.hashCode());
                if (isFormulaSubscribedWatchList(watchList) && !agent.isResultReceived()) {
                    newSubscription.add(watchList.getFormula());
                }
            }
        }
        // Unless forced, an unchanged subscription does nothing more.
        if (!force && newSubscription.equals(subscription)) {
            if (log.debugEnabled())
                log.info("Same subscription");
            return;
        }

        Set<String> newComplexSubscription = new HashSet<>();
        Set<Integer> newSimpleSubscription = new HashSet<>();
        // Both the new and old subscriptions are split, so that the ticker subscription and the
        // simple lists can each be compared on their own.
        splitSubscription(newSubscription, newComplexSubscription, newSimpleSubscription);

        Set<String> currentComplexSubscription = new HashSet<>();
        Set<Integer> currentSimpleSubscription = new HashSet<>();
        splitSubscription(subscription, currentComplexSubscription, currentSimpleSubscription);

        subscription = newSubscription;
        // Keeps only cached results whose id string is in the new subscription.
        watchListResults.keySet().retainAll(subscription);
        if (force || !currentComplexSubscription.equals(newComplexSubscription)) {
            // Formulas and non-simple ids go to the QD ticker, which is resubscribed only when
            // that part changed.
            qdAgent.setTickerSubscription(ScanRecord.getInstance(), newComplexSubscription);
        }
        if (force || !currentSimpleSubscription.equals(newSimpleSubscription)) {
            // Only simple ids that were just added are notified, since their results are computed
            // locally.
            newSimpleSubscription.removeAll(currentSimpleSubscription);
            fireWatchListsUpdated(newSimpleSubscription);
        }
    }

    private void splitSubscription(Set<String> all, Set<String> complex, Set<Integer> simple) {
        for (String id : all) {
            // Entries that are empty or do not start with a digit are formulas.
            if (id.isEmpty() || !Character.isDigit(id.charAt(0))) {
                complex.add(id);
                continue;
            }
            try {
                int watchListId = Integer.parseInt(id);
                WatchList watchList = getWatchList(watchListId);
                // A digit-led entry is treated as simple only when it parses and resolves to a
                // simple list. Otherwise it goes to the ticker.
                if (watchList != null && watchList.isSimple()) {
                    simple.add(watchListId);
                } else {
                    complex.add(id);
                }
            } catch (NumberFormatException nfe) {
                complex.add(id);
            }
        }
    }

    private void updateWatchListInternal(WatchList watchList) {
        int watchListId = watchList.getWatchListId();
        WatchList oldWatchList = watchLists.get(watchListId);
        // A strictly older version is ignored, and an equal version replaces the entry.
        if (oldWatchList != null && oldWatchList.getVersion() > watchList.getVersion())
            return;
        watchLists.put(watchListId, watchList);
        String idString = String.valueOf(watchListId);
        // Deleted lists lose their result. Simple lists get their symbols recomputed. Formula
        // lists keep whatever result the ticker last gave.
        if (watchList.isDeleted()) {
            watchListResults.remove(idString);
        } else {
            if (watchList.isSimple())
                watchListResults.put(idString,
                    new WatchListResult(watchListId, WatchListModel.getSymbols(watchList)));
        }
    }

    private static boolean isNotFutureSymbolInInvalidNotation(String symbol) {
        // A symbol passes if it is neither a single-leg futures or futures-option symbol nor a
        // futures spread, or if it already equals its two-digit form, ignoring case.
        return (!isTrueFutureOrFutureOptionSymbol(symbol) && !SymbolUtil.isFutureSpreadSymbol(symbol))
                || symbol.equalsIgnoreCase(SymbolUtil.toTwoDigitNotation(symbol));
    }

    private static boolean isTrueFutureOrFutureOptionSymbol(String symbol) {
        // Only symbols that parse to a single composite leg count. A parse failure counts as not a
        // future.
        if (!SymbolUtil.isFuturesSymbol(symbol) && !SymbolUtil.isFuturesOptionSymbol(symbol)) return false;
        try {
            CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);
            return compositeSymbol.isSingular();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
