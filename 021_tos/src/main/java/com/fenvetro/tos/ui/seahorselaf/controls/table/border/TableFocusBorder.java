/*
 * A line border drawn only while a cell is focused or in error. Both flags are set by callers
 * before painting, and the colour is picked at paint time.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.border;

import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

public class TableFocusBorder extends LineBorder {
    protected Color focusColor;
    protected Color errorColor;
    private boolean focused;
    private boolean error;

    public TableFocusBorder() {
        this(0);
    }

    public TableFocusBorder(int thickness) {
        // The line colour starts as null and is assigned in paintBorder.
        super(null, thickness);
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setError(Component c) {
        // Only a component that reports an error state turns the error flag on; any other
        // component clears it.
        setError(c instanceof ErrorProne && ((ErrorProne) c).isErrorState());
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        if (paintBorderNeeded()) {
            // The error colour wins over the focus colour when both flags are set.
            lineColor = getCurrentColor();
            super.paintBorder(c, g, x, y, w, h);
        }
    }

    protected boolean paintBorderNeeded() {
        return focused || error;
    }

    protected Color getCurrentColor() {
        return error ? errorColor : focusColor;
    }
}
