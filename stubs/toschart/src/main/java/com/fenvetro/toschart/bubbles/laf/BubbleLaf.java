// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the high and low bubbles.
package com.fenvetro.toschart.bubbles.laf;

import java.awt.Color;

public interface BubbleLaf {
    Color getHighLowBubbleBackground();

    Color getHighLowBubbleForeground();
}
