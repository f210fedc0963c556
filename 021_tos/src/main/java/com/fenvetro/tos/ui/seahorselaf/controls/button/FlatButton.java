package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Button with flat color and size schemes and the default font, all set by init from every
 * constructor.
 */
public class FlatButton extends CustomButton {

    public FlatButton() {
        super();
        init();
    }

    public FlatButton(String text) {
        super(text);
        init();
    }

    public FlatButton(Icon icon) {
        super(icon);
        init();
    }

    public FlatButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    public FlatButton(Action a) {
        super(a);
        init();
    }

    /**
     * Shows the character as the button's icon, taken from the shared icon cache.
     */
    public FlatButton(IconFontCharacter character) {
        this(SeahorseIconsCache.getIcon(character));
    }

    /**
     * Overridable and called from constructors, so an override runs before the subclass's own
     * fields are initialized.
     */
    protected void init() {
        setColorSchemeGetter(SeahorseButtonDefaults.FLAT_BUTTON_COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(SeahorseButtonDefaults.FLAT_BUTTON_SIZE_SCHEME_GETTER);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
    }
}
