/*
 * Shared constant resource getters for text inputs. Each wraps a lambda that selects one color or
 * size scheme from a larger scheme source, covering default, error, combo box editor and table
 * cell editor variants. SeahorseTextAreaUI falls back to the default color and size getters and
 * uses the error text input getter for areas in error state.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

/**
 * Provides defaults for text input controls.
 *
 */
public class SeahorseTextFieldDefaults {
    /**
     * Package-private font default for text fields, the same object as the global default
     * settings.
     */
    static final FontSettings DEFAULT_TEXT_FIELD_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

    public static final ResourceGetter<TextInputColorScheme> DEFAULT_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getColorScheme().getTextInputColorScheme());

    /**
     * Scroll pane error colors sit beside the text input error getter, which selects the text
     * input error scheme.
     */
    public static final ResourceGetter<ScrollPaneColorScheme> ERROR_SCROLLPANE_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getColorScheme().getScrollPaneErrorColorScheme());
    public static final ResourceGetter<TextInputColorScheme> ERROR_TEXT_INPUT_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getColorScheme().getTextInputErrorColorScheme());

    /**
     * Package-private getter that selects the editor text input colors nested inside the combo box
     * color scheme.
     */
    static final ResourceGetter<TextInputColorScheme> COMBOBOX_TEXTFIELD_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getColorScheme().getComboBoxColorScheme().getEditorTextInputColorScheme());

    public static final ResourceGetter<TextInputSizeScheme> DEFAULT_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getControlsSizeScheme().getTextInputSizeScheme());

    public static final ResourceGetter<TextInputSizeScheme> COMBOBOX_EDITOR_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getControlsSizeScheme().getComboBoxEditorTextInputSizeScheme());
    /**
     * Package-private getter that selects the text input size scheme used for table cell editors.
     */
    static final ResourceGetter<TextInputSizeScheme> TABLE_CELL_EDITOR_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getControlsSizeScheme().getTableCellEditorTextInputSizeScheme());

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private SeahorseTextFieldDefaults() {
    }
}
