// Stand-in for the chart engine (com.fenvetro.toschart): a stored group of linked charts.
package com.fenvetro.toschart.facade.persistence;

import com.fenvetro.toschart.drawings.OldDrawingStorage;

import java.io.Serializable;

public class ChartGroupPersistence implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String groupId;
    private final OldDrawingStorage groupDrawings;

    public ChartGroupPersistence(String groupId, OldDrawingStorage groupDrawings) {
        this.groupId = groupId;
        this.groupDrawings = groupDrawings;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The drawings the charts of the group shared, as stored in the old way.
     */
    public OldDrawingStorage getGroupDrawings() {
        return groupDrawings;
    }
}
