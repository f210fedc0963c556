/*
 * Names imported watch lists: a name conflicts when WatchListAgent refuses it, and every personal
 * watch list is offered as an overwrite target, carrying its shared link only when that link
 * belongs to the imported item's lineage.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ImportWatchlistNamesProvider extends ImportDefaultNamesProvider {

  ImportWatchlistNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
    super(cd, lineages, cfgItem);
  }

  @Override
  public boolean isNameable() {
    return true;
  }

  /**
   * A conflict is simply the inverse of WatchListAgent.isCanSetName for this context.
   */
  @Override
  public boolean checkForNameOverrideConflict(String name) {
    return ! WatchListAgent.isCanSetName(cd, 0, name);
  }

  /**
   * Lineage links decide which lists keep their shared link; the others are still listed, with a
   * null link.
   */
  @Override
  protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
    Map<Integer, WatchList> personalLists = WatchListAgent.getPersonalWatchLists(cd, false, true);
    List<SharedConfigItem> cfgForOverride = lineages.getAllItemsForLineage(cfgItem);
    Set<String>  overrideLinks = cfgForOverride.stream().map(SharedConfigItem::getLink).collect(Collectors.toSet());
    for (WatchList watchList : personalLists.values()) {
      if (overrideLinks.contains(watchList.getSharedLink())) {
        SharedConfigNameTarget target = new SharedConfigNameTarget(watchList.getName(), false, watchList.getSharedLink());
        targetList.add(target);
      } else {
        targetList.add(new SharedConfigNameTarget(watchList.getName(), false, null));
      }
    }
  }

}
