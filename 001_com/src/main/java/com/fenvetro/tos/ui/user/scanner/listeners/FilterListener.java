package com.fenvetro.tos.ui.user.scanner.listeners;

import java.util.function.Consumer;

/**
 * Basic add and remove events shared by all filter listener kinds.
 */
public interface FilterListener {

    /**
     * From ThinkScriptFiltersModel, index is the filter count before the new filter was added.
     */
    void onAdd(int index);

    /**
     * Carries no index, so receivers cannot tell which filter was removed.
     */
    void onRemove();

    /**
     * Method allowing to set another {@code onAdd} callback for UI element,
     * that caused adding (or changing value of) custom expression-filter.
     * In this case, the default callback call can be overwritten.
     *
     * @param onAdd custom callback
     */
    void setOnAdd(Consumer<Integer> onAdd);

    /**
     * Method allowing to set another {@code onRemove} callback for UI element,
     * that caused removal of custom expression-filter.
     * In this case, the default callback call can be overridden.
     *
     * @param onRemove custom callback
     */
    void setOnRemove(Runnable onRemove);
}
