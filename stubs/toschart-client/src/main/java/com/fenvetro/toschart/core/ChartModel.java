// Stand-in for the chart engine (com.fenvetro.toschart): the stored state of a chart.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.model.StyleSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is stored of a chart: its group, symbol, style, indicators and old drawings.
 */
public class ChartModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId = "default";
    private String symbol = "";
    private StyleSettings styleSettings = new StyleSettings();
    private final List<Indicator> indicators = new ArrayList<>();
    private transient OldDrawingStorage drawingStorage;

    /**
     * The group of linked charts the chart belongs to.
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public StyleSettings getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(StyleSettings styleSettings) {
        this.styleSettings = styleSettings;
    }

    /**
     * The indicators of the chart; the list is the model's own.
     */
    public List<Indicator> getIndicators() {
        return indicators;
    }

    /**
     * The drawings stored with the chart in the old way, before they were kept on the server; they
     * are migrated when the chart is read, so they are not stored again.
     */
    public OldDrawingStorage getDrawingStorage() {
        if (drawingStorage == null) {
            drawingStorage = new OldDrawingStorage();
        }
        return drawingStorage;
    }

    public void setDrawingStorage(OldDrawingStorage drawingStorage) {
        this.drawingStorage = drawingStorage;
    }
}
