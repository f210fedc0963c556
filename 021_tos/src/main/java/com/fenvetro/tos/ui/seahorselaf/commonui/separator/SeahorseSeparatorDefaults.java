/*
 * Holds the default resource getters that separator UIs fall back to when a component supplies
 * none. Each getter wraps a lambda that picks one scheme out of the look and feel: the separator
 * color scheme, the separator size scheme, or the segment separator size scheme. The class only
 * holds these constants and cannot be instantiated.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.separator;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SeahorseSeparatorDefaults {
    
    /**
     * Constructor is hidden to prevent instantiation of the class
     */
    private SeahorseSeparatorDefaults() {
    }
    
    /**
     * Package-private; SeahorseSeparatorUI.resolveColorScheme uses it when the component is not a
     * CustomSeparator or its getter is null.
     */
    static final ResourceGetter<? extends ComponentColorScheme> SEPARATOR_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getSeparatorColorScheme());
    
    /**
     * Fallback used by resolveSizeScheme under the same null rule as the color getter.
     */
    public static final ResourceGetter<SeparatorSizeScheme> SEPARATOR_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getSeparatorSizeScheme());
    
    /**
     * Selects the segment separator entry of the controls size scheme rather than the plain
     * separator entry.
     */
    public static final ResourceGetter<SeparatorSizeScheme> SEGMENT_SEPARATOR_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getSegmentSeparatorSizeScheme());
    
}
