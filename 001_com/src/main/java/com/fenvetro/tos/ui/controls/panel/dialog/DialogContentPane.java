/*
 * Gives BaseDialogContentPane its primary dialog look: a themed background, a styled button strip
 * with a separator border, no header, a localized green OK button and a standard Cancel button.
 * The strip and both buttons get fixed names through UIName.
 */
package com.fenvetro.tos.ui.controls.panel.dialog;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.border.SeparatorBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseInvertDrawingCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class DialogContentPane extends BaseDialogContentPane {

    /**
     * Resolved once at class load, so a later change of localization does not reach this constant.
     */
    private static final String OK_BUTTON_TEXT = LocalizerHook.getString_u("userbase.panel.DialogContentPane.OkButtonText", "Apply settings");

    //region color schemes
    private static final SimpleBackgroundPanelResourceGetter BUTTONS_PANEL_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_105, ColorKey.B_236);
    /**
     * The content getter is set in the constructor and the buttons getter on the strip in
     * createPanelForButtons; each takes one D_ and one B_ palette key.
     */
    private static final SimpleBackgroundPanelResourceGetter CONTENT_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_PLATFORM_BACKGROUND, ColorKey.B_PLATFORM_BACKGROUND);
    //endregion

    protected DialogContentPane() {
        setColorSchemeGetter(CONTENT_COLOR_SCHEME_GETTER);
    }

    @Override
    JPanel createPanelForButtons(LayoutManager layoutManager) {
        // The strip gets its own colour scheme and a compound border that joins a separator border
        // with empty padding of 0.5f and 1.0f, drawn through SeahorseInvertDrawingCompoundBorder.
        CustomPanel panel = UIName.set(new CustomPanel(layoutManager), "DialogContentPane.3");
        panel.setColorSchemeGetter(BUTTONS_PANEL_COLOR_SCHEME_GETTER);
        Border border = new SeahorseEmptyBorder(0.5f, 1.0f,
                0.5f, 1.0f);
        Border invertDrawingBorder = new SeparatorBorder(true, false, false, false);
        panel.setBorder(new SeahorseInvertDrawingCompoundBorder(invertDrawingBorder, border));
        return panel;
    }

    @Override
    protected JComponent createHeader() {
        // Returning null keeps the north region empty.
        return null;
    }

    @Override
    protected JButton createCancelButton() {
        return UIName.set(new JButton(Buttons.CANCEL), "DialogContentPane.1");
    }

    @Override
    protected JButton createOkButton() {
        return UIName.set(new GreenButton(OK_BUTTON_TEXT), "DialogContentPane.4");
    }
}
