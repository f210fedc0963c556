/*
 * Supplies the normal-density values for the tos-specific control sizes on top of the inherited
 * normal scheme. Every sub-scheme is built once as a final field when the object is created, and
 * each getter hands back that same instance, so all callers share it and repeated calls see
 * identical values.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.NormalControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosSymbolSelectorSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosTopBarSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.OrderPillSizeSchemeImpl;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.TosSymbolSelectorSizeSchemeImpl;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.TosTopBarSizeSchemeImpl;

public class TosNormalControlsSizeScheme extends NormalControlsSizeScheme implements TosControlsSizeScheme {
    /**
     * Big button height, between the tight value 3 and the roomy value 5.
     */
    private static final float MT_BIG_BUTTON_HEIGHT = 4f;

    private final TosTopBarSizeScheme tosTopBarSizeScheme = new TosTopBarSizeSchemeImpl(2);
    /**
     * Field initializers run after the superclass constructor returns, so the inherited drop-down
     * panel scheme can be queried here; its symbol selector bar height is read once, at
     * construction, and passed in together with 1.7.
     */
    private final TosSymbolSelectorSizeScheme tosSymbolSelectorSizeScheme =
        new TosSymbolSelectorSizeSchemeImpl(getDropDownPanelSizeScheme().getSymbolSelectorBarHeight(), 1.7f);
    /**
     * The three values are 0.225, 0.7 and 1 here, against 0.1, 0.4, 0.5 in tight and 0.55, 1.0,
     * 1.5 in roomy.
     */
    private final OrderPillSizeScheme orderPillSizeScheme = new OrderPillSizeSchemeImpl(0.225f, 0.7f, 1);
    /**
     * Only the last of the four inset values is nonzero, so the flag border adds space on a single
     * side.
     */
    private final InsetsSizeScheme flagBorderInsets = new InsetsSizeSchemeImpl(0, 0, 0, 0.5f);
    /**
     * Anonymous subclass that pins the height to the constant above and the width to 1, whatever
     * the base implementation would return.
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
     * Width and height are equal, so the icon stays square; 1 here against 0.9 in tight and 1.23
     * in roomy.
     */
    private final FontSizeDimension symbolColumnIconDimension = new FontSizeDimension(1f, 1f);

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
