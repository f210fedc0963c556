// Stand-in for the chart engine (com.fenvetro.toschart): a study and its plots.
package com.fenvetro.toschart.studyobserver.api;

import java.util.Collections;
import java.util.List;

public class StudyInfo {
    private final String name;
    private final List<PlotInfo> plots;

    public StudyInfo(String name, List<PlotInfo> plots) {
        this.name = name;
        this.plots = Collections.unmodifiableList(plots);
    }

    public String getName() {
        return name;
    }

    public List<PlotInfo> getPlots() {
        return plots;
    }
}
