/*
 * Builds the rows of a table of received shared configurations, grouped by lineage. Listeners feed
 * it sources that each carry a shared link: detached frames, user configurations, the workspace
 * link, watch lists and chart scripts. Each change goes through fetchLineagesAndCreateLines, which
 * asks the loader for links missing from the static lineage library and rebuilds only once they
 * have all resolved. buildAllLines turns each resolved source into a line, adds the agent's other
 * received items and marks lineage heads on the full list. update then filters that list into the
 * visible entity list and recomputes the display heads.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.ConsumedSharedConfigProperties;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigAgent;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.util.Pair;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Serves as its own detached-frame listener, registered in the constructor. The other sources
 * report through the inner listener classes, which write this model's fields and then call
 * fetchLineagesAndCreateLines.
 */
public class SharedConfigReceivedLineageTableModel extends TosNodeTableModel<SharedConfigReceivedLineageLine>
    implements SharedConfigTableFilterable, SharedConfigListener<Map<Integer, ConsumedSharedConfigProperties>>
{
  private static final long serialVersionUID = -1654574303139611016L;

  /**
   * Every line built by the last buildAllLines, unfiltered and sorted by
   * COMPARE_BY_VERSION_KEY_TIME_AND_NAME. entityList holds only the filtered subset that is shown.
   */
  private final List<SharedConfigReceivedLineageLine> fullItemsList = new ArrayList<>();
  private final SharedConfigLineageFilter filter;
  /**
   * Static, so every instance of this model shares one cache of fetched SharedConfigItems. A link
   * resolved for one table is not fetched again for another.
   */
  private static final SharedConfigLineageLibrary lineages = new SharedConfigLineageLibrary();
  private SharedConfigReceivedLineageLine activeLine;

  /**
   * Starts empty so getNeededLineages and the generate methods can iterate before the first
   * callback arrives.
   */
  private Map<Integer, ConsumedSharedConfigProperties> detachedFrames = Collections.emptyMap();
  Collection<UserConfigItem> userConfigurations = Collections.emptyList();
  protected final List<WatchList> receivedWatchLists = new ArrayList<>();
  private final Collection<ChartScriptInfo> receivedScripts = new ArrayList<>();

  ReceivedUserConfigListener userConfListener = new ReceivedUserConfigListener();
  ReceivedWorkspaceConfigListener workspaceListener = new ReceivedWorkspaceConfigListener();
  /**
   * cd here is not the constructor parameter but an inherited field. It is read when field
   * initializers run, right after the superclass constructor returns.
   */
  ReceivedWatchListListener watchListListener = new ReceivedWatchListListener(cd);
  ReceivedScriptsListener scriptsListener = new ReceivedScriptsListener(cd);

  ReceivedLineageUpdateListener lineageUpdateListener = new ReceivedLineageUpdateListener();
  ReceivedConfigsUpdateListener receivedConfigsUpdateListener = new ReceivedConfigsUpdateListener();

  /**
   * Its callback fills the lineage library and then rebuilds all lines, so each successful load
   * ends in buildAllLines. Failures are ignored.
   */
  private final SharedConfigItemFetcher configFetcher = new SharedConfigItemFetcher();
  private String workspaceLink;

  /**
   * Keeps expansion state per version key across rebuilds. buildAllLines prunes keys that no
   * longer have a line.
   */
  private final ShareConfigLineExpansionTracker expansionTracker = new ShareConfigLineExpansionTracker();

  private final SharedConfigurationsClickStreamReporter reportOn;

  private final SharedConfigAgent agent;

  public SharedConfigReceivedLineageTableModel(
      ContextDescriptor cd, TosColumnList columnList,
      PropertyKey<BaseSharedConfigCentral> centralKey)
  {
    super(cd, new ArrayEntityList<>(), columnList);
    reportOn = new SharedConfigurationsClickStreamReporter(cd);
    filter = new SharedConfigLineageFilter(cd);
    filter.reset();

    agent = new SharedConfigAgent(cd, centralKey);
    // Detached frames arrive in this model's onResultReceived(Map).
    agent.setDetachedFrameListener(this);
    agent.setReceivedWorkspaceListener(workspaceListener);
    agent.setLineageUpdateListener(lineageUpdateListener);
    agent.setReceivedConfigItemListener(receivedConfigsUpdateListener);

    UserConfigurationsAgent userAgent = new UserConfigurationsAgent(cd, null);
    userAgent.setReceivedListenerAndFireUpdate(userConfListener);

    WatchListAgent watchListAgent = new WatchListAgent(cd);
    watchListAgent.setAndFireListener(watchListListener);
    watchListAgent.setDetectAllChanges(true);

    ChartEntitiesAgent chartAgent = new ChartEntitiesAgent(cd);
    chartAgent.setSharedLinkListener(scriptsListener);
    // Seeds the scripts from the chart agent now. Later changes arrive through scriptsListener,
    // which replaces this collection.
    receivedScripts.addAll(chartAgent.getReceivedScripts());

    // The default order is newest first by the TIMESTAMP column. This is skipped when the base
    // class supplies no sorting model.
    SortingModel<SharedConfigReceivedLineageLine> sortingModel = getSortingModel();
    if (sortingModel != null) {
      String defaultSortingColumnName = SharedConfigReceivedLineageColumn.Column.TIMESTAMP.name();
      sortingModel.setSorting((EntityColumn) SharedConfigReceivedLineageColumn.getColumns().get(defaultSortingColumnName),
          SortingMode.DESC);
    }
  }

  @Override
  public void onResultReceived(Map<Integer, ConsumedSharedConfigProperties> result) {
    // Replaces the whole map, so frames absent from the new result lose their lines at the next
    // build.
    detachedFrames = result;
    fetchLineagesAndCreateLines();
  }

  /**
   * An overload, not an override of the interface method. After fetchLineagesAndCreateLines it
   * calls update, which refilters whatever fullItemsList holds at that moment. While lineages are
   * still loading, that is the result of the previous build.
   */
  public void onResultReceived(List<UserConfigItem> items) {
    userConfigurations = items;
    fetchLineagesAndCreateLines();
    update();
  }

  @Override
  public void onFailure(Throwable cause) {
    // nothing to do
  }

  /**
   * Rebuilds at once only when every source link is already cached; otherwise the rebuild happens
   * in the fetcher's callback after the missing lineages are added. Example: a new watch list with
   * an unknown link yields one needed link, so load is called and buildAllLines waits for its
   * result.
   */
  protected void fetchLineagesAndCreateLines() {
    List<String> neededLineages = getNeededLineages();
    if (neededLineages.isEmpty()) {
      buildAllLines();
    } else {
      configFetcher.load(neededLineages);
    }
  }

  /**
   * Requests the lineage even when it is cached, so a newer item of a known lineage can be added
   * and the lines rebuilt.
   */
  public void updateSubscribedLineage(String lineageToUpdate) {
    configFetcher.load(Collections.singletonList(lineageToUpdate));
  }

  /**
   * Collects, in source order, the shared link of each source not yet in the library. Links are
   * not deduplicated: if a user configuration and a watch list share an uncached link, the link
   * appears twice in the request. A null workspace link is skipped.
   */
  List<String> getNeededLineages() {

    List<String> linksToFetch = new ArrayList<>();

    for (ConsumedSharedConfigProperties frameLinkAndName : detachedFrames.values()) {
      if (!lineages.libraryHasLink(frameLinkAndName.getSharedLink())) {
        linksToFetch.add(frameLinkAndName.getSharedLink());
      }
    }

    for (UserConfigItem uci : userConfigurations) {
      if (!lineages.libraryHasLink(uci.getSharedLink())) {
        linksToFetch.add(uci.getSharedLink());
      }
    }

    if (workspaceLink != null && !lineages.libraryHasLink(workspaceLink)) {
      linksToFetch.add(workspaceLink);
    }

    for (WatchList wl : receivedWatchLists) {
      if (!lineages.libraryHasLink(wl.getSharedLink())) {
        linksToFetch.add(wl.getSharedLink());
      }
    }

    for (ChartScriptInfo csi : receivedScripts) {
      if (!lineages.libraryHasLink(csi.getSharedLink())) {
        linksToFetch.add(csi.getSharedLink());
      }
    }

    return linksToFetch;
  }

  @Override
  public SharedConfigLineageFilter getFilter() {
    return filter;
  }

  @Override
  public void update() {
    // Rebuilds the visible list from scratch on every call. fullItemsList keeps its order; only
    // the display-head fields of its lines change here.
    entityList.clear();
    List<SharedConfigReceivedLineageLine> filteredList = new ArrayList<>();
    for (SharedConfigReceivedLineageLine lin : fullItemsList) {
      if (filter.accept(lin)) {
        filteredList.add(lin);
      }
    }

    // Display heads are computed on the filtered lines only. When the filter hides a lineage's
    // head, the newest visible line of that lineage takes its place.
    resetLineageHeads(filteredList);

    // Keeps a line when isExpanded or isShownParentLine holds for it. Both are read after
    // resetLineageHeads has assigned the shown parents.
    filteredList.forEach(ll -> {
      if (ll.isExpanded() || ll.isShownParentLine()) {
        entityList.add(ll);
      }
    });
    fireTableDataChanged();
  }

  public boolean lineageIsExpanded(String lineageId) {
    return expansionTracker.isLineageExpanded(lineageId);
  }

  public void setLineageExpanded(String lineageId, boolean expanded) {
    expansionTracker.setLineageExpanded(lineageId, expanded);
  }

  /**
   * Matches by version key over the full, unfiltered list, so lines hidden by the filter are
   * included, as is the item itself.
   */
  public List<SharedConfigReceivedLineageLine> getAllItemsInLineage(SharedConfigReceivedLineageLine item) {
    return fullItemsList.stream().filter(e -> e.getVersionKey().equals(item.getVersionKey()))
        .collect(Collectors.toList());
  }

  /**
   * Synchronized, so two builds cannot interleave on fullItemsList. The order matters:
   * source-specific lines go in first so generateReceivedSharedConfigs can skip received items
   * whose link already has a line. Heads are set only after all lines exist.
   */
  protected synchronized void buildAllLines() {
    fullItemsList.clear();
    generateDetachedLinageLines();
    generateUserConfigLineageLines();
    generateWorkspaceLine();
    generateWatchListLines();
    generateChartScriptLines();
    generateReceivedSharedConfigs();
    if (!fullItemsList.isEmpty()) {
      setLineageLineHeadForAllLines();
    }

    // Drops expansion state for version keys that no longer have any line, so a lineage that later
    // returns starts fresh in the tracker.
    Set<String> activeLineageIds = fullItemsList.stream()
        .map(SharedConfigReceivedLineageLine::getVersionKey)
        .collect(Collectors.toSet());
    expansionTracker.retainActiveLineages(activeLineageIds);
    update();
  }

  private void generateDetachedLinageLines() {
    for (Map.Entry<Integer, ConsumedSharedConfigProperties> entry : detachedFrames.entrySet()) {
      Pair<SharedConfigItem, SharedConfigItem> itemAndLineageHead = lineages
          .getConfigItemAndLatestConfigItemForLink(entry.getValue().getSharedLink());
      // A link that is not cached yet yields null and gets no line in this build. Its line appears
      // when the fetch callback rebuilds.
      if (itemAndLineageHead != null) {
        SharedConfigReceivedLineageLine lineageLine =
            new SharedConfigReceivedDetachedLine(itemAndLineageHead.first, entry.getKey(),
                this, entry.getValue().getName());

        fullItemsList.add(lineageLine);
      }
    }
  }

  private void generateUserConfigLineageLines() {
    for (UserConfigItem uci : userConfigurations) {
      Pair<SharedConfigItem, SharedConfigItem> itemAndLineageHead = lineages
          .getConfigItemAndLatestConfigItemForLink(uci.getSharedLink());
      if (itemAndLineageHead != null) {
        SharedConfigReceivedLineageLine lineageLine =
            new SharedConfigReceivedUserConfigLine(itemAndLineageHead.first, uci,
                this);
        fullItemsList.add(lineageLine);
      }
    }
  }

  private void generateWorkspaceLine() {
    if (workspaceLink != null) {
      Pair<SharedConfigItem, SharedConfigItem> itemAndLineageHead = lineages
          .getConfigItemAndLatestConfigItemForLink(workspaceLink);
      if (itemAndLineageHead != null) {

        SharedConfigReceivedLineageLine lineageLine =
            new SharedConfigReceivedWorkspaceLine(itemAndLineageHead.first, workspaceLink,
                this, LayoutConfigurationManager.CURRENT_LAYOUT_NAME.getValue(cd));
        fullItemsList.add(lineageLine);
      }
    }
  }

  private void generateWatchListLines() {
    for (WatchList wl : receivedWatchLists) {
      Pair<SharedConfigItem, SharedConfigItem> itemAndLineageHead = lineages
          .getConfigItemAndLatestConfigItemForLink(wl.getSharedLink());
      if (itemAndLineageHead != null) {
        SharedConfigReceivedLineageLine lineageLine =
            new SharedConfigReceivedUserWatchListLine(itemAndLineageHead.first, wl,
                this);
        fullItemsList.add(lineageLine);
      }
    }
  }

  private void generateChartScriptLines() {
    for (ChartScriptInfo csi : receivedScripts) {
      Pair<SharedConfigItem, SharedConfigItem> itemAndLineageHead = lineages
          .getConfigItemAndLatestConfigItemForLink(csi.getSharedLink());
      if (itemAndLineageHead != null) {
        SharedConfigReceivedLineageLine lineageLine =
            new SharedConfigReceivedScriptLine(itemAndLineageHead.first, csi,
                this);
        fullItemsList.add(lineageLine);
      }
    }
  }

  /**
   * Works in two steps. First it registers each line's link with the agent as a received item.
   * Then it adds a plain received-config line for each remaining received item whose link is not
   * already shown by a source-specific line.
   */
  private void generateReceivedSharedConfigs() {
    addNeededReceivedItems();
    Set<String> knownReceivedLinks = fullItemsList.stream()
        .map(SharedConfigReceivedLineageLine::getLink).collect(Collectors.toSet());
    // Copying into a HashSet also collapses received items that are equal to each other.
    Set<ReceivedConfigItem> receivedItems = new HashSet<>(agent.getReceivedConfigItems());
    for (ReceivedConfigItem receivedConfigItem : receivedItems) {
      // Items just registered by addNeededReceivedItems carry links already in knownReceivedLinks,
      // so they never get a second line.
      if (!knownReceivedLinks.contains(receivedConfigItem.getLink())) {
        Pair<SharedConfigItem, SharedConfigItem> itemAndLineageHead = lineages
            .getConfigItemAndLatestConfigItemForLink(receivedConfigItem.getLink());
        if (itemAndLineageHead != null) {
          SharedConfigReceivedLineageLine lineageLine =
              new SharedConfigReceivedConfigLine(itemAndLineageHead.first,
                  receivedConfigItem, this);

          fullItemsList.add(lineageLine);
        }
      }
    }
  }

  /**
   * receivedLinks also stops the same link from being registered twice when several lines share
   * it. Each new item is stamped with the current epoch second. It is marked subscribed when the
   * agent reports the lineage of its version key as subscribed.
   */
  private void addNeededReceivedItems() {
    Set<String> receivedLinks = agent.getReceivedConfigItems()
        .stream().map(ReceivedConfigItem::getLink).collect(Collectors.toSet());
    for (SharedConfigReceivedLineageLine line : fullItemsList) {
      if (!receivedLinks.contains(line.getLink())) {
        receivedLinks.add(line.getLink());
        agent.addReceivedItem(new ReceivedConfigItem(agent.getUserId(), Instant.now().getEpochSecond(),
            line.getLink(), line.getVersionKey(), agent.isLineageSubscribed(line.getVersionKey())));
      }
    }
  }

  /**
   * Sorts the full list so each version key forms one run, newest first. The first line of each
   * run is the lineage head, and every later line in the run points to it. Example: lines x@200,
   * x@100 and y@50 give heads x@200 and y@50, with x@100 linked to x@200 and x@200 marked as
   * having children.
   */
  private void setLineageLineHeadForAllLines() {
    fullItemsList.sort(COMPARE_BY_VERSION_KEY_TIME_AND_NAME);

    if (!fullItemsList.isEmpty()) {
      SharedConfigReceivedLineageLine currentLineageHead = fullItemsList.get(0);
      // The first line is checked before the loop because the loop's first pass sees it as the
      // current head and does nothing with it.
      setCanBeUpdatedUpdated(currentLineageHead);
      for (SharedConfigReceivedLineageLine line : fullItemsList) {
        if (!currentLineageHead.getVersionKey().equals(line.getVersionKey())) {
          currentLineageHead = line;
          setCanBeUpdatedUpdated(currentLineageHead);

        } else if (currentLineageHead != line) {
          line.setLineageHead(currentLineageHead);
          currentLineageHead.setHasChildren();
        }
      }
    }
  }

  /**
   * Marks the line as updatable when the item for its link and the latest item in its lineage
   * differ by id. Equal ids mean the line already holds the newest version.
   */
  public void setCanBeUpdatedUpdated(SharedConfigReceivedLineageLine line) {
    Pair<SharedConfigItem, SharedConfigItem> thisAndLatest = lineages
        .getConfigItemAndLatestConfigItemForLink(line.getLink());
    if (thisAndLatest.first.getId() != thisAndLatest.second.getId()) {
      line.setCanBeUpdated();
    }
  }

  public SharedConfigReceivedLineageLine getActiveLine() {
    return activeLine;
  }

  public void setActiveLine(SharedConfigReceivedLineageLine line) {
    // Compared by reference, so setting the same line again fires nothing. Null clears the active
    // line.
    if (this.activeLine != line) {
      this.activeLine = line;
      fireTableDataChanged();
    }
  }

  public class SharedConfigItemFetcher implements SharedConfigListener<Collection<SharedConfigItem>> {

    public void load(List<String> itemsToFetch) {
      // The loader reports the fetched items back to this fetcher's onResultReceived.
      SharedConfigLoader.getSharedConfigLineages(cd, itemsToFetch, this);
    }

    @Override
    public void onResultReceived(Collection<SharedConfigItem> result) {
      // Adds the items to the shared static library, then rebuilds from all current sources, not
      // only the requested links.
      lineages.addAllItems(result);
      buildAllLines();
    }

    @Override
    public void onFailure(Throwable cause) {
      // nothing to do
    }
  }

  public class ReceivedUserConfigListener
      implements SharedConfigListener<Collection<UserConfigItem>> {

    @Override
    public void onResultReceived(Collection<UserConfigItem> result) {
      userConfigurations = result;
      fetchLineagesAndCreateLines();
    }

    @Override
    public void onFailure(Throwable cause) {
      // nothing to do
    }
  }

  public class ReceivedWorkspaceConfigListener
      implements SharedConfigListener<String> {

    @Override
    public void onResultReceived(String result) {
      // A null result removes the workspace line at the next build, since both getNeededLineages
      // and generateWorkspaceLine skip a null link.
      workspaceLink = result;
      fetchLineagesAndCreateLines();
    }

    @Override
    public void onFailure(Throwable cause) {
      // nothing to do
    }
  }

  public class ReceivedWatchListListener implements WatchListListener {

    private final ContextDescriptor cd;

    ReceivedWatchListListener(ContextDescriptor cd) {
      this.cd = cd;
    }

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
      Map<Integer, WatchList> personalLists = WatchListAgent.getPersonalWatchLists(cd, false, true);
      // Must run before receivedWatchLists is cleared, because it compares the previous lists'
      // names with the new ones.
      detectAndLogWatchlistRename(personalLists);
      receivedWatchLists.clear();
      // Only watch lists that carry a shared link count as received.
      personalLists.values().stream()
          .filter(wl -> wl.getSharedLink() != null)
          .forEach(receivedWatchLists::add);
      fetchLineagesAndCreateLines();
    }
  }

  /**
   * Compares each previously known watch list with the new map by id. The first one whose name
   * changed and whose link is cached is reported, and the loop then stops, so each call reports at
   * most one rename.
   */
  public void detectAndLogWatchlistRename(Map<Integer, WatchList> personalLists) {
    for (WatchList wl : receivedWatchLists) {
      if (personalLists.containsKey(wl.getWatchListId())
          && !personalLists.get(wl.getWatchListId()).getName().contentEquals(wl.getName())) {
        Pair<SharedConfigItem, SharedConfigItem> underlyingItem =
            lineages.getConfigItemAndLatestConfigItemForLink(wl.getSharedLink());
        if (underlyingItem != null) {
          reportOn.receivedItemRename(underlyingItem.first.getType().getGuiName(),
              wl.getSharedLink());
          break;
        }
      }
    }
  }

  public class ReceivedScriptsListener implements Consumer<String> {

    private final ContextDescriptor cd;

    ReceivedScriptsListener(ContextDescriptor cd) {
      this.cd = cd;
    }

    @Override
    public void accept(String chartUuid) {
      // With no central available, the previous scripts are kept and the lines are still rebuilt.
      ChartEntitiesCentral central = ChartEntitiesCentral.KEY.getValue(cd);
      if (central != null) {
        Collection<ChartScriptInfo> newInfos = central.getReceivedScripts();
        // Runs before the clear, since it needs the old names to compare against.
        detectAndLogScriptRename(newInfos);
        receivedScripts.clear();
        receivedScripts.addAll(newInfos);
      }

      fetchLineagesAndCreateLines();
    }
  }

  /**
   * Keys the new scripts by UUID; Collectors.toMap throws IllegalStateException if two of them
   * share a UUID. Like the watch-list check, each call reports at most one rename.
   */
  public void detectAndLogScriptRename(Collection<ChartScriptInfo> newScripts) {
    Map<String, ChartScriptInfo> newScriptInfos = newScripts.stream()
        .collect(Collectors.toMap(ChartScriptInfo::getUuid, Function.identity()));
    for (ChartScriptInfo inf : receivedScripts) {
      if (newScriptInfos.containsKey(inf.getUuid())
          && !newScriptInfos.get(inf.getUuid()).getName().contentEquals(inf.getName())) {
        Pair<SharedConfigItem, SharedConfigItem> underlyingItem =
           lineages.getConfigItemAndLatestConfigItemForLink(inf.getSharedLink());
        if (underlyingItem != null) {
          reportOn.receivedItemRename(underlyingItem.first.getType().getGuiName(),
              inf.getSharedLink());
          break;
        }
      }
    }
  }

  public class ReceivedLineageUpdateListener implements
      SharedConfigListener<SharedConfigItem> {

    @Override
    public void onResultReceived(SharedConfigItem result) {
      // Takes a pushed item only when the library already answers true for its lineage id and does
      // not yet hold the item's own link. Any other item is ignored without a rebuild.
      if (lineages.libraryHasLink(result.getLineageId())
          && !lineages.libraryHasLink(result.getLink())) {
        lineages.addItem(result);
        fetchLineagesAndCreateLines();
      }
    }

    @Override
    public void onFailure(Throwable cause) {
      // nothing to do
    }
  }

  public class ReceivedConfigsUpdateListener implements
      SharedConfigListener<Collection<ReceivedConfigItem>> {

    @Override
    public void onResultReceived(Collection<ReceivedConfigItem> result) {
      // Requests by lineage id the lineages of subscribed received items whose link is not cached.
      // The following fetchLineagesAndCreateLines may issue a load of its own, and each load that
      // returns rebuilds the lines.
      ensureLineageLibraryHasReceivedLineages(result);

      fetchLineagesAndCreateLines();
    }

    @Override
    public void onFailure(Throwable cause) {
      //nothing to do
    }

    private void ensureLineageLibraryHasReceivedLineages(Collection<ReceivedConfigItem> receivedItems) {
      List<String> neededLineages = new ArrayList<>();
      for (ReceivedConfigItem receivedConfigItem : receivedItems) {
        if (receivedConfigItem.isSubscribed()
            && !lineages.libraryHasLink(receivedConfigItem.getLink())) {
          neededLineages.add(receivedConfigItem.getLineageId());
        }
      }
      if (!neededLineages.isEmpty()) {
        configFetcher.load(neededLineages);
      }
    }
  }

  /**
   * Returns the second item of the pair, which is the newest item of the line's lineage as the
   * library holds it.
   */
  public SharedConfigItem getLatestConfigItem(SharedConfigReceivedLineageLine line) {
    Pair<SharedConfigItem, SharedConfigItem> thisAndLatest = lineages
        .getConfigItemAndLatestConfigItemForLink(line.getLink());
    return thisAndLatest.second;
  }

  /**
   * Counts the lines built from a source that share this link, leaving out received-config lines,
   * and returns true for zero or one. Example: a link used by both a watch-list line and a
   * detached line gives a count of 2 and returns false.
   */
  public boolean isLastReceivedLine(String link) {
    int count = 0;
    for (SharedConfigReceivedLineageLine sharedConfigReceivedLineageLine : fullItemsList) {
      if (!(sharedConfigReceivedLineageLine instanceof SharedConfigReceivedConfigLine)
          && sharedConfigReceivedLineageLine.getLink().contentEquals(link)) {
        count++;
      }
    }
    return count < 2;
  }

  /**
   * Sorts the given list in place and sets display heads only. The first line of each version-key
   * run becomes a shown parent with no shown parent of its own, and later lines in the run point
   * to it. hasChildrenToShow is set only when a second line of the run follows.
   */
  private static void resetLineageHeads(List<SharedConfigReceivedLineageLine> linesToReset) {
    // Without this check, get(0) below would throw on an empty filter result.
    if (linesToReset.isEmpty()) {
      return;
    }

    linesToReset.sort(COMPARE_BY_VERSION_KEY_TIME_AND_NAME);

    SharedConfigReceivedLineageLine linHead = linesToReset.get(0);
    linHead.setShownParentLine(null);
    linHead.setHasChildrenToShow(false);
    for (int i = 1; i < linesToReset.size(); i++) {
      if (linesToReset.get(i).getVersionKey().equals(linHead.getVersionKey())) {
        linesToReset.get(i).setShownParentLine(linHead);
        linHead.setHasChildrenToShow(true);
      } else {
        linHead = linesToReset.get(i);
        linHead.setShownParentLine(null);
        linHead.setHasChildrenToShow(false);
      }
    }
  }

  /**
   * Orders by version key, then by newest timestamp first through the negated value, then by
   * received type and name to break ties. Each lineage therefore forms one contiguous run headed
   * by its newest line.
   */
  private static final Comparator<SharedConfigReceivedLineageLine> COMPARE_BY_VERSION_KEY_TIME_AND_NAME
      = Comparator.comparing(SharedConfigReceivedLineageLine::getVersionKey)
          .thenComparingLong(o -> -o.getTimestamp())
          .thenComparing(SharedConfigReceivedLineageLine::getReceivedType)
          .thenComparing(SharedConfigReceivedLineageLine::getName);
}
