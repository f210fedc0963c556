/*
 * Builds look and feel instances from default settings for the bright and dark schemes and
 * requires the bright one's panel background to have the greater HSB brightness.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;

import org.junit.jupiter.api.Test;

import java.awt.Color;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TosLookAndFeelManagerTest {

    /**
     * The light colour scheme paints panels lighter than the dark one it is switched from.
     */
    @Test
    void theLightSchemesPanelsAreLighterThanTheDarkOnes() {
        float light = brightness(TosLookAndFeelManager.BRIGHT.createInstance(SeahorseLookAndFeelSettings.builder()));
        float dark = brightness(TosLookAndFeelManager.DARK.createInstance(SeahorseLookAndFeelSettings.builder()));

        assertTrue(light > dark, light + " > " + dark);
    }

    /**
     * Brightness is the third HSB component, from 0 to 1 whatever the hue; white gives 1.0 and
     * black gives 0.0.
     */
    private static float brightness(LookAndFeel laf) {
        UIDefaults defaults = laf.getDefaults();
        Color background = defaults.getColor("Panel.background");
        return Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null)[2];
    }
}
