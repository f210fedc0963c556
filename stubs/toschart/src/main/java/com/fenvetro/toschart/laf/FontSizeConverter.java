// Stand-in for the chart engine (com.fenvetro.toschart): turns font-size units into pixels.
package com.fenvetro.toschart.laf;

public interface FontSizeConverter {
    int convertFontSizeToPixels(float fontSize);
}
