/*
 * Progress bar whose constructors forward their orientation, range or model unchanged to
 * CustomProgressBar. It differs only in reporting the Schwab progress bar UI class ID, which Swing
 * uses to pick its UI delegate.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomProgressBar;

import javax.swing.BoundedRangeModel;

public class SchwabProgressBar extends CustomProgressBar {

    private static final String UI_CLASS_ID = "SchwabProgressBarUI";

    public SchwabProgressBar() {
    }

    public SchwabProgressBar(int orient) {
        super(orient);
    }

    public SchwabProgressBar(int min, int max) {
        super(min, max);
    }

    public SchwabProgressBar(int orient, int min, int max) {
        super(orient, min, max);
    }

    public SchwabProgressBar(BoundedRangeModel newModel) {
        super(newModel);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
