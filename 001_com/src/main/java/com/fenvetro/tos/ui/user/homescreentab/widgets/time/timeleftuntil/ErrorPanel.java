/*
 * Fills a placeholder panel with one fixed localized error message about there being no upcoming
 * event or an NYSE holiday. At each paint, the panel looks up its background color in the palette
 * by the label given at construction. Look-and-feel changes are passed to the palette so that
 * lookup follows the current theme.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.LAFAwareColorPalette;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetPlaceholderPanel;

import java.awt.Graphics;

public class ErrorPanel extends WidgetPlaceholderPanel implements LAFAware {
    
    public ErrorPanel(String bgLabel, LAFAwareColorPalette palette) {
        // The placeholder text is left empty because the message is shown as error text.
        super("");
        getPlaceHolder().setErrorText(BROKEN_LABEL);
        this.bgLabel = bgLabel;
        this.palette = palette;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        palette.lookAndFeelUpdated(laf);
    }
    
    @Override
    public void paintComponent(Graphics g) {
        // The background is set just before the superclass paints, so the fill always uses the
        // palette's current color for this label.
        setBackground(palette.getBackgroundColor(bgLabel));
        super.paintComponent(g);
    }
    
    private static final String BROKEN_LABEL = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.time.timeleftuntil.ErrorPanel.BrokenLabel", 
            "<html><p align='center'>No upcoming Event<br/>or NYSE holiday</p></html>");
    private final String bgLabel;
    private final LAFAwareColorPalette palette;
}
