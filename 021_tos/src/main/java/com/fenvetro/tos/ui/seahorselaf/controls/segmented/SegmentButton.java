package com.fenvetro.tos.ui.seahorselaf.controls.segmented;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

/**
 * An interface for buttons that are used in the segmented control.
 * In addition to the normal buttons, it allows setting different size and color scheme for them.
 */
public interface SegmentButton {
    /**
     * Getters resolve the scheme per look and feel, so a segment can differ from ordinary buttons.
     */
    void setSizeSchemeGetter(ResourceGetter<ButtonSizeScheme> sizeSchemeGetter);

    ResourceGetter<ButtonSizeScheme> getSizeSchemeGetter();

    void setColorSchemeGetter(ResourceGetter<ButtonColorScheme> colorSchemeGetter);

    ResourceGetter<ButtonColorScheme> getColorSchemeGetter();
}
