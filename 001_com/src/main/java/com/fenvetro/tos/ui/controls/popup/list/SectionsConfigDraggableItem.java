package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.ShadowBorderPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.border.EmptyBorder;

/**
 * This panel represents the graphic dummy of the item displayed during movement in the menu.
 *
 */
public class SectionsConfigDraggableItem extends ShadowBorderPanel {
    /**
     * Alpha applied to the background of both schemes, so the list beneath shows through the
     * dragged image.
     */
    private static final float OPACITY = 0.8f;
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = createColorSchemeGetter();

    /**
     * The label's left gap follows the flat label size scheme, so the text lines up with the menu
     * item it stands for.
     */
    public SectionsConfigDraggableItem(String text) {
        super(new BorderLayout());
        setColorSchemeGetter(COLOR_SCHEME_GETTER);

        CustomLabel label = UIName.set(new CustomLabel(text), "SectionsConfigDraggableItem.1");
        label.setBorder(new EmptyBorder(new Insets(0, getLabelLeftGap(), 0, 0)));
        label.setColorSchemeGetter(SectionsConfigItemGetters.HOVER_LABEL_COLOR_GETTER_ENABLED);
        add(label, BorderLayout.WEST);

        setCursor(SectionsConfigItem.createCursor("cursorHandDraggingIcon"));
    }

    /**
     * Method for setting the size of this component as for the window.
     * The aim is to compensate the insets introduced for the shadow.
     */
    public void setRealSize(int width, int height) {
        // Adds the shadow insets to the given size. For example, insets of 4 on every side turn
        // 100x20 into 108x28.
        Insets insets = getInsets();
        setSize(new Dimension(width + insets.right + insets.left, height + insets.top + insets.bottom));
    }

    /** Method designed to set this component to the coordinates as for the window.
     * The aim is to compensate the insets introduced for the shadow.
     */
    public void setRealLocation(Point p) {
        // Shifts by the shadow insets. getRealLocation reverses this, so it returns p as long as
        // the insets are unchanged.
        Insets insets = getInsets();
        setLocation(new Point(p.x - insets.right, p.y - insets.top));
    }

    /**
     * Method designed to get the original coordinate of this component, as for a window
     * (for compensating the insets introduced for the shadow).
     */
    public Point getRealLocation() {
        Point location = getLocation();
        Insets insets = getInsets();
        location.x = location.x + insets.right;
        location.y = location.y + insets.top;
        return location;
    }

    /**
     * Returns 0 when no Seahorse look and feel is found for this component. Otherwise the gap is
     * converted from font-size units to pixels.
     */
    private int getLabelLeftGap() {
        SeahorseLookAndFeel seahorseLookAndFeel = LAFUtil.getCurrent(this);
        if (seahorseLookAndFeel != null) {
            float fsGap = LAFUtil.resolve(seahorseLookAndFeel, SeahorseLabelDefaults.FLAT_LABEL_SIZE_SCHEME_GETTER).getLabelLeftGap();
            return seahorseLookAndFeel.getFontSizeResolver().convertFontSizeToPixels(fsGap);
        }
        return 0;
    }

    /**
     * The dark and bright schemes differ only in palette key. Both use OPACITY.
     */
    private static ResourceGetter<ComponentColorScheme> createColorSchemeGetter() {
        return new ResourceGetter<ComponentColorScheme>() {
            @Override
            public ComponentColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
                return new DarkPanelColorScheme(laf.getColorPalette()) {
                    @Override
                    public Color getBackgroundColor() {
                        return colorPalette.getColor(ColorKey.D_110, OPACITY);
                    }
                };
            }

            @Override
            public ComponentColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
                return new BrightPanelColorScheme(laf.getColorPalette()) {
                    @Override
                    public Color getBackgroundColor() {
                        return colorPalette.getColor(ColorKey.B_211, OPACITY);
                    }
                };
            }
        };
    }
}
