/*
 * Names imported grid sets and flexible grid sets against the user configurations central. The
 * shared item's type picks the user configuration type: FLEXIBLE_GRID gives FLEX_GRID_SET and any
 * other type GRID_SET. A conflict is a name already stored under that type. Naming and overwrite
 * targets are offered only when some received configuration carries a link from the imported
 * item's lineage.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsCentral;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ImportUserConfigNamesProvider extends ImportDefaultNamesProvider {

  UserConfigurationsCentral ucCentral;

  ImportUserConfigNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
    super(cd, lineages, cfgItem);
    ucCentral = UserConfigurationsCentral.KEY.getValue(cd);
  }

  /**
   * False when no received configuration belongs to the lineage, which also leaves
   * fillOverwriteTargets adding nothing.
   */
  @Override
  public boolean isNameable() {
    return isSavedAsSomeUserConfigurations();
  }

  @Override
  boolean checkForNameOverrideConflict(String name) {
    Set<String> namesToCheckAgainst;
    // Asks only for the mapped type; an empty result means no stored names, so nothing conflicts.
    Map<UserConfigurationType, Set<String>> configs = ucCentral.getKeys(Collections.singletonList(userConfigTypeFromShareType()));
    if (!configs.isEmpty()) {
      namesToCheckAgainst = configs.get(userConfigTypeFromShareType());
    } else {
      namesToCheckAgainst = Collections.emptySet();
    }
    return namesToCheckAgainst.contains(name);
  }

  private UserConfigurationType userConfigTypeFromShareType() {
    if (cfgItem.getType() == SharedConfigType.FLEXIBLE_GRID) {
      return UserConfigurationType.FLEX_GRID_SET;
    }
    return UserConfigurationType.GRID_SET;
  }

  /**
   * Lists each received configuration of the mapped type; the shared link is kept only when it
   * belongs to the lineage, otherwise the target gets null.
   */
  @Override
  protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
    if (isSavedAsSomeUserConfigurations()) {
      final UserConfigurationType ucType = userConfigTypeFromShareType();
      Collection<UserConfigItem> configsWithLinks = ucCentral.getAllReceivedItems();
      List<SharedConfigItem> cfgForOverride = lineages.getAllItemsForLineage(cfgItem);
      Set<String> linksForOverride = cfgForOverride.stream().map(SharedConfigItem::getLink).collect(Collectors.toSet());
      for (UserConfigItem userConfigItem : configsWithLinks) {
        if (userConfigItem.getType() != ucType) {
          continue;
        }
        // Items without a shared link always get a null target link.
        if (userConfigItem.getSharedLink() != null && linksForOverride.contains(userConfigItem.getSharedLink())) {
          SharedConfigNameTarget target = new SharedConfigNameTarget(userConfigItem.getName(), false, userConfigItem.getSharedLink());
          targetList.add(target);
        } else {
          targetList.add(new SharedConfigNameTarget(userConfigItem.getName(), false, null));
        }
      }
    }
  }

  /**
   * Counts a received configuration of any type, unlike the type filter in fillOverwriteTargets.
   */
  private boolean isSavedAsSomeUserConfigurations() {
    Collection<UserConfigItem> configsWithLinks = ucCentral.getAllReceivedItems();
    List<SharedConfigItem> cfgForOverride = lineages.getAllItemsForLineage(cfgItem);
    Set<String> linksForOverride = cfgForOverride.stream().map(SharedConfigItem::getLink).collect(Collectors.toSet());
    for (UserConfigItem userConfigItem : configsWithLinks) {
      if (linksForOverride.contains(userConfigItem.getSharedLink())) {
        return true;
      }
    }
    return false;
  }
}
