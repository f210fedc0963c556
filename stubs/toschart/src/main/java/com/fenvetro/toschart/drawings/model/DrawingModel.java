// Stand-in for the chart engine (com.fenvetro.toschart): one drawing on a chart.
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;

/**
 * A drawing, known by its guid; drawings with the same guid are equal.
 */
public class DrawingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String guid;

    public DrawingModel(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && guid.equals(((DrawingModel) o).guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public String toString() {
        return "DrawingModel{guid='" + guid + "'}";
    }
}
