// Stand-in for the chart engine (com.fenvetro.toschart): paints the placeholder of a chart with no data.
package com.fenvetro.toschart.stub;

import com.fenvetro.toschart.stub.laf.StubLookAndFeel;

import java.awt.Graphics2D;

public class DefaultChartStubPainter {
    /**
     * Fills the area with the placeholder background and paints the logo over it.
     */
    public void paint(Graphics2D g2, StubLookAndFeel laf, int width, int height) {
        if (laf != null && laf.getBackgroundColor() != null) {
            g2.setColor(laf.getBackgroundColor());
            g2.fillRect(0, 0, width, height);
        }
        paintLogo(g2, laf, width, height);
    }

    /**
     * Paints nothing; the host program's painter paints its logo.
     */
    protected void paintLogo(Graphics2D g2, StubLookAndFeel laf, int width, int height) {
    }
}
