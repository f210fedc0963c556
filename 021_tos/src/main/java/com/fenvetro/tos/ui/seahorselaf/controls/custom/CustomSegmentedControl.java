/*
 * Builds a segmented control that holds a colour scheme getter and a size scheme getter, and
 * passes its content factory unchanged to SegmentedControl. Each setter ignores a same-reference
 * call; otherwise it stores the value and fires a property change named after the field, with the
 * old and new values.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedContentFactory;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SegmentedControlColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SegmentedControlSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class CustomSegmentedControl extends SegmentedControl {
    private ResourceGetter<SegmentedControlColorScheme> colorSchemeGetter;
    private ResourceGetter<SegmentedControlSizeScheme> sizeSchemeGetter;

    public CustomSegmentedControl(SegmentedContentFactory contentFactory) {
        super(contentFactory);
    }


    public ResourceGetter<SegmentedControlColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<SegmentedControlColorScheme> colorSchemeGetter) {
        // A distinct getter that is equal to the current one is still stored. Component fires no
        // event when the old and new values are equal and non-null. Null clears the getter.
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<SegmentedControlColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<SegmentedControlSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<SegmentedControlSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<SegmentedControlSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }
}
