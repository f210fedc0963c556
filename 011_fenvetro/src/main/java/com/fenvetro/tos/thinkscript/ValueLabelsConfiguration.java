/*
 * Keeps the value labels to draw, grouped by bar index, with several allowed per bar, and hands
 * callers read-only views of them. addValueLabel appends to the list of bar cur_bar + offset and
 * creates that list on first use. reset(from) prunes the map from a bar onward.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ValueLabel;
import com.fenvetro.util.tree.IntEntry;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ValueLabelsConfiguration implements ThinkScriptResetSupport {
    private final IntTreeMap<List<ValueLabel>> valueLabels = new IntTreeMap<>();
    /**
     * Built once over the map's entry set, so getAllLabels returns this same wrapper on every call
     * and callers cannot modify through it.
     */
    private final Set<IntEntry<List<ValueLabel>>> unmodifiableLabelsSet =
        Collections.unmodifiableSet(valueLabels.intEntrySet());

    public List<ValueLabel> get(int bar) {
        List<ValueLabel> labels = valueLabels.getByInt(bar);
        // A bar without labels yields null rather than an empty list; the wrapped list cannot be
        // modified by the caller.
        return labels != null ? Collections.unmodifiableList(labels) : null;
    }

    public Set<IntEntry<List<ValueLabel>>> getAllLabels() {
        return unmodifiableLabelsSet;
    }

    @Override
    public void reset(int from) {
        // An empty map returns at once, without building a tail view.
        if (valueLabels.isEmpty()) {
            return;
        }
        valueLabels.tailMapByInt(from).clear();
    }

    @Override
    public void clear() {
    }

    public boolean isEmpty() {
        return valueLabels.isEmpty();
    }

    public void addValueLabel(int cur_bar, int offset, double level, double displayedValue,
        boolean above, CustomColor color)
    {
        // A NaN level or NaN displayed value drops the label silently.
        if (Double.isNaN(level) || Double.isNaN(displayedValue)) {
            return;
        }

        ValueLabel label = new ValueLabel(level, displayedValue, above, color);

        // The target bar is shifted by offset, so cur_bar 100 with offset -2 files the label under
        // bar 98; the local list shadows the field, so this.valueLabels names the map.
        List<ValueLabel> valueLabels = this.valueLabels.getByInt(cur_bar + offset);
        if (valueLabels == null) {
            valueLabels = new ArrayList<ValueLabel>();
            this.valueLabels.putInt(cur_bar + offset, valueLabels);
        }
        valueLabels.add(label);
    }
}
