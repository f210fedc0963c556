/*
 * Builds a panel preset for earnings control bars. It has a fixed background colour pair, a fixed
 * size scheme built from a 17f FontSizeDimension, and an empty border whose gap is borderFsGap,
 * 1.5 by default.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;

import java.awt.LayoutManager;

public class EarningsControlPanel extends CustomPanel {

    /**
     * These static getters are shared by every instance, so all control panels use the same
     * colours and size scheme.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_161, ColorKey.B_236);
    private static final ResourceGetter<LayoutSizeScheme> SIZE_GETTER =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(17f, null)));

    /**
     * The default border gap used by the single-argument constructor.
     */
    private static final float BORDER_FS_GAP = 1.5f;

    public EarningsControlPanel(LayoutManager manager) {
        this(manager, BORDER_FS_GAP);
    }

    public EarningsControlPanel(LayoutManager manager, float borderFsGap) {
        super(manager);
        setColorSchemeGetter(COLOR_GETTER);
        // The border takes the caller's gap, which lets one panel use a different spacing while
        // keeping the same colours and size.
        setBorder(new SeahorseEmptyBorder(borderFsGap));
        setLayoutSizeSchemeGetter(SIZE_GETTER);
    }

}
