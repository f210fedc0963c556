/*
 * A LinearShadowBorder whose color, opacity, thickness and arc come from color and size schemes.
 * Both schemes are resolved for the current SeahorseLookAndFeel. The superclass starts with null
 * and zero values. Each update sets the font size converter, then applies the color scheme, then
 * the size scheme. The two apply methods are protected, so subclasses can change how a scheme maps
 * onto the border.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.LinearShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

public class SeahorseShadowBorder extends LinearShadowBorder implements LAFAware {

    private final ResourceGetter<? extends ShadowBorderSizeScheme> sizeSchemeGetter;
    private final ResourceGetter<? extends ShadowBorderColorScheme> colorSchemeGetter;

    public SeahorseShadowBorder(ResourceGetter<? extends ShadowBorderSizeScheme> sizeSchemeGetter,
                                ResourceGetter<? extends ShadowBorderColorScheme> colorSchemeGetter) {
        super(null, null, 0.0f, 0, 0);
        this.sizeSchemeGetter = sizeSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // A null look and feel is not handled here, unlike SeahorseMatteBorder.
        setFontSizeConverter(laf.getFontSizeResolver());
        applyColorScheme(LAFUtil.resolve(laf, colorSchemeGetter));
        applySizeScheme(LAFUtil.resolve(laf, sizeSchemeGetter));
    }

    protected void applySizeScheme(ShadowBorderSizeScheme sizeScheme) {
        setThickness(sizeScheme.getShadowThickness());
        setArcMultiplier(sizeScheme.getShadowArcMultiplier());
    }

    protected void applyColorScheme(ShadowBorderColorScheme colorScheme) {
        // Writes the inherited initialOpacity field directly, because there is no setter call for
        // it here.
        this.initialOpacity = colorScheme.getInitialOpacity();
        setLineColor(colorScheme.getShadowColor());
    }

}
