// Stand-in for the chart engine (com.fenvetro.toschart): the stored groups of linked charts.
package com.fenvetro.toschart.facade.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartGroupManagerPersistence implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<ChartGroupPersistence> groups;

    public ChartGroupManagerPersistence(List<ChartGroupPersistence> groups) {
        this.groups = new ArrayList<>(groups);
    }

    public List<ChartGroupPersistence> getGroups() {
        return Collections.unmodifiableList(groups);
    }
}
