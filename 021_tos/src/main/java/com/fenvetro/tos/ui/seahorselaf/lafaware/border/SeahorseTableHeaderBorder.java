/*
 * Paints a table header border whose line thickness and color are recomputed from the look and
 * feel on each lookAndFeelUpdated call. The thickness is given in font-size units and converted to
 * pixels. The color comes from the supplied getter, which defaults to the table's default grid
 * color.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.border.TableHeaderBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util.TableColorSchemeUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

public class SeahorseTableHeaderBorder extends TableHeaderBorder implements LAFAware {

    private static final ResourceGetter<Color> DEFAULT_COLOR_GETTER = new SingleResourceGetter<>(
        TableColorSchemeUtil::getDefaultGridColor);
    protected final ResourceGetter<Color> colorGetter;
    /**
     * Font-size units, 0.1 with the no-argument constructor.
     */
    protected final float thicknessFs;

    public SeahorseTableHeaderBorder() {
        this(0.1f, DEFAULT_COLOR_GETTER);
    }

    public SeahorseTableHeaderBorder(float thicknessFs, ResourceGetter<Color> colorGetter) {
        this.thicknessFs = thicknessFs;
        this.colorGetter = colorGetter;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The thickness goes through the base class's setter, while the color is assigned straight
        // to the inherited lineColor field.
        setThickness(laf.getFontSizeResolver().convertFontSizeToPixels(thicknessFs));
        lineColor = LAFUtil.resolve(laf, colorGetter);
    }
}
