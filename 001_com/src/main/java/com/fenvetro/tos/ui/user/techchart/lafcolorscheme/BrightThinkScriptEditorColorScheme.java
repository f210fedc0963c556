/*
 * Maps each thinkScript editor role, from syntax classes to selection, error and change-history
 * elements, to one palette key that is looked up on every call. Several roles share a key, so they
 * always resolve to the same color.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightThinkScriptEditorColorScheme
        implements ThinkScriptEditorColorScheme
{
    private final ColorPalette colorPalette;

    public BrightThinkScriptEditorColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getCommentForeground() {
        return colorPalette.getColor(B_227);
    }

    @Override
    public Color getVerticalLineColor() {
        return colorPalette.getColor(B_204);
    }


    @Override
    public Color getSelectionBackground() {
        return colorPalette.getColor(B_209);
    }

    /**
     * Selection foreground and error foreground both use B_201, the editor background key. So
     * selected and error text take the editor's background color, over B_209 and B_229 fills.
     */
    @Override
    public Color getSelectionForeground() {
        return colorPalette.getColor(B_201);
    }


    @Override
    public Color getHighlightBackground() {
        return colorPalette.getColor(B_235);
    }

    @Override
    public Color getIdForeground() {
        return colorPalette.getColor(B_245);
    }


    @Override
    public Color getCurrentLineBackground() {
        return colorPalette.getColor(B_231);
    }


    /**
     * Numbers use B_259, a key no other role in this class uses.
     */
    @Override
    public Color getNumberForeground() {
        return colorPalette.getColor(B_259);
    }

    @Override
    public Color getPriceForeground() {
        return colorPalette.getColor(B_228);
    }

    /**
     * B_208 is also the key for the changes-history revisions number. B_204 is likewise shared by
     * the vertical line and the change-history background.
     */
    @Override
    public Color getDefaultForeground() {
        return colorPalette.getColor(B_208);
    }

    @Override
    public Color getCommandForeground() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getEditorBackground() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getConstantForeground() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getErrorForeground() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getErrorBackground() {
        return colorPalette.getColor(B_229);
    }

    @Override
    public Color getChangesHistoryDropdownHoverColor() {
        return colorPalette.getColor(B_211);
    }

    @Override
    public Color getChangesHistoryNotificationColor() {
        return colorPalette.getColor(B_226);
    }

    @Override
    public Color getChangesHistoryRevisionsNumColor() {
        return colorPalette.getColor(B_208);
    }

    @Override
    public Color getIdeChangeHistoryBackgroundColor() {
        return colorPalette.getColor(B_204);
    }

}
