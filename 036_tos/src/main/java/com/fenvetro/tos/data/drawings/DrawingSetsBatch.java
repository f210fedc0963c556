/*
 * A Serializable wrapper around a set of DrawingSet objects. equals and hashCode delegate to that
 * set.
 */
package com.fenvetro.tos.data.drawings;

import com.fenvetro.toschart.drawings.model.DrawingSet;

import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DrawingSetsBatch implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Set<DrawingSet> drawingSets;

    /**
     * The set is stored by reference, not copied. Later changes the caller makes to it show up in
     * getDrawingSets and change hashCode. The set must be non-null, because equals and hashCode
     * call it.
     */
    public DrawingSetsBatch(@NotNull Set<DrawingSet> drawingSets) {
        this.drawingSets = drawingSets;
    }

    @NotNull
    public Set<DrawingSet> getDrawingSets() {
        return drawingSets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrawingSetsBatch that = (DrawingSetsBatch) o;
        return drawingSets.equals(that.drawingSets);
    }

    @Override
    public int hashCode() {
        return drawingSets.hashCode();
    }
}
