/*
 * Groups the colour sub-schemes a spinner needs: focus, input border, three button schemes, two
 * text-input schemes, and a double-line border for its up/down zoom panel.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

public interface SpinnerColorScheme {

    FocusColorScheme getFocusColorScheme();

    BorderColorScheme getInputBorderColorScheme();

    ButtonColorScheme getButtonColorScheme();

    ButtonColorScheme getPredefinedValuesButtonColorScheme();

    ButtonColorScheme getModesButtonColorScheme();

    TextInputColorScheme getTextInputColorScheme();

    TextInputColorScheme getEditorTextInputColorScheme();

    DoubleLineBorderColorScheme getUpDownZoomPanelBorderColorScheme();
}
