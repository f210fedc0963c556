/*
 * Checks that OptionsSpecificationTable sets its label column's preferred width from the table
 * width on each resize, so a narrower table shrinks the column as well.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetro.tos.ui.user.util.LabelValueTableModel;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import org.junit.jupiter.api.Test;

class OptionsSpecificationTableTest {

    @Test
    void labelColumnShrinksToAThirdWhenTheTableShrinks() {
        LabelValueTableModel model = new LabelValueTableModel();
        model.addRow("Symbol Root", "ES");
        OptionsSpecificationTable table = new OptionsSpecificationTable(model, 0);

        resize(table, 300);
        resize(table, 150);

        // 150 / 3 = 50, so the width follows the last resize and not the wider 300 before it.
        assertEquals(50, table.getColumnModel().getColumn(0).getPreferredWidth());
    }

    /**
     * setSize delivers resize events through the event queue, so each registered listener's
     * componentResized is called directly to run the handler at once.
     */
    private static void resize(OptionsSpecificationTable table, int width) {
        table.setSize(width, 100);
        for (ComponentListener listener : table.getComponentListeners())
            listener.componentResized(new ComponentEvent(table, ComponentEvent.COMPONENT_RESIZED));
    }
}
