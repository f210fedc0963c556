/*
 * A gadget panel control button preset with the slide-out icon and a localized "Hide Gadgets"
 * tooltip; the caller's listener runs on click.
 */
package com.fenvetro.tos.ui.user.tface.gadgetpanelbuttons;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.event.ActionListener;

public class GadgetsCollapseButton extends GadgetPanelControlButton {

    private static final String HINT = LocalizerHook.getString_u("userbase.tface.gadgetpanelbuttons.GadgetsCollapseButton.Hint",
                                                   "Hide Gadgets");

    public GadgetsCollapseButton(ActionListener actionListener) {
        super(IconFontCharacter.SLIDE_OUT, HINT, actionListener);
    }
}
