/*
 * Lets a component expose a replaceable getter for its layout size scheme, so layout code can read
 * sizes through it.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public interface LayoutSizeAdjustable {
    ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter();

    void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter);
}
