/*
 * Groups drawing models by indicator id for transfer as one Serializable unit. equality, hashing
 * and toString all delegate to the wrapped map. getDrawingIds collects the guids of every drawing
 * across all indicators.
 */
package com.fenvetro.tos.data.drawings;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Data object to aggregate a batch of drawings by indicator id.
 */
public class DrawingsBatch implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<IndicatorId, Set<DrawingModel>> drawings;

    public DrawingsBatch(@NotNull Map<IndicatorId, Set<DrawingModel>> drawings) {
        // A null map fails here with a NullPointerException, so the other methods can use the map
        // without checks.
        this.drawings = Objects.requireNonNull(drawings);
    }

    @NotNull
    public Map<IndicatorId, Set<DrawingModel>> getDrawings() {
        return drawings;
    }

    @NotNull
    public Set<String> getDrawingIds() {
        // Flattens every indicator's set and collects the guids into a new set on each call.
        // Duplicate guids collapse, so if indicator A holds d1 and d2 and indicator B holds
        // another model with d2's guid, the result has two ids.
        return drawings.values().stream()
            .flatMap(Collection::stream)
            .map(DrawingModel::getGuid)
            .collect(Collectors.toSet());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrawingsBatch that = (DrawingsBatch) o;
        // Two batches are equal when their maps are equal, with the same indicator keys and equal
        // drawing sets.
        return drawings.equals(that.drawings);
    }

    @Override
    public int hashCode() {
        return drawings.hashCode();
    }

    @Override
    public String toString() {
        return "DrawingsBatch{" +
            "drawings=" + drawings +
            '}';
    }
}
