/*
 * Settings button in the top bar whose menu is built against the context. The button registers
 * itself in that context under KEY so other code can reach it.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.util.SetupMenuBuilder;

public class SetupButton extends FlatButton {

    public static final PropertyKey<SetupButton> KEY = new PropertyKey<>();

    public SetupButton(ContextDescriptor cd) {
        // TEXT is declared below, but as a static field it is initialized when the class loads,
        // before any constructor runs.
        super(TEXT, SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS));
        // the menu builder is set up here because its actions need cd
        new SetupMenuBuilder(this).build(cd);

        // Registration comes last, after the menu is built, so a lookup through KEY gets a fully
        // built button.
        KEY.setValue(cd, this);
    }

    public static final String TEXT = LocalizerHook.getString_u("userbase.frame.topbar.SetupButton.Setup",
            "Setup");
}
