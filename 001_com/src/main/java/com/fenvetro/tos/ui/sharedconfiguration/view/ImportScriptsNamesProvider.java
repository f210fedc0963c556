/*
 * Names an imported chart script so that it fits the user's script storage. Names from the shared
 * config are canonized by turning punctuation into underscores, and a conflict means only that the
 * user already uses the name. fillOverwriteTargets offers every valid stored script name,
 * attaching a shared link when a received script of that name belongs to the imported item's
 * lineage. Input is checked by the inherited validators plus BadScriptNameValidator.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.DefaultScriptNameValidator;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameError;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameValidator;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ImportNameValidator;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OnImportScriptIndicatorAction;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.tos.ui.user.techchart.UserScriptsStorageSingleton;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ImportScriptsNamesProvider extends ImportDefaultNamesProvider {

  public static final String BAD_NAME = LocalizerHook.getString_u("userbase.sharedconfiguration.view.ImportScriptsNamesProvider.InvalidName",
      "Invalid characters entered for script name");
  /**
   * The class covers the range from space to '(' plus ')' and '-', so "My Study-v2 (beta)"
   * canonizes to "My_Study_v2__beta_".
   */
  private final static Pattern REPLACING_PATTERN = Pattern.compile("[ -()\\-]");

  private final UserScriptsStorage userScriptsStorage;

  ImportScriptsNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
    super(cd, lineages, cfgItem);
    userScriptsStorage = UserScriptsStorageSingleton.getInstance(cd);
  }

  @Override
  public boolean isNameable() {
    return true;
  }

  @Override
  public int getMaxTextLength() {
    return 100;
  }


  /**
   * Adds to the parent's collection in place, so that collection has to be modifiable.
   */
  @Override
  public Collection<TextValidator> getValidators() {
    Collection<TextValidator> validators = super.getValidators();
    validators.add(new BadScriptNameValidator());
    return validators;
  }

  /**
   * Compares the canonized name with the limit of 100; only ALREADY_USED_BY_USER counts as a
   * conflict, so other errors such as a bad pattern do not make a name clash here.
   */
  @Override
  public boolean checkForNameOverrideConflict(String name) {
    ScriptNameValidator validator = new DefaultScriptNameValidator(getScriptNamesInUse());
    Collection<ScriptNameError> scriptNameErrors = validator.validate(canonize(name), getMaxTextLength());
    return scriptNameErrors.contains(ScriptNameError.ALREADY_USED_BY_USER);
  }


  /**
   * Links of all items in the imported item's lineage mark which received scripts may be
   * overwritten; when several share a name, the first one seen keeps its link.
   */
  @Override
  protected void fillOverwriteTargets(List<SharedConfigNameTarget> targetList) {
    List<SharedConfigItem> cfgForOverride = lineages.getAllItemsForLineage(cfgItem);
    Set<String> overrideLinks = cfgForOverride.stream().map(SharedConfigItem::getLink).collect(Collectors.toSet());
    ChartEntitiesAgent chartAgent = new ChartEntitiesAgent(cd);
    Collection<ChartScriptInfo> scriptInfos = chartAgent.getReceivedScripts();
    Map<String, String> overrideNamesAndLinks = new HashMap<>();
    for (ChartScriptInfo scriptInfo : scriptInfos) {
      if (overrideLinks.contains(scriptInfo.getSharedLink())) {
        overrideNamesAndLinks.putIfAbsent(scriptInfo.getName(), scriptInfo.getSharedLink());
      }
    }

    // Each valid stored name becomes a target; a name without a matching received script gets a
    // null link.
    for (String name : getScriptNamesInUse()) {
      targetList.add(new SharedConfigNameTarget(name, false, overrideNamesAndLinks.get(name)));
    }
  }


  /**
   * Drops stored names that fail the item-name check with no reserved names, and collects into a
   * set so duplicates collapse.
   */
  private Collection<String> getScriptNamesInUse() {
    return userScriptsStorage.getUserScriptsNames().stream()
        .filter(name -> {
          Collection<ScriptNameError> err = ImportNameValidator.validateScriptItemName(name, Collections.emptyList());
          return err.isEmpty();
        }).collect(Collectors.toSet());
  }

  /**
   * The canonized share name is the base for both the default name and its numbered variants.
   */
  @Override
  protected String getNameFromConfig() {
    return canonize(cfgItem.getShareName());
  }

  /**
   * Numbered variant joined by an underscore: count 2 on "My Study" gives "My_Study_2".
   */
  @Override
  protected String getNextName(int count) {
    return String.format("%s_%d", getNameFromConfig(), count++);
  }

  private static String canonize(String name) {
    return REPLACING_PATTERN.matcher(name).replaceAll("_");
  }

  /**
   * Reports only the first error: a pattern mismatch gets BAD_NAME, any other error gets the
   * import action's message. Hidden-group studies are passed as the names to check against, and
   * null means valid.
   */
  private static class BadScriptNameValidator extends TextValidator {
    @Override
    protected String getErrorMessage(String text) {
      Collection<ScriptNameError> scriptNameErrors = ImportNameValidator.validateScriptItemName(text, StudiesGroups.HIDDEN_GROUP.getStudies());
      if (!scriptNameErrors.isEmpty()) {
        ScriptNameError firstError = scriptNameErrors.iterator().next();
        if (firstError == ScriptNameError.DOESNT_MATCH_PATTERN) {
          return ImportScriptsNamesProvider.BAD_NAME;
        }
        return OnImportScriptIndicatorAction.getErrorMessage(firstError);
      }
      return null;
    }
  }

}
