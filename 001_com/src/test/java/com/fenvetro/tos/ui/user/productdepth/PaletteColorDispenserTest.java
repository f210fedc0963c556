package com.fenvetro.tos.ui.user.productdepth;

import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Colors handed out under a larger palette can still be released after the palette shrinks.
 */
class PaletteColorDispenserTest {

    @Test
    void releasesAColorFromALargerEarlierPalette() {
        PaletteColorDispenser dispenser = new PaletteColorDispenser();
        dispenser.setPalette(Color.RED, Color.GREEN, Color.BLUE);
        dispenser.assignColorForObject("a");
        dispenser.assignColorForObject("b");
        dispenser.assignColorForObject("c");
        assertEquals(2, dispenser.getColorIndex("c"));

        dispenser.setPalette(Color.RED);
        dispenser.releaseColorForObject("c");
        dispenser.releaseColorForObject("a");

        // "b" still holds the only color, so a new object shares it.
        assertEquals(Color.RED, dispenser.assignColorForObject("d"));
    }
}
