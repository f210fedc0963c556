/*
 * Keeps the shared state of entity-based pie chart models: the chart values, a map from each value
 * to its entity, ghost values per value, the entity selection and two listener lists. Subclasses
 * rebuild the values in doRecalculate through clearAllValues, addValue and addGhostValue;
 * recalculate then notifies data listeners before selection listeners. A selection change either
 * reruns that recalculation or only notifies selection listeners, depending on whether the
 * entities involved already have values of their own.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractEntityPieChartModel<T> implements EntityPieChartModel<T> {

    /**
     * Changes to the minimum percent smaller than this are ignored, so no recalculation runs.
     */
    private static final double MIN_PERCENT_ACCURACY = 1e-6;

    private final Set<T> selection = new HashSet<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();

    private List<PieChartValue> values = new ArrayList<>();
    private Map<PieChartValue, T> valuesToEntities = new HashMap<>();

    private final List<Runnable> dataListeners = new ArrayList<>();

    private Map<PieChartValue, Collection<PieChartGhostValue>> ghostValues = new HashMap<>();

    private double minPercent = 1;

    @Override
    public List<PieChartValue> getValues() {
        // Returns a view of the current list; because clearAllValues assigns new collections, a
        // view obtained earlier keeps showing the old values.
        return Collections.unmodifiableList(values);
    }

    @Override
    public Collection<PieChartGhostValue> getGhostValues(PieChartValue value) {
        return Collections.unmodifiableCollection(ghostValues.getOrDefault(value, Collections.emptySet()));
    }

    @Override
    public void setMinPercent(double newMinPercent) {
        if (Math.abs(minPercent - newMinPercent) < MIN_PERCENT_ACCURACY)
            return;

        minPercent = newMinPercent;
        recalculate();
    }

    public final void recalculate() {
        doRecalculate();
        fireDataListeners();
        fireSelectionListeners();
    }

    protected abstract void doRecalculate();

    @Override
    public void setSelection(Set<PieChartValue> selection) {
        // Values without an entity, such as the OTHERS and empty values, map to null here and are
        // dropped.
        Set<T> newEntitySelection = selection.stream()
                .map(this::getEntity)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        setEntitySelection(newEntitySelection);
    }

    @Override
    public Set<PieChartValue> getSelectedValues() {
        return values.stream()
                .filter(value -> selection.contains(getEntity(value)))
                .collect(Collectors.toSet());
    }

    private void fireDataListeners() {
        dataListeners.forEach(Runnable::run);
    }

    @Override
    public void addDataChangeListener(Runnable listener) {
        dataListeners.add(listener);
    }

    @Override
    public void removeDataChangeListener(Runnable listener) {
        dataListeners.remove(listener);
    }

    private void fireSelectionListeners() {
        selectionListeners.forEach(Runnable::run);
    }

    @Override
    public void addSelectionChangeListener(Runnable listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionChangeListener(Runnable listener) {
        selectionListeners.remove(listener);
    }

    protected void clearAllValues() {
        values = new ArrayList<>();
        valuesToEntities = new HashMap<>();
        ghostValues = new HashMap<>();
    }

    protected void addValue(T entity, PieChartValue value) {
        values.add(value);
        valuesToEntities.put(value, entity);
    }

    protected void addGhostValue(PieChartValue value, PieChartGhostValue ghostValue) {
        ghostValues
                .computeIfAbsent(value, key -> new ArrayList<>())
                .add(ghostValue);
    }

    protected double getMinPercent() {
        return minPercent;
    }

    @Override
    public void setEntitySelection(Set<T> newSelection) {
        // Replacing the selection with an equal set does nothing, not even notifying listeners.
        if (Objects.equals(newSelection, selection))
            return;

        // Must be computed before the selection field is overwritten, since it compares the old
        // set with the new one.
        boolean recalculate = recalculateOnSelectionChange(selection, newSelection);

        selection.clear();
        selection.addAll(newSelection);

        if (recalculate) {
            recalculate();
        } else {
            fireSelectionListeners();
        }
    }

    protected boolean recalculateOnSelectionChange(Set<T> selection, Set<T> newSelection) {
        // An entity never passed to addValue (in the default model, one grouped into OTHERS)
        // forces a rebuild so its ghost values change; e.g. with values for A and B, changing {A}
        // to {A, C} recalculates, while {A} to {B} only fires selection listeners.
        boolean affectsExistingValuesOnly = valuesToEntities.values().containsAll(selection)
                && valuesToEntities.values().containsAll(newSelection);

        return !affectsExistingValuesOnly;
    }

    @Override
    public Set<T> getEntitySelection() {
        return Collections.unmodifiableSet(selection);
    }

    @Override
    public T getEntity(PieChartValue value) {
        return valuesToEntities.getOrDefault(value, null);
    }
}
