// Stand-in for the chart engine (com.fenvetro.toschart): a drawing set with its drawings.
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A drawing set of a symbol: its info and its drawings by indicator.
 */
public class DrawingSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final DrawingSetInfo drawingSetInfo;
    private final Map<IndicatorId, Set<DrawingModel>> drawings;

    public DrawingSet(String symbol, DrawingSetInfo drawingSetInfo, Map<IndicatorId, Set<DrawingModel>> drawings) {
        this.symbol = symbol;
        this.drawingSetInfo = drawingSetInfo;
        this.drawings = drawings;
    }

    public String getSymbol() {
        return symbol;
    }

    public DrawingSetInfo getDrawingSetInfo() {
        return drawingSetInfo;
    }

    public Map<IndicatorId, Set<DrawingModel>> getDrawings() {
        return drawings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DrawingSet that = (DrawingSet) o;
        return Objects.equals(symbol, that.symbol) && Objects.equals(drawingSetInfo, that.drawingSetInfo) &&
            Objects.equals(drawings, that.drawings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, drawingSetInfo, drawings);
    }
}
