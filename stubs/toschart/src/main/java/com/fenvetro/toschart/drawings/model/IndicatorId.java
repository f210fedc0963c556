// Stand-in for the chart engine (com.fenvetro.toschart): the indicator a drawing belongs to.
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;

/**
 * The id of an indicator that drawings are kept under; ids with the same text are equal.
 */
public final class IndicatorId implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;

    public IndicatorId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof IndicatorId && id.equals(((IndicatorId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
