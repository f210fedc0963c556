// Stand-in for the chart engine (com.fenvetro.toschart): the panel of a chart's style controls.
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.facade.Charting;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class StylePanel extends JPanel {
    private final Charting charting;
    private final boolean full;

    /**
     * @param full whether the panel shows all style controls rather than the short set
     */
    public StylePanel(Charting charting, boolean full) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.charting = charting;
        this.full = full;
        setOpaque(false);
    }

    public Charting getCharting() {
        return charting;
    }

    public boolean isFull() {
        return full;
    }
}
