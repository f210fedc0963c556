package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import org.junit.jupiter.api.Test;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An order put into the order editor shows, though the editor's drop-down was collapsed
 * (as after a send): bringing the editor to the front expands the drop-down it lies in.
 */
class UtilToFrontTest {
    @Test
    void bringingTheEditorToTheFrontExpandsItsDropDown() {
        JTable editor = new JTable();
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Order Entry", editor);
        DropDownPanel dropDown = new DropDownPanel("Order Entry and Saved Orders", null, tabs);

        Util.toFront(editor);

        assertTrue(dropDown.isExpanded());
    }
}
