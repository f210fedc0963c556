/*
 * Draws a non-editable combo box with no arrow button, painting the superclass content and then a
 * corner mark over it. The corner color comes from the button color scheme of the resolved combo
 * box scheme: the foreground when the component is enabled, the disabled foreground otherwise. The
 * gap normally taken by the arrow is held in rightGap, which stays 0 until
 * updateRightGapNoArrowButton is called. The drop-down point of interest is the component's
 * center, and sizes come from the flat button size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.CenteredPointOfInterestProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.flat.CornerPainter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * @see SeahorseComboBoxUI
 */
public class SeahorseFlatComboBoxUI extends SeahorseComboBoxUI {
    private final CornerPainter cornerPainter;

    /**
     * Pixel gap; only updateRightGapNoArrowButton writes it.
     */
    private int rightGap;

    public SeahorseFlatComboBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
        this.cornerPainter = new CornerPainter(laf);
    }

    @Override
    public void paint(Graphics g, JComponent component) {
        // The editable check runs on every paint, so an editable combo box fails when it is first
        // painted, not when the UI is installed.
        if (((JComboBox) component).isEditable()) {
            throw new IllegalStateException("FlatComboBox cannot be editable");
        }
        super.paint(g, component);
        // Runs after super.paint so the corner is drawn over the combo box content.
        paintCorner(g, component);
    }


    protected void paintCorner(Graphics g, JComponent component) {
        g.setColor(resolveCornerForegroundColor(component));
        cornerPainter.paintCorner(component, g);
    }


    private Color resolveCornerForegroundColor(JComponent component) {
        ButtonColorScheme colorScheme = resolveCornerColorScheme(component);
        if (component.isEnabled()) {
            return colorScheme.getForegroundColor();
        }
        return colorScheme.getButtonDisabledForegroundColor();
    }

    protected ButtonColorScheme resolveCornerColorScheme(JComponent component) {
        return resolveColorScheme(comboBox).getButtonColorScheme();
    }


    protected int getRightGapNoArrowButton() {
        return rightGap;
    }

    protected void updateRightGapNoArrowButton() {
        // The selected renderer's label left gap is reused as the right gap, so both sides match;
        // for example, a gap of 1.0 font units becomes whatever pixel value the font size resolver
        // gives, and null gives 0.
        Float leftGap = laf.getControlsSizeScheme().getComboboxSelectedListCellRendererSizeScheme().getLabelLeftGap();
        if (leftGap == null) {
            rightGap = 0;
        } else {
            rightGap = laf.getFontSizeResolver().convertFontSizeToPixels(leftGap);
        }
    }

    @Override
    protected JButton createArrowButton() {
        // Returning null means no arrow button is created, so the combo box has no arrow.
        return null;
    }


    public Point getPointOfInterest() {
        return CenteredPointOfInterestProvider.INSTANCE.getPointOfInterest(comboBox);
    }

    @Override
    protected ButtonSizeScheme resolveButtonSizeScheme() {
        return LAFUtil.resolve(laf, SeahorseButtonDefaults.FLAT_BUTTON_SIZE_SCHEME_GETTER);
    }
}
