// Stand-in for the chart engine (com.fenvetro.toschart): builds the row of buttons at the foot of a
// dialog.
package com.fenvetro.toschart.widgets;

import javax.swing.JButton;
import javax.swing.JPanel;

public interface DialogFooterBuilder {
    /**
     * The button that confirms the dialog; it stands last on the right.
     */
    DialogFooterBuilder withPrimaryButton(JButton button);

    /**
     * Buttons on the right, before the primary button.
     */
    DialogFooterBuilder withRightButtons(JButton... buttons);

    /**
     * The button that resets the dialog; it stands on the left.
     */
    DialogFooterBuilder withResetButton(JButton button);

    JPanel build();
}
