/*
 * Picks the up or down arrow glyph for a combo box from whether its popup is shown, and puts that
 * glyph on the arrow button when the button can show icon characters.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.IconCharacterComponent;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.JButton;

import org.jetbrains.annotations.Nullable;

public class SchwabComboBoxUtil {

    private SchwabComboBoxUtil() {
    }

    public static IconFontCharacter getArrowIcon(boolean isPopupShown) {
        return isPopupShown ? IconFontCharacter.SCHWAB_ARROW_UP : IconFontCharacter.SCHWAB_ARROW_DOWN;
    }

    /**
     * A null button or a plain JButton fails the instanceof check, so the call does nothing; only
     * IconCharacterComponent buttons change.
     */
    public static void updateArrowIcon(@Nullable JButton arrowButton, boolean isPopupShown) {
        if (arrowButton instanceof IconCharacterComponent) {
            IconFontCharacter iconChar = getArrowIcon(isPopupShown);
            ((IconCharacterComponent)arrowButton).setIconCharacter(iconChar);
        }
    }

}
