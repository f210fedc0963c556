/*
 * Static helpers that style and paint text inputs from a color scheme and a size scheme.
 * applyTextInputColorScheme installs the text, caret, disabled, selection and background colors
 * plus the border, and updateTextInputBackground can be rerun on its own. During painting, a
 * caller asks shouldTextInputShowPlaceholder whether a placeholder is due and passes the answer to
 * paintTextInputPlaceholderText, while paintTextInputBackground fills a rounded shape.
 * createTextInputDefaultMargin turns the scheme's gaps, given in font-size units, into pixel
 * insets.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.PlaceholderOwner;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

import sun.swing.SwingUtilities2;

public class SeahorseTextInputUIUtil {
    /**
     * Top and bottom margin in font-size units, turned into pixels through the FontSizeConverter.
     */
    private static final float TEXT_INPUT_TOP_BOTTOM_MARGIN_FS = 0.2f;

    private SeahorseTextInputUIUtil() {
    }

    /**
     * Installs the background from the color scheme according to the enabled state of the component.
     */
    public static void updateTextInputBackground(JTextComponent editor, TextInputColorScheme colorScheme) {
        Color background;
        if (editor.isEnabled()) {
            background = colorScheme.getTextInputBackground();
        } else {
            background = colorScheme.getTextInputDisabledBackground();
        }
        SeahorseUIUtil.installBackground(editor, background);
    }

    /**
     * The caret shares the text foreground color, and the background is picked from the enabled
     * state at call time, so a later enable or disable change needs updateTextInputBackground
     * again.
     */
    public static void applyTextInputColorScheme(JTextComponent component, TextInputColorScheme colorScheme, Border defaultBorder) {
        SeahorseUIUtil.installForeground(component, colorScheme.getTextInputForeground());
        SeahorseUIUtil.installCaretColor(component, colorScheme.getTextInputForeground());
        SeahorseUIUtil.installDisabledTextColor(component, colorScheme.getTextInputDisabledForeground());
        SeahorseUIUtil.installSelectedTextColor(component, colorScheme.getTextInputTextSelectionColor());
        SeahorseUIUtil.installSelectionColor(component, colorScheme.getTextInputSelectionColor());
        updateTextInputBackground(component, colorScheme);

        SeahorseUIUtil.installBorder(component, defaultBorder);
    }

    public static boolean shouldTextInputShowPlaceholder(JTextComponent editor) {
        // A placeholder is due only when the editor lacks focus and its text is null or empty, so
        // a focused empty field shows no placeholder.
        if (!editor.isFocusOwner()) {
            String text = editor.getText();
            return text == null || text.isEmpty();
        }
        return false;
    }

    public static void paintTextInputPlaceholderText(Graphics g, JTextComponent editor, boolean shouldShowPlaceholder,
            Rectangle visibleEditorRect, TextInputColorScheme colorScheme, int verticalAlignment) {
        // Nothing is drawn unless the caller asked for it and the editor is a PlaceholderOwner
        // with non-null placeholder text.
        if (shouldShowPlaceholder && editor instanceof PlaceholderOwner) {
            String placeholderText = ((PlaceholderOwner) editor).getPlaceholderText();
            if (placeholderText != null) {
                Rectangle textRect = new Rectangle();
                final Font oldFont = g.getFont();
                // The editor's font is used if set, otherwise the current Graphics font stays; the
                // previous font is restored after drawing.
                if (editor.getFont() != null) {
                    g.setFont(editor.getFont());
                }
                final FontMetrics fm = editor.getFontMetrics(g.getFont());
                // With no icon, this places the text inside visibleEditorRect, left-aligned and
                // vertically per verticalAlignment, filling textRect and returning the text
                // clipped with an ellipsis if it is too wide.
                String clippedText = SwingUtilities.layoutCompoundLabel(editor, fm, placeholderText,
                        null, verticalAlignment, SwingConstants.LEFT, 0, SwingConstants.LEFT, visibleEditorRect,
                        new Rectangle(), textRect, 0);

                final int textX = textRect.x;
                // textRect.y is the top of the text box but drawString needs the baseline, so the
                // ascent is added: y 4 with ascent 12 draws at 16.
                final int textY = textRect.y + fm.getAscent();

                g.setColor(colorScheme.getTextInputPlaceholderForeground());
                SwingUtilities2.drawString(editor, g, clippedText, textX, textY);
                g.setFont(oldFont);
            }
        }
    }

    public static void paintTextInputBackground(Graphics g, JTextComponent editor, FontSizeConverter fontSizeConverter,
            TextInputColorScheme colorScheme) {
        paintTextInputBackground(g, editor, fontSizeConverter, colorScheme, null);
    }

    public static void paintTextInputBackground(Graphics g, JTextComponent editor, FontSizeConverter fontSizeConverter,
            TextInputColorScheme colorScheme, @Nullable Float arcMultiplier) {

        Color background;
        // An enabled editor paints its own background property, whatever set it; a disabled one
        // always uses the scheme's disabled color regardless of that property.
        if (editor.isEnabled()) {
            background = editor.getBackground();
        } else {
            background = colorScheme.getTextInputDisabledBackground();
        }
        SeahorseDrawing.drawRoundedBackground(g, editor, background, fontSizeConverter, arcMultiplier);
    }

    public static InsetsUIResource createTextInputDefaultMargin(FontSizeConverter fontSizeConverter, TextInputSizeScheme sizeScheme,
            boolean hasTopBottomMargins) {
        int leftMargin = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getLeftGap());
        int rightMargin = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getRightGap());
        // When hasTopBottomMargins is false the top and bottom insets are 0, leaving only the left
        // and right gaps.
        int topBottomMargin = hasTopBottomMargins ? fontSizeConverter.convertFontSizeToPixels(TEXT_INPUT_TOP_BOTTOM_MARGIN_FS) : 0;

        return new InsetsUIResource(
                topBottomMargin,
                leftMargin,
                topBottomMargin,
                rightMargin);
    }
}
