/*
 * Button whose icon is built from an icon-font character through SeahorseIconsCache. It is styled
 * with the icon-button color and size schemes and default font settings. The fixedMinimumSize flag
 * is remembered, so later setIconCharacter calls request icons with the same flag as the first
 * one.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.IconCharacterComponent;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.Action;
import javax.swing.Icon;

public class IconButton extends CustomButton implements IconCharacterComponent {
    /**
     * This field stays false except in the (character, boolean) constructor, and the other
     * character constructors chain there with false.
     */
    private boolean fixedMinimumSize;

    public IconButton() {
        init();
    }

    public IconButton(IconFontCharacter iconFontCharacter) {
        this(iconFontCharacter, false);
    }

    public IconButton(IconFontCharacter iconFontCharacter, String text) {
        this(iconFontCharacter);
        setText(text);
    }

    public IconButton(IconFontCharacter iconFontCharacter, boolean fixedMinimumSize) {
        // The chained IconButton(Icon) constructor runs init before the flag is stored. The first
        // icon therefore takes the flag from the parameter, not from the field.
        this(SeahorseIconsCache.getIcon(iconFontCharacter, fixedMinimumSize));
        this.fixedMinimumSize = fixedMinimumSize;
    }

    public IconButton(Icon icon) {
        super(icon);
        init();
    }

    public IconButton(Action a) {
        super(a);
        init();
    }

    public void setIconCharacter(IconFontCharacter iconFontCharacter) {
        setIcon(SeahorseIconsCache.getIcon(iconFontCharacter, fixedMinimumSize));
    }

    public void setIconCharacter(IconFontCharacter iconFontCharacter, FontSettings fontSettings) {
        // Uses the given font settings for this icon, while the button keeps its own default font
        // settings.
        setIcon(SeahorseIconsCache.getIcon(iconFontCharacter, fontSettings, fixedMinimumSize));
    }

    protected void init() {
        setColorSchemeGetter(SeahorseButtonDefaults.ICON_BUTTON_COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(SeahorseButtonDefaults.ICON_BUTTON_SIZE_SCHEME_GETTER);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
    }
}
