/*
 * Bundles the parts of a scanner formula: watch sections, processors, histogram expressions and
 * excluded watchlists. Each list is held behind a read-only view. The three-argument constructor
 * supplies an empty excluded-watchlist list.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import java.util.Collections;
import java.util.List;

public class FormulaModel {
    private final List<WatchSectionContainer> watch_sections;
    private final List<ScanElementProcessor> processors;
    private final List<Expression> histograms;
    private final List<WatchSectionContainer> excludedWatchlists;

    public FormulaModel(List<WatchSectionContainer> watch_sections, List<ScanElementProcessor> processors,
        List<Expression> histograms, List<WatchSectionContainer> excludedWatchlists) {

        // unmodifiableList wraps the list without copying it. The caller's later changes still
        // show through the getters, and a null argument throws NullPointerException here.
        this.watch_sections = Collections.unmodifiableList(watch_sections);
        this.processors = Collections.unmodifiableList(processors);
        this.histograms = Collections.unmodifiableList(histograms);
        this.excludedWatchlists = Collections.unmodifiableList(excludedWatchlists);
    }

    public FormulaModel(List<WatchSectionContainer> watch_sections, List<ScanElementProcessor> processors,
        List<Expression> histograms) {
        // Collections.emptyList is already immutable, so the four-argument constructor can wrap it
        // like the other lists.
        this(watch_sections, processors, histograms, Collections.emptyList());
    }

    public List<WatchSectionContainer> getWatchSections() {
        return watch_sections;
    }

    public List<ScanElementProcessor> getProcessors() {
        return processors;
    }

    public List<Expression> getHistograms() {
        return histograms;
    }

    public List<WatchSectionContainer> getExcludedWatchlists() {
        return excludedWatchlists;
    }
}
