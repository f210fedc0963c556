/*
 * Makes a button whose only content is one glyph of the icon font, painted by SchwabSuitButtonUI.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.IconCharacterComponent;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.FontIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.JButton;

/**
 * A borderless button that shows one glyph of the icon font.
 */
public class SchwabSuitIconButton extends JButton implements IconCharacterComponent {

    public SchwabSuitIconButton(IconFontCharacter iconCharacter) {
        // Sets the icon before the UI, so the UI is installed on a button that already has its
        // glyph.
        setIconCharacter(iconCharacter);
        setUI(new SchwabSuitButtonUI());
    }

    @Override
    public void setIconCharacter(IconFontCharacter character) {
        // Each call replaces the icon with a new FontIcon built on the icon font of the shared
        // scheme instance.
        setIcon(new FontIcon(character, SchwabUIScheme.getInstance().getIconFont()));
    }
}
