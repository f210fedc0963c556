/*
 * Adapts ChartEntitiesAgent storage to the charting ScriptConfigurationProvider, converting
 * between ChartScript and ScriptCode in both directions with ChartEntitiesConverter. Saving,
 * removing and listing go straight to the agent, while revision history is gated by user
 * permission and script existence.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.utils.ChartEntitiesConverter;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Provides scripts, candlestick patterns and script revisions through a {@link ChartEntitiesAgent}.
 */
public final class TosScriptConfigurationProvider implements ScriptConfigurationProvider {

  private final ChartEntitiesAgent chartEntitiesAgent;
  /**
   * Kept for permission lookups and to build revision providers for individual scripts.
   */
  private final ContextDescriptor cd;

  public TosScriptConfigurationProvider(ContextDescriptor cd) {
    this.chartEntitiesAgent = new ChartEntitiesAgent(cd);
    this.cd = cd;
  }

  /**
   * @return all stored scripts converted to script codes
   */
  @Override
  public Collection<ScriptCode> getScriptRepository() {
    Collection<ChartScript> chartScripts = chartEntitiesAgent.getAllScripts();
    // Converts the whole collection at once, so the agent's ChartScript type is never exposed to
    // callers.
    return ChartEntitiesConverter.convertChartScriptCollection(chartScripts);
  }

  @Override
  public Collection<String> getCandlestickRepository() {
    return chartEntitiesAgent.getAllCandlestickPatternIds();
  }

  @Override
  public void setScript(ScriptCode scriptCode) {
    ChartScript chartScript = ChartEntitiesConverter.convertScriptCode(scriptCode);
    chartEntitiesAgent.saveScript(chartScript);
  }

  @Override
  public void removeScript(String id) {
    chartEntitiesAgent.removeScript(id);
  }

  @Override
  public void saveUserCandlestickPattern(ScriptCode scriptCode) {
    ChartScript chartScript = ChartEntitiesConverter.convertScriptCode(scriptCode);
    // Uses the same conversion as setScript; only the agent's storage call differs.
    chartEntitiesAgent.saveCandlestickPattern(chartScript);
  }

  @NotNull
  @Override
  public Optional<ScriptRevisionsProvider> getRevisionsProvider(@NotNull String scriptUuid) {
    // Users without version-history permission get an empty Optional, as do unknown scripts below.
    if (!UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.ACCESS_THINKSCRIPT_VERSION_HISTORY)) {
      return Optional.empty();
    }
    if (!chartEntitiesAgent.scriptExists(scriptUuid, false)) {
      return Optional.empty();
    }
    // Each call creates a new provider with its own derived context, which the caller releases by
    // closing it.
    return Optional.of(new ToschartScriptRevisionProvider(cd, scriptUuid));
  }
}
