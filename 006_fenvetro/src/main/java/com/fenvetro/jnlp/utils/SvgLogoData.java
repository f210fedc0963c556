package com.fenvetro.jnlp.utils;

import com.kitfox.svg.SVGDiagram;

/**
 * A loaded logo. A colored logo already has its colors; any other is filled with the color of the
 * control that shows it.
 */
public class SvgLogoData {
    private final SVGDiagram diagram;
    private final boolean colored;

    public SvgLogoData(SVGDiagram diagram, boolean colored) {
        this.diagram = diagram;
        this.colored = colored;
    }

    public SVGDiagram getDiagram() {
        return diagram;
    }

    public boolean isColored() {
        return colored;
    }
}
