/*
 * An Insets whose four sides are recomputed in place on each look-and-feel update. It starts at
 * zero. Each update resolves the InsetsSizeScheme for the given look and feel, then converts each
 * side with that look and feel's font size resolver. The borders in this package share it to
 * report their insets.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Insets;

class SeahorseInsets extends Insets implements LAFAware {

    private final ResourceGetter<InsetsSizeScheme> insetsGetter;

    public SeahorseInsets(ResourceGetter<InsetsSizeScheme> insetsGetter) {
        super(0, 0, 0, 0);
        this.insetsGetter = insetsGetter;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The getter is resolved again on each call, so a new look and feel can yield a different
        // scheme.
        InsetsSizeScheme sizeScheme = LAFUtil.resolve(laf, insetsGetter);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        top = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getTopInset());
        left = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getLeftInset());
        bottom = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getBottomInset());
        right = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getRightInset());
    }
}
