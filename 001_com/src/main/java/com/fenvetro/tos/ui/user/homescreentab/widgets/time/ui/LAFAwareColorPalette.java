/*
 * Maps each timer-widget UI element to a dark and a bright palette color, then hands out those
 * colors, or getters for them, to painting and label code. Seventeen element labels key two tables
 * inside TimerColorResourceGetter, and one static getter per label is built once and shared by
 * every instance. Instance methods resolve a getter against a look-and-feel that is taken at
 * construction and replaced through lookAndFeelUpdated, so the colors follow theme changes. Static
 * methods return unresolved ResourceGetters chosen by a background label: open, closed, or
 * anything else, which counts as edge. They also wrap those getters into button schemes for the
 * plus button.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

// LAFAware class that defines the scheme(s) for the widget's UI components
@NonNls
public class LAFAwareColorPalette implements LAFAware {
    // labels for the various UI component states
    private static final String
            UI_ELEMENT_NUMBER = "displayNumber",
            UI_ELEMENT_ICON = "displayIcon",
            UI_OPEN_BACKGROUND = "openBackground",
            UI_CLOSED_BACKGROUND = "closedBackground",
            UI_EDGE_BACKGROUND = "edgeBackground",
            UI_ELEMENT_CLOSED_MESSAGE = "closedMessage",
            UI_ELEMENT_EDGE_MESSAGE = "edgeMessage",
            UI_ELEMENT_OPEN_MESSAGE = "openMessage",
    // Shapes
            UI_ELEMENT_UPPER_SHAPE = "upperShape",
            UI_UPPER_SHAPE_BORDER = "upperBorder",
            UI_ELEMENT_LOWER_SHAPE = "lowerShape",
            UI_LOWER_SHAPE_BORDER = "lowerBorder",
            UI_ELEMENT_UPPER_TRAPEZOID = "upperTrapezoid",
            UI_ELEMENT_LOWER_TRAPEZOID = "lowerTrapezoid",
    // Suffixes
            UI_ELEMENT_CLOSED_SUFFIX = "closedSuffix",
            UI_ELEMENT_EDGE_SUFFIX = "edgeSuffix",
            UI_ELEMENT_OPEN_SUFFIX = "opneSuffix"
    ;

    /**
     * Look-and-feel that every instance color getter resolves against; it is set from the
     * component at construction and swapped in lookAndFeelUpdated.
     */
    private SeahorseLookAndFeel laf;

    public LAFAwareColorPalette(JComponent comp) {
        // Taken from the given component, so the palette starts on that component's current
        // look-and-feel without waiting for an update.
        laf = LAFUtil.getCurrent(comp);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Replaces the stored look-and-feel only when the new one differs by equals; an equal one
        // leaves the existing reference in place.
        if(!this.laf.equals(laf))
            this.laf = laf;
    }

    /**
     * Each getter pairs a dark key with a value and a bright key with a value. From normal to
     * hover to clicked, the dark value goes 0.4, 0.7, 1.0 and the bright value goes 0.4, 0.6, 0.8,
     * so both themes rise as interaction grows.
     */
    private static final ResourceGetter<Color>
            // the coloring of the label on the widget's button
            iconNormal = new SimpleOpacityColorGetter(ColorKey.D_102, 0.4f, ColorKey.B_202, 0.4f),
            iconHover = new SimpleOpacityColorGetter(ColorKey.D_102, 0.7f, ColorKey.B_202, 0.6f),
            iconClicked = new SimpleOpacityColorGetter(ColorKey.D_102, 1.f, ColorKey.B_202, 0.8f);

    /**
     * One shared getter per element label. Every label has an entry in both color tables, so these
     * getters find a key under either theme.
     */
    private static final TimerColorResourceGetter
            // getters for component UI elements
            numberDisplayColorGetter = new TimerColorResourceGetter(UI_ELEMENT_NUMBER),
            iconDisplayColorGetter = new TimerColorResourceGetter(UI_ELEMENT_ICON),
            closedBackgroundColorGetter = new TimerColorResourceGetter(UI_CLOSED_BACKGROUND),
            openBackgroundColorGetter = new TimerColorResourceGetter(UI_OPEN_BACKGROUND),
            edgeBackgroundColorGetter = new TimerColorResourceGetter(UI_EDGE_BACKGROUND),
            // Shapes
            upperShapeColorGetter = new TimerColorResourceGetter(UI_ELEMENT_UPPER_SHAPE),
            upperShapeBorderColorGetter = new TimerColorResourceGetter(UI_UPPER_SHAPE_BORDER),
            lowerShapeColorGetter = new TimerColorResourceGetter(UI_ELEMENT_LOWER_SHAPE),
            lowerShapeBorderColorGetter = new TimerColorResourceGetter(UI_LOWER_SHAPE_BORDER),
            // Trapezoids
            upperTrapezoidColorGetter = new TimerColorResourceGetter(UI_ELEMENT_UPPER_TRAPEZOID),
            lowerTrapezoidColorGetter = new TimerColorResourceGetter(UI_ELEMENT_LOWER_TRAPEZOID),
            // messages
            closedMessageColorGetter = new TimerColorResourceGetter(UI_ELEMENT_CLOSED_MESSAGE),
            edgeMessageColorGetter = new TimerColorResourceGetter(UI_ELEMENT_EDGE_MESSAGE),
            openMessageColorGetter = new TimerColorResourceGetter(UI_ELEMENT_OPEN_MESSAGE),
            // Suffixes
            closedSuffixColorGetter = new TimerColorResourceGetter(UI_ELEMENT_CLOSED_SUFFIX),
            edgeSuffixColorGetter = new TimerColorResourceGetter(UI_ELEMENT_EDGE_SUFFIX),
            openSuffixColorGetter = new TimerColorResourceGetter(UI_ELEMENT_OPEN_SUFFIX)
    ;

    /**
     * Resolved on each call against the stored look-and-feel, so a theme switch shows up the next
     * time a caller asks.
     */
    public Color getIconNormalColor() {
        return LAFUtil.resolve(laf, iconNormal);
    }

    public Color getIconHoverColor() {
        return LAFUtil.resolve(laf, iconHover);
    }

    public Color getIconClickedColor() {
        return LAFUtil.resolve(laf, iconClicked);
    }

    /**
     * Expects a background label. The open and closed labels select their own colors, and any
     * other string, null included, falls through to the edge background.
     */
    public Color getBackgroundColor(String colorLabel) {
        if(UI_OPEN_BACKGROUND.equals(colorLabel))
            return LAFUtil.resolve(laf, openBackgroundColorGetter);
        if(UI_CLOSED_BACKGROUND.equals(colorLabel))
            return LAFUtil.resolve(laf, closedBackgroundColorGetter);
        return LAFUtil.resolve(laf, edgeBackgroundColorGetter);
    }

    public Color getUpperShapeColor() {
        return LAFUtil.resolve(laf, upperShapeColorGetter);
    }

    public Color getUpperShapeBorderColor() {
        return LAFUtil.resolve(laf, upperShapeBorderColorGetter);
    }

    public Color getLowerShapeColor() { return LAFUtil.resolve(laf, lowerShapeColorGetter); }

    public Color getLowerShapeBorderColor() { return LAFUtil.resolve(laf, lowerShapeBorderColorGetter); }

    public Color getUpperTrapezoidColor() { return LAFUtil.resolve(laf, upperTrapezoidColorGetter); }

    public Color getLowerTrapezoidColor() { return LAFUtil.resolve(laf, lowerTrapezoidColorGetter); }

    public Color getNumberForegroundColor() {
        return LAFUtil.resolve(laf, numberDisplayColorGetter);
    }

    /**
     * Gives the closed-state message getter, the same one getMessageGetter returns for the closed
     * background label.
     */
    public static ResourceGetter<ComponentColorScheme> getDefaultMessageGetter() {
        return closedMessageColorGetter.getForegroundResource();
    }

    /**
     * Chooses by background label, not message label: the closed and open background labels pick
     * their message colors, and anything else picks the edge message. Example: passing
     * openBackground yields the getter built from D_102 and B_203.
     */
    public static ResourceGetter<ComponentColorScheme> getMessageGetter(String colorLabel) {
        if(UI_CLOSED_BACKGROUND.equals(colorLabel))
            return closedMessageColorGetter.getForegroundResource();
        if(UI_OPEN_BACKGROUND.equals(colorLabel))
            return openMessageColorGetter.getForegroundResource();
        return edgeMessageColorGetter.getForegroundResource();
    }

    /**
     * Wraps the message getter for the same background label, so the plus button's colors follow
     * that state's message text. A new wrapper is created on each call.
     */
    public static ResourceGetter<ButtonColorScheme> getPlusButtonGetter(String colorLabel) {
        return new PlusButtonColorGetter(getMessageGetter(colorLabel));
    }

    public static ResourceGetter<ComponentColorScheme> getDefaultSuffixGetter() {
        return closedSuffixColorGetter.getForegroundResource();
    }

    /**
     * Applies the same label rule as getMessageGetter to the suffix colors; openBackground maps to
     * the entry stored under opneSuffix.
     */
    public static ResourceGetter<ComponentColorScheme> getSuffixGetter(String colorLabel) {
        if(UI_CLOSED_BACKGROUND.equals(colorLabel))
            return closedSuffixColorGetter.getForegroundResource();
        if(UI_OPEN_BACKGROUND.equals(colorLabel))
            return openSuffixColorGetter.getForegroundResource();
        return edgeSuffixColorGetter.getForegroundResource();
    }

    /**
     * Unlike the background-dependent getters, this takes no label and always returns the icon
     * element's foreground getter.
     */
    public static ResourceGetter<ComponentColorScheme> getIconDisplayGetter () {
        return iconDisplayColorGetter.getForegroundResource();
    }

    // Custom class for defining the color palettes of the timer UI elements
    static class TimerColorResourceGetter implements ResourceGetter<Color> {
        // the various dark theme color choices
        private static final Map<String, ColorKey> DARK_COLORS =
                new HashMap<String, ColorKey>() {{
                    // Dark table mapping each element label to a dark palette key. Several labels
                    // share a key, for example the number and the closed message.
                    put(UI_ELEMENT_NUMBER, ColorKey.D_113);
                    put(UI_ELEMENT_ICON, ColorKey.D_102);
                    put(UI_OPEN_BACKGROUND, ColorKey.D_125);
                    put(UI_CLOSED_BACKGROUND, ColorKey.D_115);
                    put(UI_EDGE_BACKGROUND, ColorKey.D_145);
                    put(UI_ELEMENT_CLOSED_MESSAGE, ColorKey.D_113);
                    put(UI_ELEMENT_EDGE_MESSAGE, ColorKey.D_103);
                    put(UI_ELEMENT_OPEN_MESSAGE, ColorKey.D_102);
                    put(UI_ELEMENT_UPPER_SHAPE, ColorKey.D_104);
                    put(UI_UPPER_SHAPE_BORDER, ColorKey.D_161);
                    put(UI_ELEMENT_LOWER_SHAPE, ColorKey.D_103);
                    put(UI_LOWER_SHAPE_BORDER, ColorKey.D_101);
                    put(UI_ELEMENT_UPPER_TRAPEZOID, ColorKey.D_108);
                    put(UI_ELEMENT_LOWER_TRAPEZOID, ColorKey.D_104);
                    put(UI_ELEMENT_CLOSED_SUFFIX, ColorKey.D_112);
                    put(UI_ELEMENT_EDGE_SUFFIX, ColorKey.D_126);
                    put(UI_ELEMENT_OPEN_SUFFIX, ColorKey.D_102);
                }};
        // the various bright theme color definitions
        private static final Map<String, ColorKey> BRIGHT_COLORS =
                new HashMap<String, ColorKey>() {{
                    // Bright table holding the same seventeen labels as the dark one. A new
                    // element label needs an entry in both tables, because a missing label makes
                    // get return null.
                    put(UI_ELEMENT_NUMBER, ColorKey.B_203);
                    put(UI_ELEMENT_ICON, ColorKey.B_203);
                    put(UI_OPEN_BACKGROUND, ColorKey.B_225);
                    put(UI_CLOSED_BACKGROUND, ColorKey.B_252);
                    put(UI_EDGE_BACKGROUND, ColorKey.B_215);
                    put(UI_ELEMENT_CLOSED_MESSAGE, ColorKey.B_206);
                    put(UI_ELEMENT_EDGE_MESSAGE, ColorKey.B_206);
                    put(UI_ELEMENT_OPEN_MESSAGE, ColorKey.B_203);
                    put(UI_ELEMENT_UPPER_SHAPE, ColorKey.B_212);
                    put(UI_UPPER_SHAPE_BORDER, ColorKey.B_252);
                    put(UI_ELEMENT_LOWER_SHAPE, ColorKey.B_236);
                    put(UI_LOWER_SHAPE_BORDER, ColorKey.B_212);
                    put(UI_ELEMENT_UPPER_TRAPEZOID, ColorKey.B_205);
                    put(UI_ELEMENT_LOWER_TRAPEZOID, ColorKey.B_231);
                    put(UI_ELEMENT_CLOSED_SUFFIX, ColorKey.B_204);
                    put(UI_ELEMENT_EDGE_SUFFIX, ColorKey.B_207);
                    put(UI_ELEMENT_OPEN_SUFFIX, ColorKey.B_206);
                }};
        // the label for which color scheme to get
        private final String componentName;

        /**
         * Stores the element label used as the key into both tables; it stays fixed for the
         * getter's life.
         */
        public TimerColorResourceGetter(String componentName) {
            this.componentName = componentName;
        }

        /**
         * Builds a fresh label getter from this element's dark and bright keys on each call, so
         * the static accessors can return a ComponentColorScheme getter instead of a plain color.
         */
        public final ResourceGetter<ComponentColorScheme> getForegroundResource() {
            return new SimpleForegroundLabelResourceGetter(
                    DARK_COLORS.get(componentName),
                    BRIGHT_COLORS.get(componentName)
            );
        }

        @Override
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            // Looks the label up in the dark table and asks the given look-and-feel's palette for
            // that key, so one key can give different colors under different palettes.
            return laf.getColorPalette().getColor(DARK_COLORS.get(componentName));
        }

        @Override
        public Color getBrightResource(SeahorseLookAndFeel laf) {
            // Bright counterpart of the dark lookup, reading the bright table and the given
            // look-and-feel's palette.
            return laf.getColorPalette().getColor(BRIGHT_COLORS.get(componentName));
        }
    }

    /**
     * Custom class for providing plus-button color scheme for the widget plus button
     */
    private static class PlusButtonColorGetter implements ResourceGetter<ButtonColorScheme> {
        /**
         * Source of the foreground and background colors that the button schemes below report.
         */
        private final ResourceGetter<ComponentColorScheme> componentGetter;

        public PlusButtonColorGetter(ResourceGetter<ComponentColorScheme> componentGetter) {
            this.componentGetter = componentGetter;
        }

        @Override
        public ButtonColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
            // Starts from the flat dark button scheme built on this palette and focus scheme, then
            // overrides only foreground and background; every other button color is inherited from
            // the base scheme.
            return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getForegroundColor() {
                    // Resolved again on each call against the look-and-feel captured by this
                    // method, not the palette's stored one.
                    return LAFUtil.resolve(laf, PlusButtonColorGetter.this.componentGetter).getForegroundColor();
                }
                @Override
                public Color getBackgroundColor() {
                    return LAFUtil.resolve(laf, PlusButtonColorGetter.this.componentGetter).getBackgroundColor();
                }
            };
        }

        @Override
        public ButtonColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
            // Bright counterpart: applies the same two overrides to the flat bright button scheme,
            // built from the given look-and-feel's palette and focus scheme.
            return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getForegroundColor() {
                    // Like the dark variant, this re-resolves the wrapped getter on every call, so
                    // the button reads the current state's message colors.
                    return LAFUtil.resolve(laf, PlusButtonColorGetter.this.componentGetter).getForegroundColor();
                }
                @Override
                public Color getBackgroundColor() {
                    return LAFUtil.resolve(laf, PlusButtonColorGetter.this.componentGetter).getBackgroundColor();
                }
            };
        }
    }
}
