package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The saved revisions of one user script, for the script editor's history: loading them and
 * their code, tagging them and trimming them to the limits. The program that keeps the scripts
 * hands the implementation in.
 */
public interface ScriptRevisionsProvider {
    /**
     * How many revisions of a script are kept.
     */
    interface RevisionsSettings {
        int getNonTaggedRevisionsLimit();

        int getTaggedRevisionsLimit();
    }

    @NotNull
    CompletionStage<List<ChartScriptRevisionInfo>> loadScriptRevisions();

    @NotNull
    CompletionStage<String> loadRevisionCode(String revisionUuid);

    /**
     * Sets the listener told each time the revisions of the script change.
     */
    void setScriptRevisionsListener(@NotNull Runnable listener);

    /**
     * Sets the tag of the revision; a null tag removes it.
     */
    CompletionStage<Void> updateRevisionTag(@NotNull String revisionUuid, @Nullable String newTag);

    CompletionStage<RevisionsSettings> loadRevisionsSettings();

    CompletionStage<Void> removeRevisionsExceedingLimit();

    /**
     * Stops the requests still running; the provider is not used afterwards.
     */
    void close();
}
