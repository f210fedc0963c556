/*
 * Extends the inherited control size contract with sizes for several tos-specific widgets, each
 * exposed as its own scheme object. The tight, normal and roomy classes implement it with fixed
 * numbers, and none of those numbers shrinks from tight through normal to roomy, so callers read
 * sizes through this interface without knowing which profile is active.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosSymbolSelectorSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosTopBarSizeScheme;

public interface TosControlsSizeScheme extends ControlsSizeScheme {
    TosTopBarSizeScheme getTosTopBarSizeScheme();

    TosSymbolSelectorSizeScheme getTosSymbolSelectorSizeScheme();

    OrderPillSizeScheme getOrderPillSizeScheme();

    InsetsSizeScheme getPositionFlagBorderInsets();

    /**
     * Every shown implementation returns a button scheme whose height is a per-profile constant
     * and whose width is 1.
     */
    ButtonSizeScheme getMTBigButtonSizeScheme();

    FontSizeDimension getSymbolColumnIconDimension();
}
