/*
 * Declares the colors for neutral, positive, negative and sentiment values, labels and titles,
 * plus one float area opacity.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface LikefolioColorScheme {

    Color getNeutralColor();
    Color getPositiveColor();
    Color getNegativeColor();
    Color getSentimentColor();
    Color getCountLabelColor();
    Color getTitleColor();
    float getAreaOpacity();

}
