// Stand-in for the chart engine (com.fenvetro.toschart): the drawings a chart kept with its own
// settings, before drawings were stored on the server.
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The drawings of each symbol, by the indicator they are drawn on. The map is the storage's own.
 */
public class OldDrawingStorage {
    private Map<String, Map<IndicatorId, Set<DrawingModel>>> instruments = new HashMap<>();

    public Map<String, Map<IndicatorId, Set<DrawingModel>>> getInstruments() {
        return instruments;
    }

    public void setInstruments(Map<String, Map<IndicatorId, Set<DrawingModel>>> instruments) {
        this.instruments = instruments;
    }
}
