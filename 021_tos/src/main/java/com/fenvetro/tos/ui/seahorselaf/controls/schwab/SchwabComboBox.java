package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link CustomComboBox} in the Schwab-style
 *
 * @param <E> type of {@link SchwabComboBox} items
 */
public class SchwabComboBox<E> extends CustomComboBox<E> {

    private static final String UI_CLASS_ID = "SchwabComboBoxUI";

    /**
     * Null until set.
     */
    @Nullable
    private ResourceGetter<? extends ComponentColorScheme> selectedRendererColorGetter;

    /**
     * Constructs {@link SchwabComboBox} with the given combo box model
     */
    public SchwabComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    /**
     * Constructs {@link SchwabComboBox} with the given items array
     */
    public SchwabComboBox(E[] items) {
        super(items);
    }

    /**
     * Constructs empty {@link SchwabComboBox}
     */
    public SchwabComboBox() {
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /** @return the current color scheme getter for the selected item renderer */
    @Nullable
    public ResourceGetter<? extends ComponentColorScheme> getSelectedRendererColorGetter() {
        return selectedRendererColorGetter;
    }

    /** Sets the given color scheme getter for the selected item renderer */
    public void setSelectedRendererColorGetter(
            @Nullable ResourceGetter<? extends ComponentColorScheme> colorGetter)
    {
        selectedRendererColorGetter = colorGetter;
        // updateUI reinstalls the delegate so it reads the new getter. This happens even when the
        // same getter is set again.
        updateUI();
    }
}
