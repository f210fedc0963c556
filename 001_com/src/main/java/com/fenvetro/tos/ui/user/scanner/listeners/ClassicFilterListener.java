package com.fenvetro.tos.ui.user.scanner.listeners;

import com.fenvetro.tos.ui.user.scanner.FilterProcessorPanelModel;

import java.util.function.Consumer;

public interface ClassicFilterListener extends FilterListener {

    /**
     * In ClassicFilterListenerImpl the parent's callback runs first, then the one given to
     * setOnScanFieldChange.
     */
    void onScanFieldChange(FilterProcessorPanelModel filter);

    void onLowHighValuesChange();

    void onOptionTypeChange();

    /**
     * Method allowing to set another {@code onScanFieldChange} callback for UI element, that changed it's value.
     * In this case, the default callback call can be overwritten.
     *
     * @param onScanFieldChange another (additional)
     *                          {@link java.util.function.Consumer}, which will be called instead of the previous one.
     */
    void setOnScanFieldChange(Consumer<FilterProcessorPanelModel> onScanFieldChange);

    /**
     * Method allowing to set another {@code onLowHighValuesChange} callback for UI element,
     * that changed it's value. In this case, the default callback call can be overwritten.
     *
     * @param onLowHighValuesChange custom callback
     */
    void setOnLowHighValuesChange(Runnable onLowHighValuesChange);

    /**
     * Method allowing to set another {@code onOptionTypeChange} callback for UI element, which changed it's value.
     * In this case, the default callback call can be overwritten.
     *
     * @param onOptionTypeChange custom callback
     */
    void setOnOptionTypeChange(Runnable onOptionTypeChange);
}
