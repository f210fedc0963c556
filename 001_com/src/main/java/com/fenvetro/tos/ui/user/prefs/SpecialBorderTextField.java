package com.fenvetro.tos.ui.user.prefs;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;

@SuppressWarnings("serial")
public class SpecialBorderTextField extends JTextField {

    protected static final Border GRAY_BORDER = BorderFactory.createLineBorder(Color.GRAY);

    public SpecialBorderTextField(int columns) {
        super(columns);

        // Pins the minimum size to the preferred size for this column count, so layouts cannot
        // shrink the field.
        this.setMinimumSize(getPreferredSize());
    }

    @Override
    public void setBorder(Border border) {
        // The given border is ignored so that the gray border is always kept.
        super.setBorder(GRAY_BORDER);
    }
}
