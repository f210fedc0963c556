/*
 * Forwards chart script, candlestick pattern, script revision history and named style and study
 * set requests to a ChartEntitiesCentral held in the inherited central field, and checks that
 * field for null before each use. While it is null, lookups return empty collections or
 * Optional.empty(), saves and removals do nothing, and revision calls return futures that have
 * already failed. Keyed entities are turned into ChartEntityInfo.Key values and sent through three
 * private helpers for save, read and remove. Two single-slot listeners receive a script uuid when
 * notified, one for revision updates and one for shared links.
 */
package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.tos.chart.ChartScriptHistoryRevisionLimits;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.toschart.model.ChartScript;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChartEntitiesAgent extends BaseAgent<ChartEntitiesCentral> {
    /**
     * Each listener field holds one consumer; a later setter call replaces the earlier one, and
     * null turns notification off.
     */
    private Consumer<String> revisionListener;
    private Consumer<String> sharedLinkListener;

    public ChartEntitiesAgent(ContextDescriptor cd) {
        // The agent is bound to the central registered under ChartEntitiesCentral.KEY, and every
        // method below reads the inherited central field, which may be null.
        super(cd, ChartEntitiesCentral.KEY);
    }

    public void setSharedLinkListener(Consumer<String> sharedLinkListener) {
        this.sharedLinkListener = sharedLinkListener;
    }

    /**
     * Despite the plural name, only the single consumer set by setSharedLinkListener is called,
     * and the call does nothing when none is set.
     */
    public void alertSharedLinkListeners(String uuid) {
        if (sharedLinkListener != null) {
            sharedLinkListener.accept(uuid);
        }
    }

    public Collection<ChartScript> getAllScripts() {
        if (central == null) {
            return Collections.emptyList();
        }
        return central.getAllScripts();
    }

    /**
     * With no central this answers false, so callers cannot tell a missing script from an
     * uninitialized central.
     */
    public boolean scriptExists(String scriptUuid, boolean candlestick) {
        if (central == null) {
            return false;
        }
        return central.scriptExists(scriptUuid, candlestick);
    }

    public void saveScript(ChartScript script) {
        if (central == null) {
            return;
        }
        central.saveScript(script);
    }

    public void removeScript(String uuid) {
        if (central == null) {
            return;
        }
        central.removeScript(uuid);
    }

    public Collection<String> getAllCandlestickPatternIds()
    {
        if (central == null) {
            return Collections.emptyList();
        }
        return central.getAllCandlestickPatternIds();
    }

    public void saveCandlestickPattern(ChartScript script) {
        if (central == null) {
            return;
        }
        central.saveCandlestickPattern(script);
    }

    public void setScriptRevisionsListener(Consumer<String> revisionListener) {
        this.revisionListener = revisionListener;
    }

    @NotNull public CompletionStage<List<ChartScriptRevisionInfo>> loadScriptRevisions(String scriptUuid) {
        if (central == null) {
            return failWhenCentralIsNull();
        }
        return central.loadScriptRevisions(scriptUuid);
    }

    @NotNull public CompletionStage<String> loadRevisionCode(String scriptUuid, String revisionUuid) {
        if (central == null) {
            return failWhenCentralIsNull();
        }
        return central.loadRevisionCode(scriptUuid, revisionUuid);
    }

    @NotNull
    public CompletionStage<ChartScriptHistoryRevisionLimits> getScriptHistoryRevisionLimits() {
        if (central == null) {
            return failWhenCentralIsNull();
        }
        return central.getScriptHistoryRevisionLimits();
    }

    public CompletionStage<Void> updateTagForRevision(@NotNull String scriptUuid, @NotNull String revisionUuid, @Nullable String newTag) {
        if (central == null) {
            return failWhenCentralIsNull();
        }
        return central.updateHistoricalRevisionTag(scriptUuid, revisionUuid, newTag);
    }

    @NotNull public CompletionStage<Void> removeRevisionsExceedingLimit(@NotNull String scriptUuid) {
        if (central == null) {
            return failWhenCentralIsNull();
        }
        return central.removeRevisionsExceedingLimit(scriptUuid);
    }

    /**
     * The name and the STYLE_SET type together form the key, so saving again under the same name
     * goes to the same key as getEncodedStyleSet and removeStyleSet.
     */
    public void saveStyleSet(String name, String encodedValue) {
        saveChartSetEntity(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.STYLE_SET), encodedValue);
    }

    public void savePublicStyleSet(String name, String encodedValue) {
        // Writing public style sets requires the ACCESS_SYSTEM_CHARTS staff permission and is
        // silently skipped otherwise; removePublicStyleSet has the same check, while reading
        // public sets and listing their names does not.
        if (!UserPassportProperty.isAllowed(cd, StaffPermission.ACCESS_SYSTEM_CHARTS)) {
            return;
        }
        saveChartSetEntity(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.PUBLIC_STYLE_SET), encodedValue);
    }

    /**
     * Uses STYLE_SET; getEncodedPublicStyleSet builds its key from the same name with
     * PUBLIC_STYLE_SET instead.
     */
    public Optional<String> getEncodedStyleSet(String name) {
        return getChartEntityValue(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.STYLE_SET));
    }

    public Optional<String> getEncodedPublicStyleSet(String name) {
        return getChartEntityValue(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.PUBLIC_STYLE_SET));
    }

    /**
     * Returns an empty collection while central is null.
     */
    public Collection<ChartScriptInfo> getReceivedScripts() {
        if (central == null) {
            return Collections.emptyList();
        }
        return central.getReceivedScripts();
    }

    public void removeStyleSet(String name) {
        removeChartSetEntity(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.STYLE_SET));
    }

    public void removePublicStyleSet(String name) {
        if (!UserPassportProperty.isAllowed(cd, StaffPermission.ACCESS_SYSTEM_CHARTS)) {
            return;
        }
        removeChartSetEntity(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.PUBLIC_STYLE_SET));
    }

    public void saveStudySet(String name, String encodedValue) {
        saveChartSetEntity(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.STUDY_SET), encodedValue);
    }

    public Optional<String> getEncodedStudySet(String name) {
        return getChartEntityValue(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.STUDY_SET));
    }

    public void removeStudySet(String name) {
        removeChartSetEntity(ChartEntityInfo.Key.createSetKey(name, ChartEntityInfo.Type.STUDY_SET));
    }

    /**
     * Name listings pass the entity type to getAllSetNames, so each listing covers only one of the
     * three set types.
     */
    public Collection<String> getAllStyleSetNames() {
        if (central == null) {
            return Collections.emptyList();
        }
        return central.getAllSetNames(ChartEntityInfo.Type.STYLE_SET);
    }

    public Collection<String> getAllPublicStyleSetNames() {
        if (central == null) {
            return Collections.emptyList();
        }
        return central.getAllSetNames(ChartEntityInfo.Type.PUBLIC_STYLE_SET);
    }

    public Collection<String> getAllStudySetNames() {
        if (central == null) {
            return Collections.emptyList();
        }
        return central.getAllSetNames(ChartEntityInfo.Type.STUDY_SET);
    }

    /**
     * Default keys are built from the type alone, with no name, unlike the set keys above.
     */
    public Optional<String> getEncodedStudiesDefaults() {
        return getChartEntityValue(ChartEntityInfo.Key.createDefaultKey(ChartEntityInfo.Type.STUDY_DEFAULT));
    }

    public void saveStudiesDefaults(String encodedValue) {
        saveChartSetEntity(ChartEntityInfo.Key.createDefaultKey(ChartEntityInfo.Type.STUDY_DEFAULT), encodedValue);
    }

    public Optional<String> getEncodedPatternsDefaults() {
        return getChartEntityValue(ChartEntityInfo.Key.createDefaultKey(ChartEntityInfo.Type.PATTERNS_DEFAULT));
    }

    public void savePatternsDefaults(String encodedValue) {
        saveChartSetEntity(ChartEntityInfo.Key.createDefaultKey(ChartEntityInfo.Type.PATTERNS_DEFAULT), encodedValue);
    }

    /**
     * Shared by set saves and the two defaults saves despite its name; a missing central drops the
     * value with no error or return value.
     */
    private void saveChartSetEntity(ChartEntityInfo.Key key, String encodedValue) {
        if (central == null) {
            return;
        }
        central.saveEntity(key, encodedValue);
    }

    /**
     * Returns Optional.empty() both when the central is missing and when the central has no value,
     * so the two cases look the same to callers.
     */
    private Optional<String> getChartEntityValue(ChartEntityInfo.Key key) {
        if (central == null) {
            return Optional.empty();
        }
        return central.getEntity(key);
    }

    private void removeChartSetEntity(ChartEntityInfo.Key key) {
        if (central == null) {
            return;
        }
        central.removeEntity(key);
    }

    /**
     * Package-private, so only code in this package can fire revision notifications; nothing
     * happens while no listener is set.
     */
    void notifyRevisionUpdateListeners(String scriptUuid) {
        if (revisionListener == null) return;
        revisionListener.accept(scriptUuid);
    }

    /**
     * Generic so one helper fits every return type; each call builds a new, already failed future
     * instead of sharing one instance.
     */
    private static <R> CompletableFuture<R> failWhenCentralIsNull() {
        CompletableFuture<R> future = new CompletableFuture<>();
        future.completeExceptionally(new RuntimeException("ChartEntitiesCentral still not initialized"));
        return future;
    }

}
