// Stand-in for the chart engine (com.fenvetro.toschart): told of the values of a chart's studies.
package com.fenvetro.toschart.studyobserver.api;

import java.util.List;

public interface StudiesValuesListener {
    /**
     * Takes the latest values of the chart's studies.
     */
    void onValuesChanged(List<StudyInfo> newValues);
}
