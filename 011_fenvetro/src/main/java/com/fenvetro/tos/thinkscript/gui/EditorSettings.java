package com.fenvetro.tos.thinkscript.gui;

import java.util.Objects;

/**
 * The script editor's settings: the help and autocompletion pop-ups, the side panel shown, the
 * font, the sizes of the editor window and its panels, and the size of the pattern editor. A
 * value never changes; {@link #applyEditorSize} returns a changed copy.
 */
public final class EditorSettings {
    /**
     * The settings of an editor nobody has changed: pop-ups on, the "Reference" side panel,
     * Monospaced 16, a 1000 x 400 editor and a 1000 x 800 pattern editor divided at 400.
     */
    public static final EditorSettings DEFAULT_EDITOR_SETTINGS = new EditorSettings(true, true, "Reference",
        "Monospaced", 16, 1000, 400, calcSidePanelWidth(1000), calcHelpDividerLocation(400), 65, 1000, 800, 400);

    private final boolean helpOnDelay;
    private final boolean autocompleteOnDelay;
    private final String sidePanelChoice;
    private final String fontFamily;
    private final int fontSize;
    private final int editorWidth;
    private final int editorHeight;
    private final int sidePanelWidth;
    private final int helpDividerLocation;
    private final int errorPanelHeight;
    private final int patternEditorWidth;
    private final int patternEditorHeight;
    private final int patternEditorDivider;

    /**
     * helpOnDelay and autocompleteOnDelay: whether help and completion pop up by themselves after
     * a pause in typing. sidePanelChoice names the side panel shown, null for none. Sizes are in
     * pixels.
     */
    public EditorSettings(boolean helpOnDelay, boolean autocompleteOnDelay, String sidePanelChoice,
                          String fontFamily, int fontSize, int editorWidth, int editorHeight, int sidePanelWidth,
                          int helpDividerLocation, int errorPanelHeight, int patternEditorWidth,
                          int patternEditorHeight, int patternEditorDivider) {
        this.helpOnDelay = helpOnDelay;
        this.autocompleteOnDelay = autocompleteOnDelay;
        this.sidePanelChoice = sidePanelChoice;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.editorWidth = editorWidth;
        this.editorHeight = editorHeight;
        this.sidePanelWidth = sidePanelWidth;
        this.helpDividerLocation = helpDividerLocation;
        this.errorPanelHeight = errorPanelHeight;
        this.patternEditorWidth = patternEditorWidth;
        this.patternEditorHeight = patternEditorHeight;
        this.patternEditorDivider = patternEditorDivider;
    }

    /**
     * The width of the side panel for an editor of the given width: three tenths of it.
     */
    public static int calcSidePanelWidth(int editorWidth) {
        return editorWidth * 3 / 10;
    }

    /**
     * Where the help divider sits for an editor of the given height: halfway down.
     */
    public static int calcHelpDividerLocation(int editorHeight) {
        return editorHeight / 2;
    }

    /**
     * Returns settings equal to the given ones but for the editor's width and height.
     */
    public static EditorSettings applyEditorSize(EditorSettings settings, int editorWidth, int editorHeight) {
        return new EditorSettings(settings.helpOnDelay, settings.autocompleteOnDelay, settings.sidePanelChoice,
            settings.fontFamily, settings.fontSize, editorWidth, editorHeight, settings.sidePanelWidth,
            settings.helpDividerLocation, settings.errorPanelHeight, settings.patternEditorWidth,
            settings.patternEditorHeight, settings.patternEditorDivider);
    }

    public boolean isHelpOnDelay() {
        return helpOnDelay;
    }

    public boolean isAutocompleteOnDelay() {
        return autocompleteOnDelay;
    }

    public String getSidePanelChoice() {
        return sidePanelChoice;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public int getSidePanelWidth() {
        return sidePanelWidth;
    }

    public int getHelpDividerLocation() {
        return helpDividerLocation;
    }

    public int getErrorPanelHeight() {
        return errorPanelHeight;
    }

    public int getPatternEditorWidth() {
        return patternEditorWidth;
    }

    public int getPatternEditorHeight() {
        return patternEditorHeight;
    }

    public int getPatternEditorDivider() {
        return patternEditorDivider;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EditorSettings)) {
            return false;
        }
        EditorSettings that = (EditorSettings) o;
        return helpOnDelay == that.helpOnDelay && autocompleteOnDelay == that.autocompleteOnDelay
            && fontSize == that.fontSize && editorWidth == that.editorWidth && editorHeight == that.editorHeight
            && sidePanelWidth == that.sidePanelWidth && helpDividerLocation == that.helpDividerLocation
            && errorPanelHeight == that.errorPanelHeight && patternEditorWidth == that.patternEditorWidth
            && patternEditorHeight == that.patternEditorHeight && patternEditorDivider == that.patternEditorDivider
            && Objects.equals(sidePanelChoice, that.sidePanelChoice) && Objects.equals(fontFamily, that.fontFamily);
    }

    @Override
    public int hashCode() {
        return Objects.hash(helpOnDelay, autocompleteOnDelay, sidePanelChoice, fontFamily, fontSize, editorWidth,
            editorHeight, sidePanelWidth, helpDividerLocation, errorPanelHeight, patternEditorWidth,
            patternEditorHeight, patternEditorDivider);
    }
}
