/*
 * Text area whose constructors pass text and row and column counts straight to CustomTextArea. Its
 * only change is reporting the Schwab text area UI class ID, which decides the delegate that
 * paints it.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;

public class SchwabTextArea extends CustomTextArea {

    private static final String UI_CLASS_ID = "SchwabTextAreaUI";

    public SchwabTextArea() {
    }

    public SchwabTextArea(String text) {
        super(text);
    }

    public SchwabTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public SchwabTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
