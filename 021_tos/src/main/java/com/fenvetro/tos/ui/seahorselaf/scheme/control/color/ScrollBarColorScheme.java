package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a scroll bar: arrow buttons, thumb, button icons and track, each in its states.
 */
public interface ScrollBarColorScheme {

    Color getButtonColor();

    Color getButtonRolloverColor();

    Color getButtonPressedColor();

    Color getButtonDisabledColor();

    Color getThumbColor();

    Color getThumbRolloverColor();

    Color getThumbPressedColor();

    Color getIconColor();

    Color getIconRolloverColor();

    Color getIconPressedColor();

    Color getIconDisabledColor();

    Color getTrackColor();

    Color getTrackDisabledColor();
}
