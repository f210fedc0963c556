/*
 * Maps each editor role (token foregrounds; selection, current-line, highlight and error
 * backgrounds; and the change-history widgets) to a palette color looked up on every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkThinkScriptEditorColorScheme implements ThinkScriptEditorColorScheme {
    private final ColorPalette colorPalette;

    /**
     * There is no null check, so a null palette shows up as an exception on the first getter call.
     */
    public DarkThinkScriptEditorColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getCommentForeground() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getVerticalLineColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    @Override
    public Color getSelectionBackground() {
        return colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getSelectionForeground() {
        // D_102 is shared by selection text, constants and error text, so those three always
        // match.
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getHighlightBackground() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getIdForeground() {
        return colorPalette.getColor(ColorKey.D_156);
    }

    @Override
    public Color getCurrentLineBackground() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getNumberForeground() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getPriceForeground() {
        return colorPalette.getColor(ColorKey.D_119);
    }

    @Override
    public Color getDefaultForeground() {
        return colorPalette.getColor(ColorKey.D_127);
    }

    @Override
    public Color getCommandForeground() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getEditorBackground() {
        return colorPalette.getColor(ColorKey.D_114);
    }

    @Override
    public Color getConstantForeground() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getErrorForeground() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * Error text in D_102 sits on D_121, the only use of that key in this scheme.
     */
    @Override
    public Color getErrorBackground() {
        return colorPalette.getColor(ColorKey.D_121);
    }

    @Override
    public Color getChangesHistoryDropdownHoverColor() {
        // The change-history colors use D_110 for dropdown hover, D_145 for notification, D_126
        // for revision count and D_151 for background; none of these keys is shared with the token
        // colors.
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getChangesHistoryNotificationColor() {
        return colorPalette.getColor(ColorKey.D_145);
    }

    @Override
    public Color getChangesHistoryRevisionsNumColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getIdeChangeHistoryBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_151);
    }
}
