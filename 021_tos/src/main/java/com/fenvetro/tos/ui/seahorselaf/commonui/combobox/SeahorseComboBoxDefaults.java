/*
 * Shared static resource getters that pick combo-related colour schemes out of the active
 * look-and-feel colour scheme. They cover the normal and error combo schemes, spinner and
 * text-input schemes for editors in plain, green and red variants, and two schemes for list cell
 * renderers. Each getter is a SingleResourceGetter over a lambda that receives the laf object and
 * reads its colour scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SeahorseComboBoxDefaults {
    /**
     * The private constructor means the class is never instantiated; only the static getters are
     * used.
     */
    private SeahorseComboBoxDefaults() {

    }

    public static final ResourceGetter<ComboBoxColorScheme> COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getComboBoxColorScheme());
    public static final ResourceGetter<ComboBoxColorScheme> ERROR_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getComboBoxErrorColorScheme());
    public static final ResourceGetter<SpinnerColorScheme> EDITOR_GREEN_SPINNER_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getGreenEditorSpinnerColorScheme());
    public static final ResourceGetter<SpinnerColorScheme> EDITOR_RED_SPINNER_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getRedEditorSpinnerColorScheme());
    public static final ResourceGetter<SpinnerColorScheme> EDITOR_SPINNER_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getEditorSpinnerColorScheme());
    public static final ResourceGetter<TextInputColorScheme> EDITOR_GREEN_TEXT_INPUT_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getGreenEditorTextInputColorScheme());
    public static final ResourceGetter<TextInputColorScheme> EDITOR_RED_TEXT_INPUT_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getRedEditorTextInputColorScheme());
    public static final ResourceGetter<TextInputColorScheme> EDITOR_TEXT_INPUT_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getEditorTextInputColorScheme());
    public static final ResourceGetter<ComponentColorScheme> RENDERER_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> new ComponentColorSchemeImpl(() -> laf.getColorScheme().getColorPalette().getTransparent(),
                    () -> laf.getColorScheme().getListColorScheme().getListForegroundColor()));
    public static final ResourceGetter<ComponentColorScheme> SELECTED_RENDERER_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> new ComponentColorSchemeImpl(() -> laf.getColorScheme().getListColorScheme().getListSelectionBackgroundColor(),
                    () -> laf.getColorScheme().getListColorScheme().getListSelectionForegroundColor()));
}
