/*
 * A MatteBorder whose insets and color are resolved from the current SeahorseLookAndFeel. The
 * insets are kept in its own SeahorseInsets, and getBorderInsets reports them. The superclass is
 * built with zero insets and a fully transparent color. Until lookAndFeelUpdated runs, the border
 * reports zero insets and a transparent color. Passing a null look and feel resets only the color.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.MatteBorder;

public class SeahorseMatteBorder extends MatteBorder implements LAFAware {

    private static final long serialVersionUID = 8294942959398690395L;
    /**
     * Black with alpha 0, used before the first update and when the look and feel is null.
     */
    private static final Color DEFAULT_TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    private ResourceGetter<Color> colorGetter;
    private final SeahorseInsets borderInsets;

    public SeahorseMatteBorder(ResourceGetter<InsetsSizeScheme> insetsGetter, ResourceGetter<Color> colorGetter) {
        super(0, 0, 0, 0, DEFAULT_TRANSPARENT_COLOR);
        this.colorGetter = colorGetter;
        borderInsets = new SeahorseInsets(insetsGetter);
    }

    public SeahorseMatteBorder(float top, float left, float bottom, float right, ResourceGetter<Color> colorGetter) {
        this(new FixedResourceGetter<>(new InsetsSizeSchemeImpl(top, left, bottom, right)), colorGetter);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(borderInsets.top, borderInsets.left, borderInsets.bottom, borderInsets.right);
        return insets;
    }

    public ResourceGetter<Color> getColorGetter() {
        return colorGetter;
    }

    /**
     * Takes effect only on the next lookAndFeelUpdated; the current color is not recomputed here.
     */
    public void setColorGetter(ResourceGetter<Color> colorGetter) {
        this.colorGetter = colorGetter;
    }

    @Override
    public boolean isBorderOpaque() {
        // Opacity follows whatever color was last resolved, so a transparent color makes the
        // border non-opaque.
        return AwrySwingUtil.isColorOpaque(color);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // With a null look and feel the insets keep their last computed values and only the color
        // falls back to transparent.
        if (laf != null) {
            borderInsets.lookAndFeelUpdated(laf);
            color = LAFUtil.resolve(laf, colorGetter);
        } else {
            color = DEFAULT_TRANSPARENT_COLOR;
        }
    }
}
