// Stand-in for the chart engine (com.fenvetro.toschart): the look of the social sentiment study.
package com.fenvetro.toschart.likefolio.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface LikefolioLaf {
    Color getNeutralColor();

    Color getPositiveColor();

    Color getNegativeColor();

    Color getSentimentColor();

    Color getCountLabelColor();

    Color getTitleColor();

    /**
     * How opaque the filled areas are, from 0 to 1.
     */
    float getAreaOpacity();

    Icon getCustomizeIcon();
}
