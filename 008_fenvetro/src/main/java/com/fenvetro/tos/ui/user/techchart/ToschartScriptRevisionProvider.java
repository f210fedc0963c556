/*
 * Exposes one script's revision history through ScriptRevisionsProvider by forwarding each request
 * to a ChartEntitiesAgent bound to a context derived from the caller's. Every stage returned
 * passes through futureOf, which tracks it until completion so close can cancel any still running
 * before detaching the context. Revision change notifications from the agent are filtered to this
 * script and forwarded to the registered listener on the Swing executor.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.chart.ChartScriptHistoryRevisionLimits;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToschartScriptRevisionProvider implements ScriptRevisionsProvider {

  /**
   * Immutable copy of the two revision limits returned by the agent.
   */
  static class ToshcartRevisionSettings implements RevisionsSettings {
    private final int nonTaggedRevisionsLimit;
    private final int taggedRevisionsLimit;

    private ToshcartRevisionSettings(int nonTaggedRevisionsLimit, int taggedRevisionsLimit) {
      this.nonTaggedRevisionsLimit = nonTaggedRevisionsLimit;
      this.taggedRevisionsLimit = taggedRevisionsLimit;
    }

    static RevisionsSettings ofLimits(ChartScriptHistoryRevisionLimits limits) {
      // The untagged limit maps to the non-tagged setting and the tag limit to the tagged one.
      return new ToshcartRevisionSettings(limits.getUntaggedRevisionLimit(), limits.getTagRevisionLimit());
    }

    @Override
    public int getNonTaggedRevisionsLimit() {
      return nonTaggedRevisionsLimit;
    }

    @Override
    public int getTaggedRevisionsLimit() {
      return taggedRevisionsLimit;
    }
  }

  private final ChartEntitiesAgent agent;
  private final ContextDescriptor providerCd;
  private final String scriptUuid;
  /**
   * Outstanding futures keyed by a random id; entries are added in futureOf and removed on the
   * Swing executor once each completes.
   */
  private final Map<String, CompletableFuture<?>> futures = new HashMap<>();
  private Runnable revisionsUpdateListener;

  public ToschartScriptRevisionProvider(ContextDescriptor cd, String scriptUuid) {
    this.scriptUuid = scriptUuid;
    // A separate descriptor is built from cd so close can detach it without affecting the caller's
    // context.
    providerCd = new ContextDescriptor(cd);
    agent = new ChartEntitiesAgent(providerCd);
    agent.setScriptRevisionsListener(this::onRevisionsUpdate);
  }

  @NotNull
  @Override
  public CompletionStage<List<ChartScriptRevisionInfo>> loadScriptRevisions() {
    return futureOf(agent.loadScriptRevisions(scriptUuid));
  }

  @NotNull
  @Override
  public CompletionStage<String> loadRevisionCode(String revisionUuid) {
    return futureOf(agent.loadRevisionCode(scriptUuid, revisionUuid));
  }

  @Override
  public void setScriptRevisionsListener(@NotNull Runnable listener) {
    this.revisionsUpdateListener = listener;
  }

  @Override
  public CompletionStage<Void> updateRevisionTag(@NotNull String revisionUuid, @Nullable String newTag) {
    return futureOf(agent.updateTagForRevision(scriptUuid, revisionUuid, newTag));
  }

  @Override
  public CompletionStage<RevisionsSettings> loadRevisionsSettings() {
    return futureOf(agent.getScriptHistoryRevisionLimits().thenApply(ToshcartRevisionSettings::ofLimits));
  }

  @Override
  public CompletionStage<Void> removeRevisionsExceedingLimit() {
    return futureOf(agent.removeRevisionsExceedingLimit(scriptUuid));
  }

  private void onRevisionsUpdate(String scriptUuid) {
    // Updates for other scripts, or arriving before a listener is set, are dropped.
    if (scriptUuid.equals(this.scriptUuid) && revisionsUpdateListener != null) {
      UiUtils.SWING_EXECUTOR.execute(revisionsUpdateListener);
    }
  }

  @Override
  public void close() {
    // Iterates over a copy because cancelling completes each future, which schedules its removal
    // from the map.
    List<CompletableFuture<?>> futuresToClose = new ArrayList<>(futures.values());
    for (CompletableFuture<?> future : futuresToClose) {
      future.cancel(true);
    }
    providerCd.detachFromParent();
  }

  private <T> CompletionStage<T> futureOf(CompletionStage<T> completionStage) {
    String futureKey = UUID.randomUUID().toString();
    CompletableFuture<T> completableFuture = completionStage.toCompletableFuture();
    futures.put(futureKey, completableFuture);
    completableFuture.whenCompleteAsync((r, t) -> futures.remove(futureKey), UiUtils.SWING_EXECUTOR);
    // Returns the tracked future itself, so a caller cancelling it also triggers the removal
    // above.
    return completableFuture;
  }
}
