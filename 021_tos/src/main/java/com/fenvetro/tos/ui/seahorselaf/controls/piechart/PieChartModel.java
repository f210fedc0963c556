package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Model for {@link PieChart} component.
 */
public interface PieChartModel {
    //================================   Data  =========================================

    /**
     * Returns pie chart values to display.
     */
    List<PieChartValue> getValues();

    /**
     * Returns ghost values drawn inside the given value.
     */
    Collection<PieChartGhostValue> getGhostValues(PieChartValue value);

    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets minimal percent for a value to be shown.
     */
    void setMinPercent(double minPercent);

    /**
     * Adds given listener that should be notified on any chart data change that leads to
     * {@link #getValues()} values changes.
     *
     * @param listener listener to add
     */
    void addDataChangeListener(Runnable listener);

    /**
     * Removes specified data change listener.
     *
     * @param listener listener to remove
     */
    void removeDataChangeListener(Runnable listener);

    //================================   Selection  =========================================

    /**
     * Sets selected values.
     */
    void setSelection(Set<PieChartValue> selection);

    /**
     * Selected values in list
     */
    Set<PieChartValue> getSelectedValues();

    /**
     * Adds given listener that should be notified on any chart selection change that leads to
     * {@link #getSelectedValues()} values changes.
     *
     * @param listener listener to add
     */
    void addSelectionChangeListener(Runnable listener);

    /**
     * Removes specified selection change listener.
     *
     * @param listener listener to remove
     */
    void removeSelectionChangeListener(Runnable listener);

    /**
     * @return text to display in center of this pie chart or null if no text should be shown
     */
    PieChartText getText();
}
