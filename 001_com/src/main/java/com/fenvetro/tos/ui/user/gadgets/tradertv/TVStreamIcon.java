/*
 * An SVG stream icon drawn at a fixed size and half opacity.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.kitfox.svg.SVGDiagram;

public class TVStreamIcon extends SeahorseSVGIcon {
    /**
     * A fixed dimension of width 15 and height 8, with alpha 0.5, goes to the superclass; the
     * colour argument is null.
     */
    private static final float MAX_WIDTH = 15;
    private static final float DESIRED_HEIGHT = 8;
    private static final float ALPHA = 0.5f;

    /**
     * Constructs new stream icon.
     *
     * @param resourceGetter - ResourceGetter for SVGDiagram
     */
    public TVStreamIcon(ResourceGetter<SVGDiagram> resourceGetter) {
        super(resourceGetter, new FixedResourceGetter<>(new FontSizeDimension(MAX_WIDTH, DESIRED_HEIGHT)),
                null, ALPHA);
    }
}
