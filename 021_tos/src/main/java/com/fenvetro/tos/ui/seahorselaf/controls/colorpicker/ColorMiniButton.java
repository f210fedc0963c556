/*
 * Small button that shows a color through its background. It is sized by one fixed size scheme and
 * drawn by the color mini button UI held among the look and feel's shared UI singletons.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.colorpicker;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SeahorseComponent;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

import javax.swing.plaf.ComponentUI;

/**
 * Represents color button
 *
 */
public class ColorMiniButton extends CustomButton implements SeahorseComponent {

    private static final float BUTTON_SIDE_SIZE = 1.9f;
    private static final ButtonSizeScheme BUTTON_SIZE_SCHEME = new ButtonSizeSchemeImpl(0, 0, BUTTON_SIDE_SIZE,
        BUTTON_SIDE_SIZE);
    /**
     * The lambda ignores its look-and-feel argument, so every look and feel resolves to the same
     * BUTTON_SIZE_SCHEME instance, which is built with BUTTON_SIDE_SIZE for both of its last two
     * arguments.
     */
    private static final ResourceGetter<ButtonSizeScheme> SIZE_GETTER =
        new SingleResourceGetter<>(laf -> BUTTON_SIZE_SCHEME);

    public ColorMiniButton(Color color) {
        // The color is kept only as the background; nothing else in this class stores it.
        setBackground(color);
        setSizeSchemeGetter(SIZE_GETTER);
    }

    @Override
    public ComponentUI createUI(SeahorseLookAndFeel laf) {
        return laf.getUiSingletons().getColorMiniButtonUI();
    }
}
