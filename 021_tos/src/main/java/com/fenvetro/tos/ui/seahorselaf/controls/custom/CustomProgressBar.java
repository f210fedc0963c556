/*
 * A progress bar that adds a nullable color-scheme getter and a nullable size-scheme getter as
 * bound properties. The constructors forward to JProgressBar unchanged. Each setter compares by
 * reference, stores the value and fires a PropertyChangeEvent that names the property.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

import org.jetbrains.annotations.Nullable;

public class CustomProgressBar extends JProgressBar {

    /**
     * Null means no getter has been assigned. The field starts as null and can be reset to null
     * through the setter.
     */
    @Nullable
    private ResourceGetter<? extends ProgressBarColorScheme> colorSchemeGetter;

    @Nullable
    private ResourceGetter<? extends ProgressBarSizeScheme> sizeSchemeGetter;

    /**
     * This relies on the implicit JProgressBar() call, which gives a horizontal bar with a range
     * of 0 to 100.
     */
    public CustomProgressBar() {}

    public CustomProgressBar(int orient) {
        super(orient);
    }

    public CustomProgressBar(int min, int max) {
        super(min, max);
    }

    public CustomProgressBar(int orient, int min, int max) {
        super(orient, min, max);
    }

    public CustomProgressBar(BoundedRangeModel newModel) {
        super(newModel);
    }

    @Nullable
    public ResourceGetter<? extends ProgressBarColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(
            @Nullable ResourceGetter<? extends ProgressBarColorScheme> value)
    {
        if (colorSchemeGetter == value)
            return;
        // The previous value is captured before it is overwritten so the event carries both old
        // and new. A call that sets null over null returns at the guard and fires nothing.
        final ResourceGetter<? extends ProgressBarColorScheme> oldValue = colorSchemeGetter;
        colorSchemeGetter = value;
        firePropertyChange("colorSchemeGetter", oldValue, value);
    }

    @Nullable
    public ResourceGetter<? extends ProgressBarSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(@Nullable ResourceGetter<? extends ProgressBarSizeScheme> value) {
        if (sizeSchemeGetter == value)
            return;
        final ResourceGetter<? extends ProgressBarSizeScheme> oldValue = sizeSchemeGetter;
        sizeSchemeGetter = value;
        firePropertyChange("sizeSchemeGetter", oldValue, value);
    }
}
