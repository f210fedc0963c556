package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.plaf.UIResource;

/**
 * The class provides common functions used by button components from {@link AbstractButton} subclasses.
 */
public class SeahorseButtonUIUtil {
    private SeahorseButtonUIUtil() {
        // don't instantiate
    }

    /**
     * Resolves foreground color for given button taking into account its state (enable/disabled, focused, pressed etc.).
     *
     * @param button  button to process.
     * @param colorScheme  color scheme to use.
     * @param buttonStateProvider  button state provider to use.
     * @param focusStateProvider  button focus state provider to use.
     * @return The selected foreground color.
     */
    public static Color resolveForegroundColor(AbstractButton button,
                                               ButtonColorScheme colorScheme,
                                               ButtonStateProvider<AbstractButton> buttonStateProvider,
                                               FocusStateProvider<AbstractButton> focusStateProvider) {
        Color foreground;
        // Only a look-and-feel foreground (a UIResource) is swapped for state colors. A color the
        // application set is used in every state, disabled included.
        boolean isDefaultColor = button.getForeground() instanceof UIResource;
        if (isDefaultColor) {
            foreground = button.getForeground();
            // Precedence is disabled, then pressed, then selected, then hover. The focused branch
            // always picks a scheme color. An unfocused button in no special state keeps its
            // installed foreground.
            if (buttonStateProvider.isEnabled(button)) {
                if (focusStateProvider.isFocused(button)) {
                    if (buttonStateProvider.isPressed(button)) {
                        foreground = colorScheme.getButtonFocusedForegroundPressedColor();
                    } else if (buttonStateProvider.isSelected(button)) {
                        foreground = colorScheme.getButtonFocusedForegroundSelectedColor();
                    } else if (buttonStateProvider.isHover(button)) {
                        foreground = colorScheme.getButtonFocusedForegroundHoverColor();
                    } else {
                        foreground = colorScheme.getButtonFocusedForegroundColor();
                    }
                } else {
                    if (buttonStateProvider.isPressed(button)) {
                        foreground = colorScheme.getButtonForegroundPressedColor();
                    } else if (buttonStateProvider.isSelected(button)) {
                        foreground = colorScheme.getButtonForegroundSelectedColor();
                    } else if (buttonStateProvider.isHover(button)) {
                        foreground = colorScheme.getButtonForegroundHoverColor();
                    }
                }
            } else {
                foreground = colorScheme.getButtonDisabledForegroundColor();
            }
        } else {
            foreground = button.getForeground();
        }
        return foreground;
    }

    /**
     * Resolves icon color for given button taking into account its state (enable/disabled, focused, pressed etc.).
     *
     * @param button  button to process.
     * @param colorScheme  color scheme to use.
     * @param buttonStateProvider  button state provider to use.
     * @param focusStateProvider  button focus state provider to use.
     * @return The selected icon color.
     */
    public static Color resolveIconColor(AbstractButton button,
                                         ButtonColorScheme colorScheme,
                                         ButtonStateProvider<AbstractButton> buttonStateProvider,
                                         FocusStateProvider<AbstractButton> focusStateProvider) {
        // The UIResource test is made on the foreground here as well. A custom foreground
        // therefore also colors the icon.
        boolean isDefaultColor = button.getForeground() instanceof UIResource;
        if (isDefaultColor) {
            // Same precedence as the text foreground, except that an unfocused plain button still
            // gets the scheme icon color, not the foreground.
            if (buttonStateProvider.isEnabled(button)) {
                if (focusStateProvider.isFocused(button)) {
                    if (buttonStateProvider.isPressed(button)) {
                        return colorScheme.getIconFocusedPressedColor();
                    } else if (buttonStateProvider.isSelected(button)) {
                        return colorScheme.getIconFocusedSelectedColor();
                    } else if (buttonStateProvider.isHover(button)) {
                        return colorScheme.getIconFocusedHoverColor();
                    } else {
                        return colorScheme.getIconFocusedColor();
                    }
                } else {
                    if (buttonStateProvider.isPressed(button)) {
                        return colorScheme.getIconPressedColor();
                    } else if (buttonStateProvider.isSelected(button)) {
                        return colorScheme.getIconSelectedColor();
                    } else if (buttonStateProvider.isHover(button)) {
                        return colorScheme.getIconHoverColor();
                    } else {
                        return colorScheme.getIconColor();
                    }
                }
            } else {
                return colorScheme.getIconDisabledColor();
            }
        } else {
            return button.getForeground();
        }
    }

    /**
     * Resolves background color for given button taking into account its state (pressed, hover, selected etc.).
     *
     * @param button  button to process.
     * @param colorScheme  color scheme to use.
     * @param buttonStateProvider  button state provider to use.
     * @return The selected background color.
     */
    public static Color resolveBackgroundColor(AbstractButton button,
                                               ButtonColorScheme colorScheme,
                                               ButtonStateProvider<AbstractButton> buttonStateProvider) {
        Color background;
        // Only a look-and-feel background (a UIResource) changes with state. A color the
        // application set is always returned unchanged.
        boolean isDefaultColor = button.getBackground() instanceof UIResource;
        if (isDefaultColor) {
            background = button.getBackground();
            // Selection is tracked apart from the state and combined with it. A hovered selected
            // button asks for (HOVER, true).
            boolean isSelected = buttonStateProvider.isSelected(button);
            ComponentState state = ComponentState.NORMAL;
            // When disabled, pressed and hover are not checked. Pressed wins over hover.
            if (buttonStateProvider.isEnabled(button)) {
                if (buttonStateProvider.isPressed(button)) {
                    state = ComponentState.PRESSED;
                } else if (buttonStateProvider.isHover(button)) {
                    state = ComponentState.HOVER;
                }
            } else {
                state = ComponentState.DISABLED;
            }
            // A normal, unselected button keeps the background the color scheme installed.
            if (state != ComponentState.NORMAL || isSelected) {
                background = colorScheme.getBackgroundColor(state, isSelected);
            }
        } else {
            background = button.getBackground();
        }
        return background;
    }
}
