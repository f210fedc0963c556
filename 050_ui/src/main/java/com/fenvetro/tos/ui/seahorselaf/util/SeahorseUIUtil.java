/*
 * Applies look-and-feel defaults to Swing components without overwriting values set by application
 * code. Each install method reads the component's current value and writes the new one only when
 * the current value is null or a UIResource, which marks it as a default. Non-null new values are
 * wrapped in the matching UIResource type first, so a later install call can replace them again.
 * The border and background variants report whether they wrote anything. Line thickness is derived
 * from a FontSizeConverter so that it scales the same way the converter does.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.text.JTextComponent;

/**
 * Utility class that helps installing various UI properties into components.
 * <p>
 * Methods for colors perform the additional task of wrapping non-null {@code Color} into {@code UIResource/Color}.
 */
public class SeahorseUIUtil {
    private SeahorseUIUtil() {
        // no instances
    }

    /**
     * Leaves alone any component whose font is a non-UIResource value, such as one set by
     * application code; a null newFont is passed to setFont unwrapped.
     */
    public static void installFont(Component component, Font newFont) {
        Font font = component.getFont();
        if (font == null || font instanceof FontUIResource) {
            if (newFont != null && !(newFont instanceof UIResource)) {
                newFont = new FontUIResource(newFont);
            }
            component.setFont(newFont);
        }
    }

    /**
     * Follows the same rule as installFont; the colour goes through wrapColorIfNeeded so that it
     * stays replaceable by a later install.
     */
    public static void installForeground(Component component, Color newForeground) {
        Color foreground = component.getForeground();
        if (foreground == null || foreground instanceof UIResource) {
            component.setForeground(wrapColorIfNeeded(newForeground));
        }
    }

    /**
     * Returns true when the background was written and false when a non-UIResource colour was
     * kept, so callers can tell whether their default took effect.
     */
    public static boolean installBackground(Component component, Color newBackground) {
        Color background = component.getBackground();
        if (background == null || background instanceof UIResource) {
            component.setBackground(wrapColorIfNeeded(newBackground));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null and colours that already are UIResource are returned unchanged; any other colour is put
     * into a new ColorUIResource.
     */
    public static Color wrapColorIfNeeded(Color color) {
        return (color == null || color instanceof UIResource) ? color : new ColorUIResource(color);
    }

    /**
     * Wraps a plain Border in BorderUIResource before setting it; returns false and leaves the
     * border as it is when it was not a default.
     */
    public static boolean installBorder(JComponent component, Border newBorder) {
        Border border = component.getBorder();
        if (border == null || border instanceof UIResource) {
            if (newBorder != null && !(newBorder instanceof UIResource)) {
                newBorder = new BorderUIResource(newBorder);
            }
            component.setBorder(newBorder);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes an InsetsUIResource, so the stored margin is itself a UIResource and later calls may
     * still replace it.
     */
    public static void installMargin(AbstractButton button, InsetsUIResource newMargin) {
        Insets margin = button.getMargin();
        if (margin == null || margin instanceof UIResource) {
            button.setMargin(newMargin);
        }
    }

    public static void installMargin(JTextComponent textComponent, InsetsUIResource newMargin) {
        Insets margin = textComponent.getMargin();
        if (margin == null || margin instanceof UIResource) {
            textComponent.setMargin(newMargin);
        }
    }

    /**
     * This and the next three setters apply the same rule, writing only over null or UIResource
     * values.
     */
    public static void installCaretColor(JTextComponent textComponent, Color newCaretColor) {
        Color caretColor = textComponent.getCaretColor();
        if (caretColor == null || caretColor instanceof UIResource) {
            textComponent.setCaretColor(wrapColorIfNeeded(newCaretColor));
        }
    }

    public static void installDisabledTextColor(JTextComponent textComponent, Color newDisabledForeground) {
        Color disabledTextColor = textComponent.getDisabledTextColor();
        if (disabledTextColor == null || disabledTextColor instanceof UIResource) {
            textComponent.setDisabledTextColor(wrapColorIfNeeded(newDisabledForeground));
        }
    }

    public static void installSelectedTextColor(JTextComponent textComponent, Color newSelectedTextColor) {
        Color selectedTextColor = textComponent.getSelectedTextColor();
        if (selectedTextColor == null || selectedTextColor instanceof UIResource) {
            textComponent.setSelectedTextColor(wrapColorIfNeeded(newSelectedTextColor));
        }
    }

    public static void installSelectionColor(JTextComponent textComponent, Color newSelectionColor) {
        Color selectionColor = textComponent.getSelectionColor();
        if (selectionColor == null || selectionColor instanceof UIResource) {
            textComponent.setSelectionColor(wrapColorIfNeeded(newSelectionColor));
        }
    }

    @SuppressWarnings("DuplicatedCode")
    public static int getLineThickness(FontSizeConverter fontSizeConverter) {
        return getLineThickness(fontSizeConverter, 1f);
    }

    @SuppressWarnings("DuplicatedCode")
    public static int getLineThickness(FontSizeConverter fontSizeConverter, float thicknessMultiplier) {
        // Passes 0.1 times the multiplier to the converter; for example, a multiplier of 2
        // requests 0.2f, and the one-argument overload uses 1, which requests 0.1f.
        return fontSizeConverter.convertFontSizeToPixels(0.1f * thicknessMultiplier);
    }
}
