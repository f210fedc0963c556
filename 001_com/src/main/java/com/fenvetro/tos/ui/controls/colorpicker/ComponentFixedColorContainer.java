/*
 * Lays out a component and a round coloured dot in one horizontal line with no gap. The dot's
 * colour comes from a ResourceGetter rather than from user input, so it cannot be changed here.
 */
package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Container which contains a component and a color indicator ("rounded dot"), which color can't be modified.
 */
public class ComponentFixedColorContainer extends JPanel {

    private static final float GAP_FS = 0f;

    public ComponentFixedColorContainer(Component component, ResourceGetter<Color> iconColor) {
        super(new SeahorseHorizontalLineLayout(GAP_FS));
        add(component);
        add(createColorIndicator(iconColor));
    }

    /**
     * Protected so a subclass can supply another indicator; it runs from this constructor, before
     * that subclass's own fields are initialised.
     */
    protected JComponent createColorIndicator(ResourceGetter<Color> iconColor) {
        return UIName.set(new JLabel(createRoundColorIcon(iconColor)), "ComponentFixedColorContainer.1");
    }

    private static Icon createRoundColorIcon(ResourceGetter<Color> iconColor) {
        // Draws the ROUND character of the icon font in the colour the getter supplies.
        return new SeahorseColoredCharacterIcon(IconFontCharacter.ROUND, iconColor);
    }
}
