package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import java.util.Set;

/**
 * An extension of the {@link PieChartModel} that holds selection as a set of entities
 * Each value has an entity that corresponds to it, but for the "OTHERS" and empty values there is no entity to match
 */
public interface EntityPieChartModel<T> extends PieChartModel {

    /**
     * Null where no entity matches, as for the OTHERS and empty values.
     */
    T getEntity(PieChartValue value);

    void setEntitySelection(Set<T> selection);

    Set<T> getEntitySelection();
}
