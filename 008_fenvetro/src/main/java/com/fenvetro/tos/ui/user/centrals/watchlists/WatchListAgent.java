/*
 * Ties one UI consumer to a single watch list held by the context's WatchListCentral, and adds
 * static helpers that look up the central from a ContextDescriptor and pass calls on to it. Each
 * agent keeps the selected id, whether a first result has been seen for that id, and whether its
 * result should be subscribed. Selecting an id through setSubscription resets the first-result
 * flag and asks the central to resubscribe later. If the id actually changed, it then runs
 * processWatchListsResults, which notifies the listener. Subscription also depends on the
 * context's visibility and suspension flags, and a change to either of them triggers a
 * resubscribe. Without a central, the lookups return null, 0, false or an empty map.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.gics.GICSUtil;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.MTWatchList;
import com.fenvetro.tos.util.Suspension;
import com.fenvetro.util.Utilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Instance methods read the inherited central, which may be null, and guard against that before
 * calling it, either directly or through a lookup that already returned non-null.
 */
public class WatchListAgent extends BaseAgent<WatchListCentral> {
    @NonNls
    private static final Logging log = Logging.getLogging(WatchListAgent.class);

    /**
     * Display name shown in place of the empty name that formula-subscribed lists carry; the
     * localized string falls back to "Results".
     */
    private static final String RESULTS = Utilities.getString_u("clientbase.centrals.watchlists.WatchListAgent.Results",
        "Results");
  /**
   * Name matched against the public lists by getSizzleWatchListId; the id it resolves to is cached
   * in the static field below, where 0 means not resolved yet.
   */
  private static final String SIZZLE_WL_NAME = "Top10 Sizzling Stocks";
  private static int sizzleWatchListId = 0;

  static {
        log.configureDebugEnabled(false);
    }

    /**
     * Receives watchListResultUpdated on every processWatchListsResults call; it may stay null, in
     * which case nothing is notified.
     */
    private WatchListListener listener;
    /**
     * 0 means no list is selected; isWatchListDeleted treats 0 as not deleted.
     */
    private int watchListId = 0;
    /**
     * Becomes true the first time both the selected list and its result exist, and is reset
     * whenever an id is selected.
     */
    private boolean resultReceived;
    /**
     * The raw request only; the public shallSubscribeResult() combines it with the context's
     * subscribed and suspended state.
     */
    private boolean shallSubscribeResult;
    /**
     * Only stored and returned here; callers decide what it changes.
     */
    private boolean detectAllChanges;

    /**
     * Both listeners make a change in the context's subscribed visibility or its suspension ask
     * the central to resubscribe, because shallSubscribeResult() depends on both.
     */
    public WatchListAgent(ContextDescriptor cd) {
        super(cd, WatchListCentral.KEY);
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, k -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, k -> resubscribeCentral());
      log2.configureDebugEnabled(true);
      log2.debug("____Info__WLA__ ::: "+"" );
    }
  private static final Logging log2 = Logging.getLogging(WatchListAgent.class);

  public void setListener(WatchListListener listener) {
        this.listener = listener;
    }

    public void setDetectAllChanges(boolean detectAllChanges) {
        this.detectAllChanges = detectAllChanges;
    }

    public boolean isDetectAllChanges() {
        return detectAllChanges;
    }

    /**
     * Fires at once with createdWatchListIdIsUpdated false, so a newly installed listener sees the
     * current state without waiting for the next result.
     */
    public void setAndFireListener(WatchListListener listener) {
        this.listener = listener;
        processWatchListsResults();
    }

    /**
     * Selects the list and requests its result subscription; setWithoutSubscription selects it
     * with the request turned off.
     */
    public void setSubscription(int watchListId) {
        if (log.debugEnabled())
            log.info("setSubscription " + watchListId + " " + hashCode());
        setSubscription(watchListId, true);
    }

    public void setWithoutSubscription(int watchListId) {
        setSubscription(watchListId, false);
    }

    private void setSubscription(int watchListId, boolean shallSubscribeResult) {
        setSubscription(watchListId, shallSubscribeResult, false);
    }

    /**
     * The listener only fires when the id really changes: going from 5 to 7 notifies, while
     * selecting 5 again still resets resultReceived and requests a resubscribe but sends no
     * notification.
     */
    private void setSubscription(int watchListId, boolean shallSubscribeResult, boolean createdWatchListIdIsUpdated) {
        this.shallSubscribeResult = shallSubscribeResult;
        int oldWatchList = this.watchListId;
        setSubscriptionInternal(watchListId);
        if (oldWatchList != this.watchListId)
            processWatchListsResults(createdWatchListIdIsUpdated);
    }

    public int getWatchListId() {
        return watchListId;
    }

    /**
     * True only when a subscription was requested, the context is subscribed, and the context is
     * not suspended.
     */
    public boolean shallSubscribeResult() {
        return shallSubscribeResult && VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd);
    }

    /**
     * With createEmpty true this never returns null: if there is no central, or the central has
     * nothing, it returns an empty result carrying the current id.
     */
    public WatchListResult getResult(boolean createEmpty) {
        WatchListResult wlr = null;
        if (central != null)
            wlr = central.getWatchListResult(watchListId, createEmpty);
        return wlr == null && createEmpty ? new WatchListResult(watchListId, Collections.emptyList()) : wlr;
    }

    /**
     * Returns an empty string when there is no central or the id is unknown, and RESULTS for
     * formula-subscribed lists, whose own name is empty.
     */
    public String getWatchListName() {
        if (central != null) {
            WatchList watch_list = central.getWatchList(watchListId);
            if (watch_list == null)
                return "";
            if (WatchListCentral.isFormulaSubscribedWatchList(watch_list))
                return RESULTS;
            return watch_list.getName();
        }
        return "";
    }

    public boolean isPersonalWatchListsLoaded() {
    return central != null && central.isPersonalWatchListsLoaded();
  }

  /**
   * Once an id is selected, a list the central no longer returns counts as deleted, just like one
   * flagged deleted.
   */
  public boolean isWatchListDeleted() {
    if (watchListId == 0)
      return false;
        WatchList watchList = getWatchList();
        return watchList == null || watchList.isDeleted();
    }

    private void resubscribeCentral() {
        if (central != null)
            central.resubscribeLater();
    }

  private Map<Integer, WatchList> getCustomWatchLists(boolean simpleOnly, boolean newInclusive) {
        return central != null ? central.getPersonalWatchLists(simpleOnly, newInclusive) : Collections.emptyMap();
    }

  /**
   * Looks the current id up only among the personal lists that pass the two filters, so it returns
   * null for a public list or a filtered-out one.
   */
  public WatchList getCustomWatchList(boolean simpleOnly, boolean newInclusive) {
        return central != null ? getCustomWatchLists(simpleOnly, newInclusive).get(watchListId) : null;
    }

  public WatchList getWatchList() {
        return getWatchList(watchListId);
    }

  public WatchList getWatchList(int watchListId) {
        return central != null ? central.getWatchList(watchListId) : null;
    }

  public WatchList getPersonalWatchList(String watchListName) {
    return central != null ? central.getPersonalWatchList(watchListName) : null;
  }

  public WatchList getAppropriateWatchList() {
        return getAppropriateWatchList(cd);
    }

  public void setSymbols(Collection<String> symbols) {
    log2.configureDebugEnabled(true);
    log2.debug("____Info__WLA_setSymbols_ ::: "+symbols.toArray() );
    if (central != null)
      central.setSymbols(watchListId, symbols);
  }

  // falls back from the given list to the personal list, the public list and the appropriate list
  public int getDefaultWatchListId(int defaultWatchListId, String watchListName) {
    // Each fallback runs only when the previous step found nothing or a deleted list. Example: if
    // list 12 is deleted, no personal list is named "X", and public list 40 is named "X", the
    // result is 40. If even the appropriate list is missing or deleted, the result is 0.
    WatchList watchList = getWatchList(defaultWatchListId);
    if (watchList == null || watchList.isDeleted()) {
      watchList = getPersonalWatchList(watchListName);
    }
    if (watchList == null || watchList.isDeleted()) {
      watchList = getWatchList(watchListName);
    }
    if (watchList == null || watchList.isDeleted()) {
      watchList = getAppropriateWatchList();
    }
    log2.configureDebugEnabled(true);
    if (watchList != null)
      log2.debug("____Info__WLA_getDefaultWatchListId_ ::: "+watchList.getName() +" "+ watchList.getWatchListId());
    return watchList != null && !watchList.isDeleted() ? watchList.getWatchListId() : 0;
  }

  /**
   * Returns the first public list whose name matches, in the map's iteration order, or null when
   * none matches or there is no central.
   */
  private WatchList getWatchList(String watchListName) {
    if (central == null)
      return null;
    Map<Integer, WatchList> map = central.getPublicWatchLists();
    for ( Map.Entry<Integer, WatchList> entry : map.entrySet() ) {
      if (!entry.getValue().getName().equals(watchListName))
        continue;
      return entry.getValue();
    }
    return null;
  }

  public boolean isResultReceived() {
        return resultReceived;
    }

    // fires listener
    public void processWatchListsResults() {
        processWatchListsResults(false);
    }

    /**
     * For each selected id, resultReceived flips to true only once, when both the list and a
     * result are present. For a formula-subscribed list, that first arrival requests one more
     * resubscribe. The listener is notified on every call, whether or not anything flipped.
     */
    private void processWatchListsResults(boolean createdWatchListIdIsUpdated) {
        WatchList wl = getWatchList();
        if (log.debugEnabled())
            log.info("processWatchListsResults " + this + " " + hashCode() + " rr=" + resultReceived + " wl " + wl+" gr="+getResult(false));
        if (!resultReceived && wl != null && getResult(false) != null) {
            resultReceived = true;
            if (WatchListCentral.isFormulaSubscribedWatchList(wl))
                central.resubscribeLater(); // resubscribe once the first result has arrived
        }
        if (listener != null)
            listener.watchListResultUpdated(createdWatchListIdIsUpdated);
    }

    /**
     * Switches to the given id with subscription on, and passes true to the listener so it can
     * tell this notification from an ordinary selection.
     */
    public void createdWatchListIdUpdated(int watchListId) {
        if (log.debugEnabled())
            log.info("setSubscription " + watchListId + " " + hashCode());
        setSubscription(watchListId, true, true);
    }

    /**
     * Clearing resultReceived lets processWatchListsResults detect the first result for the new id
     * rather than carry the old one's state.
     */
    private void setSubscriptionInternal(int watchListId) {
        this.watchListId = watchListId;
        resultReceived = false;
        if (central != null)
            central.resubscribeLater();
    }

    public static int createWatchList(ContextDescriptor cd, String watchListName, String formula) {
        return createWatchList(cd, watchListName, formula, null);
    }

    /**
     * Returns 0 when the context has no central; otherwise it returns the id the central assigns.
     */
    public static int createWatchList(ContextDescriptor cd, String watchListName, String formula, String sharedLink) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central == null)
            return 0;
        return central.createFormulaWatchList(watchListName, formula, sharedLink);
    }

    /**
     * Without a central, an empty result is built only when one is asked for; with a central, that
     * decision is left to the central's own flag handling.
     */
    public static WatchListResult getWatchListResult(ContextDescriptor cd, int watchListId, boolean createEmptyIfNotAvailable) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central == null && createEmptyIfNotAvailable)
            return new WatchListResult(watchListId, Collections.emptyList());
        return central != null ? central.getWatchListResult(watchListId, createEmptyIfNotAvailable) : null;
    }

    public static WatchList getAppropriateWatchList(ContextDescriptor cd) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null ? central.getAppropriateWatchList() : null;
    }

    public static WatchList getWatchList(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null ? central.getWatchList(watchListId) : null;
    }

    public static Map<Integer, WatchList> getPersonalWatchLists(ContextDescriptor cd, boolean simpleOnly, boolean newInclusive) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null ? central.getPersonalWatchLists(simpleOnly, newInclusive) : Collections.emptyMap();
    }

    public static boolean isCanUpdateWatchList(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null && central.isCanUpdateWatchList(watchListId);
    }

    public static void showErrorLater(ContextDescriptor cd, Component parentDialog, String stringError, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central != null)
            central.showErrorLater(parentDialog, stringError, watchListId);
    }

    public static void addSymbols(ContextDescriptor cd, int watchListId, Set<String> symbols) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central != null)
            central.addSymbols(watchListId, symbols);
    }

    public static Map<Integer, WatchList> getPublicWatchLists(ContextDescriptor cd) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null ? central.getPublicWatchLists() : Collections.emptyMap();
    }

    @Nullable
    public static WatchList getPublicWatchList(ContextDescriptor cd, String wlName) {
        // Linear search by name; wlName must be non-null because equals is called on it.
        Map<Integer, WatchList> watchLists = getPublicWatchLists(cd);
        for (WatchList watchList : watchLists.values()) {
            if (!wlName.equals(watchList.getName()))
                continue;
            return watchList;
        }
        return null;
    }

    /**
     * The id is cached in a static field once it is positive, so later calls with any context skip
     * the lookup. While the list is not found, or its id is not positive, every call searches
     * again and returns 0 or that id.
     */
    public static int getSizzleWatchListId(ContextDescriptor cd) {
        if (sizzleWatchListId > 0)
            return sizzleWatchListId;

        WatchList sizzleWatchList = getPublicWatchList(cd, SIZZLE_WL_NAME);
        if (sizzleWatchList != null)
            sizzleWatchListId = sizzleWatchList.getWatchListId();
        return sizzleWatchListId;
    }

    public static WatchList getPersonalWatchList(ContextDescriptor cd, String watchListName) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null ? central.getPersonalWatchList(watchListName) : null;
    }

    /**
     * Returns null without a central; otherwise it takes a snapshot of six sources. Personal lists
     * are fetched with newInclusive true, and the industry list comes from the context's GICS
     * utility.
     */
    public static WatchListsWrapper getAllWatchLists(ContextDescriptor cd, boolean simpleOnly) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central == null)
            return null;

      ArrayList<WatchList> publicLists = new ArrayList<>(central.getPublicWatchLists().values());
    ArrayList<WatchList> personalLists = new ArrayList<>(central.getPersonalWatchLists(simpleOnly, true).values());
    ArrayList<WatchList> localLists = new ArrayList<>(central.getLocalWatchLists().values());
    ArrayList<WatchList> mtWatchLists = new ArrayList<>(MTWatchList.getLists());
    GICSList allIndustry = Optional.of(GICSListAgent.getGICSUtil(cd))
        .map(GICSUtil::getAllIndustry)
        .orElse(null);
    ArrayList<WatchList> socialMediaLists = new ArrayList<>(central.getSocialMediaWatchLists().values());

    ArrayList<WatchList> personalListsModified = new ArrayList<>();
    // Copies the personal lists one by one in their original order, logging each name and id on
    // the way.
    for (WatchList wl : personalLists){
      log2.configureDebugEnabled(true);
      log2.debug("____Info__WLA_getAllWatchLists_ ::: "+wl.getName() +" "+ wl.getWatchListId());
      personalListsModified.add(wl);
    }

    return new WatchListsWrapper(publicLists, personalListsModified, localLists, mtWatchLists, allIndustry, socialMediaLists);

  }

    public static boolean isPersonalWatchList(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null && central.isPersonalWatchList(watchListId);
    }

    public static boolean isPublicWatchList(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null && central.isPublicWatchList(watchListId);
    }

    public static void updateWatchList(ContextDescriptor cd, int watchListId, String name, List<String> symbols) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central != null)
            central.updateWatchList(watchListId, name, symbols);
    }

    public static boolean isCanDeleteWatchList(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null && central.isCanDeleteWatchList(watchListId);
    }

    public static void deleteWatchList(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central != null)
            central.deleteWatchList(watchListId);
    }

    public static boolean isCanSetName(ContextDescriptor cd, int watchListId, String watchListName) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null && central.isCanSetName(watchListId, watchListName);
    }

    public static void updateWatchList(ContextDescriptor cd, int watchListId, String watchListName, String formula) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central != null)
            central.updateWatchList(watchListId, watchListName, formula);
    }

    public static void clearSharedLink(ContextDescriptor cd, int watchListId) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        if (central != null)
            central.clearSharedLink(watchListId);
    }

    /**
     * Creates a symbol-based list rather than a formula one, and returns 0 when the context has no
     * central.
     */
    public static int createWatchList(ContextDescriptor cd, String watchListName, Collection<String> symbols) {
        WatchListCentral central = WatchListCentral.KEY.getValue(cd);
        return central != null ? central.createSimpleWatchList(watchListName, symbols) : 0;
    }

    @Override
    @NonNls
    public String toString() {
        return "WatchListAgent{" +
            "=" + watchListId +
            ", =" + resultReceived +
            '}';
    }
}
