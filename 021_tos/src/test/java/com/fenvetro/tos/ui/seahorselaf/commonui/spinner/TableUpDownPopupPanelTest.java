/*
 * Checks that a shown TableUpDownPopupPanel moves when its start location moves. A real table is
 * shown in a visible frame so that the popup has a place on screen. The popup is given a border, a
 * start point and a size, is shown at once, and its location is recorded. The start point is then
 * moved down 20 px, and adjustLocation must move the popup by the same amount.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import org.junit.jupiter.api.Test;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class TableUpDownPopupPanelTest {

    /**
     * When the hovered cell's buttons move, as when the table scrolls, the shown popup moves with
     * them.
     */
    @Test
    void theShownPopupFollowsTheButtonsOfItsCell() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LAFUtil.setLookAndFeel(new SeahorseLookAndFeel(SeahorseLookAndFeelSettings.builder().build()));
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(4, 2);
            JFrame frame = new JFrame();
            frame.add(table);
            frame.setSize(300, 200);
            frame.setVisible(true);
            try {
                TableUpDownPopupPanel popup = new TableUpDownPopupPanel(table);
                // The border, start point and start size are fixed so the shown location is
                // stable. The assertion only uses the change from that location, so the exact
                // placement does not matter.
                popup.setBorder(new EmptyBorder(2, 3, 2, 3));
                popup.setStartLocation(new Point(100, 40));
                popup.setStartSize(new Dimension(12, 20));
                popup.triggerQuickShowPopup();
                Point shown = popup.getLocation();

                popup.setStartLocation(new Point(100, 60));
                popup.adjustLocation();

                // The start y went from 40 to 60, so the popup must go from shown.y to shown.y +
                // 20 with x unchanged.
                assertEquals(new Point(shown.x, shown.y + 20), popup.getLocation());
            } finally {
                // The frame is disposed in finally so a failed assertion does not leave a window
                // open for later tests.
                frame.dispose();
            }
        });
    }
}
