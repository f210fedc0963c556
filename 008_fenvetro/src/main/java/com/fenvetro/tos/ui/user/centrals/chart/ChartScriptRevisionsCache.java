package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.util.LRUCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps revision lists per script and revision code per revision UUID separately, so a listed
 * revision may have no code here and getRevisionCode can return null for it.
 */
class ChartScriptRevisionsCache {
    private final LRUCache<String, String> revisionsCode = new LRUCache<>(ChartScriptRevisionsCache.class.getSimpleName(), 100);
    private final Map<String, List<ChartScriptRevisionInfo>> scriptRevisions = new HashMap<>();

    public void putRevisionCode(@NotNull String revisionUuid, @NotNull String revisionCode) {
        revisionsCode.put(revisionUuid, revisionCode);
    }

    /**
     * Replaces the script's list and drops code only for revisions that left it. For example, old
     * {a, b} and new {b, c} removes code for a only; the first list stored for a script removes
     * nothing.
     */
    public void updateScriptRevisions(@NotNull String scriptUuid, @NotNull List<ChartScriptRevisionInfo> newRevisions) {
        List<ChartScriptRevisionInfo> outdated = scriptRevisions.put(scriptUuid, newRevisions);
        if (outdated == null) {
            return;
        }
        Set<String> newUuids = newRevisions.stream()
            .map(ChartScriptRevisionInfo::getUuid)
            .collect(Collectors.toSet());
        outdated.stream()
            .map(ChartScriptRevisionInfo::getUuid)
            .filter(uuid -> !newUuids.contains(uuid))
            .forEach(revisionsCode::remove);
    }

    @Nullable
    public String getRevisionCode(@NotNull String revisionUuid) {
        return revisionsCode.get(revisionUuid);
    }

    @Nullable
    public List<ChartScriptRevisionInfo> getRevisionsForScript(@NotNull String scriptUuid) {
        return scriptRevisions.get(scriptUuid);
    }

    /**
     * Clears only the revision lists; stored revision code stays in revisionsCode.
     */
    public void clearAllRevisions() {
        scriptRevisions.clear();
    }

    /**
     * Drops the script's list together with the code of every revision in it.
     */
    public void removeRevisionsWithCode(@NotNull String scriptUuid) {
        List<ChartScriptRevisionInfo> removedRevisions = scriptRevisions.remove(scriptUuid);
        if (removedRevisions == null) {
            return;
        }
        removedRevisions.stream()
            .map(ChartScriptRevisionInfo::getUuid)
            .forEach(revisionsCode::remove);
    }

    /**
     * Unlike removeRevisionsWithCode, this keeps the revisions' code.
     */
    public void removeRevisions(String scriptUuid) {
        scriptRevisions.remove(scriptUuid);
    }

    /**
     * Replaces the matching element in place in the stored list, so lists passed to
     * updateScriptRevisions must support set. Returns false when the script or revision is not
     * listed.
     */
    public boolean updateRevisionTag(@NotNull String scriptUuid, @NotNull String revisionUuid, @Nullable String newTag) {
        List<ChartScriptRevisionInfo> revisions = getRevisionsForScript(scriptUuid);
        if (revisions == null || revisions.isEmpty()) {
            return false;
        }
        for (int i = 0; i < revisions.size(); i++) {
            ChartScriptRevisionInfo revision = revisions.get(i);
            if (revision.getUuid().equals(revisionUuid)) {
                revisions.set(i, updateRevisionWithTag(revision, newTag));
                return true;
            }
        }
        return false;
    }

    /**
     * Copies every field except the tag, which is replaced and may be null.
     */
    private static ChartScriptRevisionInfo updateRevisionWithTag(ChartScriptRevisionInfo revision, String tag) {
        return new ChartScriptRevisionInfo(revision.getScriptUuid(),
            revision.getUuid(),
            tag,
            revision.getCreationTime(),
            revision.getCodeLength());
    }
}
