/*
 * Supplies the tight, most compact values for the tos-specific control sizes on top of the
 * inherited tight scheme. Each sub-scheme is constructed once as a final field, and the getters
 * return those same instances on every call, so any caller holding one sees exactly what later
 * callers get.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.TightControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosSymbolSelectorSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosTopBarSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.OrderPillSizeSchemeImpl;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.TosSymbolSelectorSizeSchemeImpl;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.TosTopBarSizeSchemeImpl;

public class TosTightControlsSizeScheme extends TightControlsSizeScheme implements TosControlsSizeScheme {
    /**
     * Smallest big button height of the three profiles: 3 here, against 4 in normal and 5 in
     * roomy.
     */
    private static final float MT_BIG_BUTTON_HEIGHT = 3f;

    /**
     * Top bar value of 1.4, the smallest of 1.4, 2 and 2.5 across tight, normal and roomy.
     */
    private final TosTopBarSizeScheme tosTopBarSizeScheme = new TosTopBarSizeSchemeImpl(1.4f);
    /**
     * Evaluated after the superclass constructor has run, so the inherited drop-down panel scheme
     * already exists; its bar height is read once, and the second value 1.7 matches the normal
     * profile.
     */
    private final TosSymbolSelectorSizeScheme tosSymbolSelectorSizeScheme =
        new TosSymbolSelectorSizeSchemeImpl(getDropDownPanelSizeScheme().getSymbolSelectorBarHeight(), 1.7f);
    /**
     * Smallest pill values of all profiles; the first, 0.1, is under half the normal 0.225.
     */
    private final OrderPillSizeScheme orderPillSizeScheme = new OrderPillSizeSchemeImpl(0.1f, 0.4f, 0.5f);
    /**
     * Only the last inset is nonzero, at 0.3, the thinnest flag border of the three profiles.
     */
    private final InsetsSizeScheme flagBorderInsets = new InsetsSizeSchemeImpl(0, 0, 0, 0.3f);
    /**
     * Fixes height to 3 and width to 1 for this profile, replacing whatever the base button scheme
     * supplies.
     */
    private final ButtonSizeScheme mtBigButtonSizeScheme = new ButtonSizeSchemeImpl() {
        @Override
        public Float getButtonHeight() {
            return MT_BIG_BUTTON_HEIGHT;
        }

        public Float getButtonWidth() {
            return 1f;
        }
    };
    /**
     * Square icon at 0.9 in both directions, smaller than the 1 used by normal.
     */
    private final FontSizeDimension symbolColumnIconDimension = new FontSizeDimension(0.9f, 0.9f);

    @Override
    public TosTopBarSizeScheme getTosTopBarSizeScheme() {
        return tosTopBarSizeScheme;
    }

    @Override
    public TosSymbolSelectorSizeScheme getTosSymbolSelectorSizeScheme() {
        return tosSymbolSelectorSizeScheme;
    }

    @Override
    public OrderPillSizeScheme getOrderPillSizeScheme() {
        return orderPillSizeScheme;
    }

    @Override
    public InsetsSizeScheme getPositionFlagBorderInsets() {
        return flagBorderInsets;
    }

    @Override
    public ButtonSizeScheme getMTBigButtonSizeScheme() {
        return mtBigButtonSizeScheme;
    }

    @Override
    public FontSizeDimension getSymbolColumnIconDimension() {
        return symbolColumnIconDimension;
    }
}
