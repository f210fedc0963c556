/*
 * Drives a DropDownPanel through its arrow button and its setters, and checks what follows:
 * content visibility, button selection, the action commands fired, and the header height in normal
 * and headless mode. A static panel is also shown to ignore clicks on its arrow.
 */
package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DropDownPanelTest {

    @Test
    void arrowButtonCollapsesAndExpandsTheContentUnlessStatic() {
        JPanel content = new JPanel();
        DropDownPanel panel = new DropDownPanel("Orders", new JLabel("title"), content);
        List<String> commands = new ArrayList<>();
        panel.addActionListener(e -> commands.add(e.getActionCommand()));
        // The find helper searches the header depth-first for the first ToggleArrowButton. If none
        // is there, it returns null and the click below fails with a NullPointerException.
        ToggleArrowButton button = find(panel.getComponentScrollableHeaderPanel(), ToggleArrowButton.class);

        // A new panel starts collapsed, so its content is hidden before any click.
        assertFalse(content.isVisible());
        button.doClick();
        assertTrue(panel.isExpanded());
        assertTrue(content.isVisible());
        panel.setExpanded(false);
        assertFalse(content.isVisible());
        assertFalse(button.isSelected());
        // The click and setExpanded(false) both reach the listener, and they arrive in that order:
        // EXPANDED first, then COLLAPSED.
        assertEquals(List.of(DropDownPanel.EXPANDED, DropDownPanel.COLLAPSED), commands);

        panel.setStaticMode(true);
        // The button is looked up again after the switch to static mode, so the click goes to
        // whatever button the header holds now.
        button = find(panel.getComponentScrollableHeaderPanel(), ToggleArrowButton.class);
        button.doClick();
        // In static mode the click neither expands the panel nor leaves the button selected.
        assertFalse(panel.isExpanded());
        assertFalse(button.isSelected());
    }

    @Test
    void headlessPanelHidesItsHeader() {
        JPanel content = new JPanel();
        // The title component is null, yet the header still takes height until headless mode is
        // turned on.
        DropDownPanel panel = new DropDownPanel("Positions", null, content);
        panel.setExpanded(true);
        int headerHeight = panel.getHeaderHeight();
        assertTrue(headerHeight > 0);
        // Expanded height is the header plus the content; for example, a 20 px header over 30 px
        // of content gives 50.
        assertEquals(headerHeight + content.getPreferredSize().height, panel.getPreferredSize().height);

        panel.setHeadless(true);
        // Headless mode drops the header to zero and leaves the content's height unchanged, so the
        // panel becomes exactly as tall as its content.
        assertEquals(0, panel.getHeaderHeight());
        assertEquals(content.getPreferredSize().height, panel.getPreferredSize().height);
    }

    /**
     * Searches depth-first in component order and returns the first match at any depth, or null
     * when there is none.
     */
    private static <C extends Component> C find(Container parent, Class<C> type) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                C found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
