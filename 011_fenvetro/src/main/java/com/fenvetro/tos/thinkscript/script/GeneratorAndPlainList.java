/*
 * Holds what script generation produced: a GenerationResult, which must be present, and, when
 * built through the package-private constructor, the plain and processed record lists, the list of
 * definitions not cached (kept for tests) and a map of inner class source.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GeneratorAndPlainList {
    private final ListActionRecord plainRecords;
    private final ListActionRecord processedList;
    private final List<String> notCachedDefsForTest;
    private final Map<String, String> innerClassesSource;
    @NotNull
    private final GenerationResult generationResult;

    /**
     * Only generationResult is checked for null; every other value may be null.
     */
    GeneratorAndPlainList(
            ListActionRecord plainRecords,
            ListActionRecord processedList,
            List<String> notCachedDefsForTest,
            Map<String, String> innerClassesSource,
            @NotNull final GenerationResult generationResult
    ) {
        this.plainRecords = plainRecords;
        this.processedList = processedList;
        this.notCachedDefsForTest = notCachedDefsForTest;
        this.innerClassesSource = innerClassesSource;
        this.generationResult =
                Objects.requireNonNull(generationResult, "generationResult");
    }

    /**
     * Result-only form: every getter except getGenerationResult then returns null.
     */
    public GeneratorAndPlainList(@NotNull final GenerationResult generationResult) {
        this(null, null, null, null, generationResult);
    }

    @NotNull
    public GenerationResult getGenerationResult() {
        return generationResult;
    }

    /**
     * Returns null when the object was built with the result-only constructor.
     */
    public ListActionRecord getProcessedList() {
        return processedList;
    }

    public List<String> getAllNotCachedDefsForTest() {
        return notCachedDefsForTest;
    }

    public Map<String, String> getInnerClassesSource() {
        return innerClassesSource;
    }
}
