/*
 * Checks that rendering a page, with an empty title and an empty list, onto a 600 by 800 image
 * over the whole image rectangle finishes without throwing.
 */
package com.fenvetro.tos.export.targets.print;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class PrintRendererTest {

    @Test
    void previewOfPageWithEmptyTitleRenders() {
        Graphics2D g = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
        assertDoesNotThrow(() -> new PrintRenderer("Dialog", 10)
                .renderPage(g, new Rectangle(0, 0, 600, 800), "", Collections.emptyList(), 0, 1, true));
    }
}
