/*
 * Password field whose border can only be gray or, while the special flag is on, red. Any border
 * passed in is replaced by one of these two line borders.
 */
package com.fenvetro.tos.ui.user.prefs;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.border.Border;

public class SpecialBorderPasswordField extends JPasswordField {

    protected static final Border GRAY_BORDER = BorderFactory.createLineBorder(Color.GRAY);
    protected static final Border RED_BORDER = BorderFactory.createLineBorder(Color.RED);

    private boolean isSpecialBorderActive;

    public SpecialBorderPasswordField(int columns) {
        super(columns);

        // Minimum size is pinned to the preferred size for the given column count, so layouts
        // cannot shrink the field.
        this.setMinimumSize(getPreferredSize());
    }

    @Override
    public void setBorder(Border border) {
        // The given border is ignored so that only our own borders are ever applied.
        super.setBorder(isSpecialBorderActive ? RED_BORDER : GRAY_BORDER);
    }

    public void setSpecialBorderActive(boolean isActive) {
        // updateUI runs only when the flag actually changes; repeating the same value does
        // nothing.
        boolean doUpdateUi = isSpecialBorderActive != isActive;
        isSpecialBorderActive = isActive;
        if (doUpdateUi) {
            updateUI();
        }
    }
}
