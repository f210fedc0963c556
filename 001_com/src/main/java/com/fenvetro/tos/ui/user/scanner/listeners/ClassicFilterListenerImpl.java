/*
 * Chains classic filter events: each one goes first to the optional parent and then to the
 * callback set here, so a setter replaces only the local callback and never stops the parent from
 * running. A null parent or a null callback is simply skipped, which lets the same class serve as
 * the root of a chain or as a link within it.
 */
package com.fenvetro.tos.ui.user.scanner.listeners;

import com.fenvetro.tos.ui.user.scanner.FilterProcessorPanelModel;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ClassicFilterListenerImpl extends FilterListenerImpl implements ClassicFilterListener {

    private Consumer<FilterProcessorPanelModel> onScanFieldChange;
    private Runnable onLowHighValuesChange;
    private Runnable onOptionTypeChange;

    /**
     * Kept apart from the base class's parent because the classic events are only declared on
     * ClassicFilterListener.
     */
    private final ClassicFilterListener parent;

    public ClassicFilterListenerImpl(@Nullable ClassicFilterListener parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void onScanFieldChange(FilterProcessorPanelModel filter) {
        if(parent != null)
            parent.onScanFieldChange(filter);
        if(onScanFieldChange != null)
            onScanFieldChange.accept(filter);
    }

    @Override
    public void onLowHighValuesChange() {
        if(parent != null)
            parent.onLowHighValuesChange();
        if(onLowHighValuesChange != null)
            onLowHighValuesChange.run();
    }

    @Override
    public void onOptionTypeChange() {
        if(parent != null)
            parent.onOptionTypeChange();
        if(onOptionTypeChange != null)
            onOptionTypeChange.run();
    }

    @Override
    public void setOnScanFieldChange(Consumer<FilterProcessorPanelModel> onScanFieldChange) {
        this.onScanFieldChange = onScanFieldChange;
    }

    @Override
    public void setOnLowHighValuesChange(Runnable onLowHighValuesChange) {
        this.onLowHighValuesChange = onLowHighValuesChange;
    }

    @Override
    public void setOnOptionTypeChange(Runnable onOptionTypeChange) {
        this.onOptionTypeChange = onOptionTypeChange;
    }
}
