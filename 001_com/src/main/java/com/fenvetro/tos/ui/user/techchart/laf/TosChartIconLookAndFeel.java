/*
 * Base for chart look-and-feel pieces that keep a Seahorse look and feel and pass their icons
 * through LAFAwareUtil before handing them out.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;

import javax.swing.Icon;

public abstract class TosChartIconLookAndFeel {

    protected final SeahorseLookAndFeel laf;

    protected TosChartIconLookAndFeel(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * Returns the very instance it was given, so callers can wrap a creation call inline or ignore
     * the result.
     */
    protected Icon initIcon(Icon icon) {
        LAFAwareUtil.updateIfNeeded(icon, laf);
        return icon;
    }

}
