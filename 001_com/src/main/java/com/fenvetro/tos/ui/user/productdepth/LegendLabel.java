/*
 * Shows one chart legend entry as a label with a round colored icon and the series description,
 * and lets the user pick that series' color by clicking it. The icon color always comes from the
 * chart model for the current wrapper, so updateWrapper both swaps the text and re-reads the
 * color. A click opens a color chooser popup seeded with the model's color index for the wrapper.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterest;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.ColoredFontIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.simeditor.chart.PaletteUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

class LegendLabel extends JLabel implements PointOfInterest {

    private final ContextDescriptor cd;
    private final AbstractOptionsChartModel model;
    private final ColoredFontIcon icon;

    /**
     * Null until the constructor calls updateWrapper, so that first call always sets the text,
     * because equals(null) is false.
     */
    private OptionSeriesWrapper wrapper;

    LegendLabel(ContextDescriptor cd, AbstractOptionsChartModel model,
                OptionSeriesWrapper wrapper) {
        this.cd = cd;
        this.model = model;
        // The icon field must be assigned before updateWrapper runs, since updateWrapper recolors
        // it.
        setIcon(icon = createColorRoundIcon(model.getColor(wrapper)));
        updateWrapper(wrapper);
        addMouseListener(createMouseListener());
    }

    @Override
    public Point getPointOfInterest() {
        if (!isShowing()) {
            return null;
        }

        Point pointOfInterest = getLocationOnScreen();
        // Moves the point right by half the icon width, so it marks the icon's horizontal center
        // at the label's top edge.
        pointOfInterest.translate(icon.getIconWidth() / 2, 0);

        return pointOfInterest;
    }

    public void updateWrapper(OptionSeriesWrapper wrapper) {
        // The text is replaced only when the wrapper compares as different, but the color is
        // re-read from the model on every call.
        if (!wrapper.equals(this.wrapper)) {
            this.wrapper = wrapper;
            setText(wrapper.toString());
        }
        icon.setColor(model.getColor(wrapper));
        repaint();
    }

    protected MouseListener createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JPopupMenu popupMenu = PaletteUtils.createColorChooserPopupMenu(cd,
                    LegendLabel.this, model.getColorIndex(wrapper));
                // A y offset of minus the popup's preferred height puts the popup's bottom edge at
                // the label's top, with its left edge at the icon center.
                popupMenu.show(LegendLabel.this, icon.getIconWidth() / 2, -(int) popupMenu.getPreferredSize().getHeight());
            }
        };
    }

    private ColoredFontIcon createColorRoundIcon(Color initialColor) {
        return new ColoredFontIcon(IconFontCharacter.ROUND,
            FontSettings.DEFAULT_ICON_FONT_SETTINGS, LAFUtil.getCurrent(this).getFontResolver(),
            initialColor, false);
    }

}
