/*
 * Builds icons for timed and conditional order instructions. Each one pairs an icon-font character
 * with one of two shared color getters, one for submit actions and one for cancel actions.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Icons for timed and conditional submit/cancel order instructions.
 */
public class OrderInstructionsGuiHelper {

    /**
     * Shared by the timed and conditional submit icons. Each factory call creates a new icon
     * object, but every icon reuses this getter.
     */
    private static final ResourceGetter<Color> SUBMIT_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_118, ColorKey.B_219);

    /**
     * Shared by both cancel icons, so they are colored differently from the submit ones.
     */
    private static final ResourceGetter<Color> CANCEL_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_137, ColorKey.B_229);

    /**
     * Only the static factory methods are meant to be used, so no instances are made.
     */
    private OrderInstructionsGuiHelper() {
    }

    public static Icon getTimedSubmitIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.SEND_TIME, SUBMIT_COLOR_GETTER);
    }

    public static Icon getTimedCancelIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.CANCEL_TIME, CANCEL_COLOR_GETTER);
    }

    public static Icon getOrderConditionedIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.SEND_CONDITION, SUBMIT_COLOR_GETTER);
    }

    public static Icon getOrderCancelConditionedIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.CANCEL_CONDITION, CANCEL_COLOR_GETTER);
    }
}
