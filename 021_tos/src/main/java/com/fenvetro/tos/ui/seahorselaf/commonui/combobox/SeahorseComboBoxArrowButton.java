/*
 * Dropdown arrow button for the combo box, built on EmbeddedButton with the dropdown icon glyph
 * and a caller-supplied size scheme getter. It installs its own button model so a caller can make
 * the button paint as pressed without any mouse input. It also has a transparent mode that stops
 * filling the content area and makes the button ignore every hit test.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.controls.button.EmbeddedButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.DefaultButtonModel;

public class SeahorseComboBoxArrowButton extends EmbeddedButton {
    /**
     * The same object handed to setModel, kept here so setForcePressed can reach its flag
     * directly.
     */
    private final SeahorseComboBoxArrowButtonModel model;
    private boolean transparent;

    public SeahorseComboBoxArrowButton(ButtonColorScheme arrowButtonColorScheme, ResourceGetter<ButtonSizeScheme> sizeSchemeGetter) {
        super(arrowButtonColorScheme, IconFontCharacter.DROPDOWN);
        setSizeSchemeGetter(sizeSchemeGetter);
        setName("ComboBox.arrowButton");
        model = new SeahorseComboBoxArrowButtonModel();
        setModel(model);
    }

    public void setForcePressed(boolean forcePressed) {
        model.forcePressed = forcePressed;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        setContentAreaFilled(!transparent);
    }

    @Override
    public boolean contains(int x, int y) {
        // While transparent, every point counts as outside the button, so Swing's hit testing
        // skips it and mouse events reach whatever lies beneath.
        if (transparent) {
            return false;
        } else {
            return super.contains(x, y);
        }
    }

    private static class SeahorseComboBoxArrowButtonModel extends DefaultButtonModel {
        private boolean forcePressed;

        @Override
        public boolean isPressed() {
            // Reports pressed if either the forced flag or the real mouse state says so; clearing
            // the flag falls back to the mouse state alone.
            return forcePressed || super.isPressed();
        }
    }
}
