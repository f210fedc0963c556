/*
 * Builds a separator that carries a colour scheme getter and a separator size scheme getter. Both
 * setters return early on the same reference and otherwise fire a property change with the old and
 * new getter.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JSeparator;

public class CustomSeparator extends JSeparator {
    /**
     * The wildcard accepts a getter typed for any ComponentColorScheme subtype. Code reading it
     * back can rely only on the ComponentColorScheme bound.
     */
    private ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter;
    private ResourceGetter<SeparatorSizeScheme> sizeSchemeGetter;

    public CustomSeparator() {
    }

    /**
     * JSeparator accepts SwingConstants.HORIZONTAL or VERTICAL and rejects other values with
     * IllegalArgumentException.
     */
    public CustomSeparator(int orientation) {
        super(orientation);
    }

    public ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<? extends ComponentColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<SeparatorSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<SeparatorSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<SeparatorSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }
}
