/*
 * Swing component that holds a pie chart model and two display flags, leaving painting and input
 * to the UI delegate the UIManager returns for its class id.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class PieChart extends JComponent {
    private static final String UI_CLASS_ID = "PieChartUI";

    private final PieChartModel model;
    private final boolean drawNoneSelectedAsAllSelected;
    private final boolean outsideAreaClickable;

    /**
     * The shorter constructors chain down, defaulting drawNoneSelectedAsAllSelected to true and
     * outsideAreaClickable to false.
     */
    public PieChart(PieChartModel model) {
        this(model, true);
    }

    public PieChart(PieChartModel model, boolean drawNoneSelectedAsAllSelected) {
        this(model, drawNoneSelectedAsAllSelected, false);
    }

    public PieChart(PieChartModel model, boolean drawNoneSelectedAsAllSelected, boolean outsideAreaClickable) {
        this.model = model;
        this.drawNoneSelectedAsAllSelected = drawNoneSelectedAsAllSelected;
        this.outsideAreaClickable = outsideAreaClickable;
        // Called last so the delegate installed by UIManager can already read the model and flags
        // through the getters.
        updateUI();
    }

    public PieChartModel getModel() {
        return model;
    }

    public boolean isDrawNoneSelectedAsAllSelected() {
        return drawNoneSelectedAsAllSelected;
    }

    public boolean isOutsideAreaClickable() {
        return outsideAreaClickable;
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @Override
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }
}
