package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

/**
 * A line border whose color and thickness are looked up from the current SeahorseLookAndFeel each
 * time it is updated. The superclass is created with null and zero values, which are replaced once
 * lookAndFeelUpdated runs. The float constructor keeps one thickness for every look and feel.
 */
public class SeahorseLineBorder extends SeahorseLineBorderImpl implements LAFAware {

    private final ResourceGetter<Color> colorGetter;
    private final ResourceGetter<Float> thicknessGetter;

    public SeahorseLineBorder(float thickness, ResourceGetter<Color> colorGetter) {
        this(new FixedResourceGetter<>(thickness), colorGetter);
    }

    public SeahorseLineBorder(ResourceGetter<Float> thicknessGetter, ResourceGetter<Color> colorGetter) {
        super(null, null, 0, 0);
        this.thicknessGetter = thicknessGetter;
        this.colorGetter = colorGetter;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The font size converter is set before the color and thickness, so it is in place when
        // the new thickness is applied.
        setFontSizeConverter(laf.getFontSizeResolver());
        setLineColor(LAFUtil.resolve(laf, colorGetter));
        setThickness(LAFUtil.resolve(laf, thicknessGetter));
    }
}
