// Stand-in for the chart engine (com.fenvetro.toschart): a saved set of studies.
package com.fenvetro.toschart.core.chartsets;

import com.fenvetro.toschart.core.Indicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudySet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Indicator> studies;

    public StudySet(List<Indicator> studies) {
        this.studies = new ArrayList<>(studies);
    }

    public List<Indicator> getStudies() {
        return Collections.unmodifiableList(studies);
    }
}
