// Stand-in for the chart engine (com.fenvetro.toschart): a saved set of style settings.
package com.fenvetro.toschart.core.chartsets;

import com.fenvetro.toschart.model.StyleSettings;

import java.io.Serializable;

public class StyleSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final StyleSettings styleSettings;

    public StyleSet(StyleSettings styleSettings) {
        this.styleSettings = styleSettings;
    }

    public StyleSettings getStyleSettings() {
        return styleSettings;
    }
}
