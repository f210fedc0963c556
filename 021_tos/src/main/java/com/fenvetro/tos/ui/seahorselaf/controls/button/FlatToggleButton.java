/*
 * Toggle button preset with the flat color scheme, the flat size scheme and default font settings.
 * Every constructor calls init after the superclass constructor. Subclasses extend init, or
 * override initColorScheme, to change this setup.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import javax.swing.Action;
import javax.swing.Icon;

public class FlatToggleButton extends CustomToggleButton {
    public FlatToggleButton() {
        init();
    }

    public FlatToggleButton(Icon icon) {
        super(icon);
        init();
    }

    public FlatToggleButton(Icon icon, boolean selected) {
        super(icon, selected);
        init();
    }

    public FlatToggleButton(String text) {
        super(text);
        init();
    }

    public FlatToggleButton(String text, boolean selected) {
        super(text, selected);
        init();
    }

    public FlatToggleButton(Action a) {
        super(a);
        init();
    }

    public FlatToggleButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    public FlatToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        init();
    }

    /**
     * Runs from constructors, so an override executes before the subclass's field initializers and
     * constructor body. It must not rely on those fields being set.
     */
    protected void init() {
        initColorScheme();
        initSizeScheme();
        initFontSettings();
    }

    private void initFontSettings() {
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
    }

    private void initSizeScheme() {
        setSizeSchemeGetter(SeahorseButtonDefaults.FLAT_BUTTON_SIZE_SCHEME_GETTER);
    }

    /**
     * This is the only protected step, so a subclass can swap the color scheme alone while keeping
     * the flat size and font setup.
     */
    protected void initColorScheme() {
        setColorSchemeGetter(SeahorseButtonDefaults.FLAT_BUTTON_COLOR_SCHEME_GETTER);
    }
}
