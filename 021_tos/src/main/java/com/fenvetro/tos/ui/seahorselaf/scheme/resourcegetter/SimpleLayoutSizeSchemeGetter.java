package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;

/**
 * A default implementation to get component width and height and the same for dark and bright theme.
 */
public class SimpleLayoutSizeSchemeGetter extends FixedResourceGetter<LayoutSizeScheme> {
    /**
     * The scheme is built once here, and the same instance serves both themes.
     */
    public SimpleLayoutSizeSchemeGetter(Float width, Float height) {
        super(new LayoutSizeSchemeImpl(width, height));
    }

    /**
     * Lets a width be written as a plain number, for example (27, null).
     */
    public SimpleLayoutSizeSchemeGetter(float width, Float height) {
        this(Float.valueOf(width), height);
    }

    /**
     * Lets both be written as plain numbers, for example (2, 2).
     */
    public SimpleLayoutSizeSchemeGetter(float width, float height) {
        this(Float.valueOf(width), Float.valueOf(height));
    }
}
