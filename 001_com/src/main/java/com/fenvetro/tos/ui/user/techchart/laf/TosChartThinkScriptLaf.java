/*
 * Provides the colors, font and drop-down icon for the chart's thinkScript editor, on top of the
 * default thinkScript look and feel. The font and icon are resolved once in the constructor from
 * the Seahorse look and feel. Every color getter reads the TosChartLafColorScheme, mostly through
 * its ThinkScriptEditorColorScheme, at call time. getThinkScriptColor turns a syntax key into a
 * scheme color and leaves any key it does not know to the superclass.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.ThinkScriptEditorColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.DefaultToschartThinkScriptLaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

@NonNls
public class TosChartThinkScriptLaf extends DefaultToschartThinkScriptLaf {

    /**
     * Read on every color call, so the colors follow whatever the scheme returns at that moment.
     */
    private final TosChartLafColorScheme tosChartLafColorScheme;
    private final Font font;
    private final Icon dropDownIcon;

    public TosChartThinkScriptLaf(
            SeahorseLookAndFeel laf,
            TosChartLafColorScheme tosChartLafColorScheme,
            ThinkScriptEditorColorScheme thinkScriptEditorColorScheme,
            UIDefaults defaults,
            PaletteLookAndFeel paletteLookAndFeel,
            DialogLookAndFeel dialogLookAndFeel
    ) {
        super(defaults, paletteLookAndFeel, dialogLookAndFeel);
        this.tosChartLafColorScheme = tosChartLafColorScheme;
        // The font and icon sit in final fields, so getTextNoteFont and getDropDownIcon keep
        // returning these same objects even if the look and feel changes later.
        font = LAFUtil.resolve(laf, FontSettings.DEFAULT_FONT_SETTINGS);
        dropDownIcon = TosIconFactory.getDropDownIcon();
        LAFAwareUtil.updateIfNeeded(dropDownIcon, laf);
    }

    @Override
    public Color getBorderColor() {
        // The border color comes from the chart-level scheme, not from the thinkScript editor
        // scheme.
        return tosChartLafColorScheme.getBorderColor();
    }

    @Override
    public Font getTextNoteFont() {
        return font;
    }

    @Override
    public Color getSeparatorLineColor() {
        // Separator lines also use the chart-level scheme's separator color, not the editor
        // scheme's.
        return tosChartLafColorScheme.getSeparatorColor();
    }

    @Override
    public Icon getDropDownIcon() {
        return dropDownIcon;
    }

    @Override
    public Color getThinkScriptColor(@NonNls String key) {
        ThinkScriptEditorColorScheme scheme = tosChartLafColorScheme.getThinkScriptEditorColorScheme();
        // Keys are matched exactly and case-sensitively by String.equals, and a null key makes the
        // switch throw NullPointerException.
        switch (key) {
            case "default":
                return scheme.getDefaultForeground();
            case "comment":
                return scheme.getCommentForeground();
            case "constant":
                return scheme.getConstantForeground();
            case "command":
                return scheme.getCommandForeground();
            case "price":
                return scheme.getPriceForeground();
            // "variable" and "plot" fall through to the same identifier color.
            case "variable":
            case "plot":
                return scheme.getIdForeground();
            case "number":
                return scheme.getNumberForeground();
            case "highlighted":
                // "highlighted" maps to a background color, not a foreground color.
                return scheme.getHighlightBackground();
            case "errorForeground":
                return scheme.getErrorForeground();
            case "errorBackground":
                return scheme.getErrorBackground();
        }
        // Any other key, for example "keyword", is answered by DefaultToschartThinkScriptLaf.
        return super.getThinkScriptColor(key);
    }

    @Override
    public Color getVerticalLineColor() {
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getVerticalLineColor();
    }

    @Override
    public Color getSelectionBackground() {
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getSelectionBackground();
    }

    @Override
    public Color getSelectionForeground() {
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getSelectionForeground();
    }

    @Override
    public Color getHighlightLineColor() {
        // The highlight-line color is the editor scheme's current-line background.
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getCurrentLineBackground();
    }

    @Override
    public Color getChangesHistoryDropdownHoverColor() {
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getChangesHistoryDropdownHoverColor();
    }

    @Override
    public Color getChangesHistoryNotificationColor() {
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getChangesHistoryNotificationColor();
    }

    @Override
    public Color getChangesHistoryRevisionsNumColor() {
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getChangesHistoryRevisionsNumColor();
    }

    public Color getEditorBackgroundColor() {
        // Unlike the getters above, this one is not marked @Override; it reads the editor
        // background from the same editor scheme.
        return tosChartLafColorScheme.getThinkScriptEditorColorScheme().getEditorBackground();
    }

}
