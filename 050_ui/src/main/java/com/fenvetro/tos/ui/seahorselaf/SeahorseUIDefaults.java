/*
 * Shared constants for the Seahorse look and feel: string keys for per-component settings,
 * fractional size factors for lines, gaps, arcs and control heights, a key-binding delimiter, and
 * tooltip timings in milliseconds. Nothing is computed here; other classes read these values
 * directly, as SchwabBorders does with FS_LINE_THICKNESS.
 */
package com.fenvetro.tos.ui.seahorselaf;

public class SeahorseUIDefaults {
    /**
     * Lookups must use these exact strings, so renaming a value breaks any code that stored or
     * reads a setting under the old one.
     */
    public static final String PROPERTY_FONT_SCHEME = "fontScheme";
    public static final String PROPERTY_COLOR_SCHEME_GETTER = "colorSchemeGetter";
    public static final String PROPERTY_SIZE_SCHEME_GETTER = "sizeSchemeGetter";
    public static final String PROPERTY_LAYOUT_SIZE_SCHEME_GETTER = "layoutSizeSchemeGetter";
    public static final String PROPERTY_PLACEHOLDER_TEXT = "placeholderText";
    public static final String PROPERTY_TEXT_FIELD_RIGHT_ICON = "textFieldRightIcon";
    public static final String PROPERTY_TEXT_FIELD_RIGHT_ICON_TOOLTIP = "textFieldRightIconTooltip";
    public static final String PROPERTY_TEXT_FIELD_TEXT_VALID = "textFieldTextValid";
    public static final String PROPERTY_EDITOR_PANE_TEXT_VALID = "textEditorTextValid";
    public static final String PROPERTY_ARROW_BUTTON_TOOLTIP = "arrowButtonToolTip";
    public static final String UI_PROPERTY_RENDER_SELECTED_ITEM = "comboboxRenderSelectedItem";
    /**
     * Unlike the other keys, this one carries a dotted prefix.
     */
    public static final String PROPERTY_TABLE_CELL_EDITOR = "Seahorse.isTableCellEditor";

    /**
     * These are factors, not pixels; SchwabBorders passes FS_LINE_THICKNESS together with a
     * FontSizeConverter, which turns it into a pixel width.
     */
    public static final float FS_LINE_THICKNESS = 0.1f;
    public static final float FS_CONTROL_HEIGHT = 2.2f; // normal control height
    public static final float FS_PAIR_GAP = 0.4f; // horizontal gap between two UI controls
    public static final float FS_EMBEDDED_COMPONENTS_GAP = 0.1f; //horizontal gap between cell of complex components

    public static final float BORDER_ARC_MULTIPLIER = 1f;
    /**
     * Half a unit larger than BORDER_ARC_MULTIPLIER, so a focus outline rounds more widely than
     * the line border inside it.
     */
    public static final float FOCUS_ARC_MULTIPLIER = 1.5f;

    public static final float FS_BUTTON_H_GAP = 1.0f; // horizontal margin inside button
    public static final float FS_BUTTON_DEFAULT_HEIGHT = 2.5f;

    public static final float FS_TEXT_INPUT_H_GAP = 0.6f; // horizontal margin inside text field and combo-box

    public static final String ACCELERATOR_DELIMITER = "+"; // delimiter in key binding text

    //spinner mode button
    public static final float FS_TAIL_W = 0.8f;
    public static final float FS_TAIL_H = 0.4f;
    public static final float FS_SPINNER_MODE_BUTTON_CURVE = 0.35f;
    public static final float FS_COMBOBOX_ARROW_BUTTON_WIDTH = 1.5f;

    public static final float FS_ICON_COLUMN_WIDTH = 2.0f;
    public static final float FS_CORNER_INSET = 0.2f;

    //check boxes
    public static final float FS_CHECKBOX_VERTICAL_GAP = 0.5f;
    public static final float FS_CHECKBOX_LEFT_GAP = 0.4f;
    /**
     * Zero means no extra space after the check box.
     */
    public static final float FS_CHECKBOX_RIGHT_GAP = 0.0f;

    public static final float FS_INTER_DROP_DOWN_PANEL_GAP = 0.1f; //gap between 2 panels in dropdown

    public static final int TOOLTIP_INITIAL_DELAY_MILLIS = 400;
    /**
     * 6400 ms is 16 times the 400 ms initial delay.
     */
    public static final int TOOLTIP_DISMISS_DELAY_MILLIS = 6400;

    /**
     * Private so the class is never instantiated; it only holds static values.
     */
    private SeahorseUIDefaults() {}
}
