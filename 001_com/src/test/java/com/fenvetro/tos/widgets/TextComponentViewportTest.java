/*
 * Checks that a viewport with no view set reports (0, 0) as its view position.
 */
package com.fenvetro.tos.widgets;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TextComponentViewportTest {
    @Test
    void viewportWithoutViewReportsTheOrigin() {
        assertEquals(new Point(0, 0), new TextComponentViewport().getViewPosition());
    }
}
