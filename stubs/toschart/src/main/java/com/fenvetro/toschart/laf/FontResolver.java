// Stand-in for the chart engine (com.fenvetro.toschart): finds the font of a style and scale.
package com.fenvetro.toschart.laf;

import java.awt.Font;

public interface FontResolver {
    Font resolve(FontStyle style, FontScale scale);
}
