/*
 * A popup menu delegate that paints a rounded background and builds its border from three resolved
 * schemes. These are the popup's own colors, the combo box colors and the popup size scheme. Each
 * popup gets its own instance, tied to the component's current look and feel. The color and size
 * getters fall back to the popup constants in SchwabMenuDefaults.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorsePopupMenuUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

/**
 * Schwab UI for a popup menu.
 */
public class SchwabPopupMenuUI extends SeahorsePopupMenuUI {
    public SchwabPopupMenuUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        return new SchwabPopupMenuUI(LAFUtil.getCurrent(c));
    }

    /**
     * Fills with the component's own background color and STANDARD rounding. The corner arc comes
     * from the size scheme's popup arc multiplier, scaled through the font size converter.
     */
    protected void paintBackground(Graphics g, JComponent c) {
        PopupMenuSizeScheme sizeScheme = resolveSizeScheme(c);
        SeahorseDrawing.drawBackground(g, c, c.getBackground(), uiContext.getFontSizeConverter(),
            Rounding.STANDARD, sizeScheme.getPopupArcMultiplier());
    }

    @Override
    protected Border createBorder(JComponent c) {
        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
        PopupColorScheme colorScheme = resolveColorScheme(c);
        // The combo box colors always come from the fixed SchwabComboBoxDefaults getter and not
        // from the component. For a given look and feel, the border of every popup therefore uses
        // the same combo box colors.
        ComboBoxColorScheme comboBoxColorScheme = LAFUtil.resolve(laf, SchwabComboBoxDefaults.COLOR_SCHEME_GETTER);
        PopupMenuSizeScheme sizeScheme = resolveSizeScheme(c);
        // The border is rebuilt from the schemes as they resolve at the time of the call, so it
        // reflects the look and feel state at that moment.
        return SchwabBorders.createPopupMenuBorder(fontSizeConverter, colorScheme, comboBoxColorScheme, sizeScheme);
    }

    @Override
    protected ResourceGetter<PopupColorScheme> getDefaultColorGetter() {
        return SchwabMenuDefaults.POPUP_COLOR_GETTER;
    }

    @Override
    protected ResourceGetter<PopupMenuSizeScheme> getDefaultSizeGetter() {
        return SchwabMenuDefaults.POPUP_SIZE_GETTER;
    }
}
