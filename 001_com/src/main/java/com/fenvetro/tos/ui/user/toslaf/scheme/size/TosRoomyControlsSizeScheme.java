/*
 * Supplies the roomy, most spacious values for the tos-specific control sizes on top of the
 * inherited roomy scheme. All sub-schemes are created once as final fields during construction,
 * and each getter returns that one shared instance, so every call sees the same values for the
 * life of the object.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.RoomyControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosSymbolSelectorSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.TosTopBarSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.OrderPillSizeSchemeImpl;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.TosSymbolSelectorSizeSchemeImpl;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.impl.TosTopBarSizeSchemeImpl;

public class TosRoomyControlsSizeScheme extends RoomyControlsSizeScheme implements TosControlsSizeScheme {
    /**
     * Largest big button height of the three profiles: 5 here, 4 in normal and 3 in tight.
     */
    private static final float MT_BIG_BUTTON_HEIGHT = 5f;

    /**
     * Top bar value of 2.5, up from 2 in normal and 1.4 in tight.
     */
    private final TosTopBarSizeScheme tosTopBarSizeScheme = new TosTopBarSizeSchemeImpl(2.5f);
    /**
     * Runs after the superclass constructor, so the inherited drop-down panel scheme is available;
     * its bar height is read once here, paired with 1.9, the only profile that raises this second
     * value above 1.7.
     */
    private final TosSymbolSelectorSizeScheme tosSymbolSelectorSizeScheme =
        new TosSymbolSelectorSizeSchemeImpl(getDropDownPanelSizeScheme().getSymbolSelectorBarHeight(), 1.9f);
    /**
     * Each of the three pill values is the largest across profiles; for example the last is 1.5,
     * against 1 in normal and 0.5 in tight.
     */
    private final OrderPillSizeScheme orderPillSizeScheme = new OrderPillSizeSchemeImpl(0.55f, 1.0f, 1.5f);
    /**
     * Single nonzero inset of 0.7 in the last position; the other three sides stay at zero.
     */
    private final InsetsSizeScheme flagBorderInsets = new InsetsSizeSchemeImpl(0, 0, 0, 0.7f);
    /**
     * Overrides both dimensions so the big button is 5 high and 1 wide in this profile.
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
     * Square icon scaled to 1.23 in both directions, the largest of the three profiles.
     */
    private final FontSizeDimension symbolColumnIconDimension = new FontSizeDimension(1.23f, 1.23f);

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
