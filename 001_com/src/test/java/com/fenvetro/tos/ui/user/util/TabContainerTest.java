package com.fenvetro.tos.ui.user.util;

import org.junit.jupiter.api.Test;

import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * After the tabs are sorted, a key and the selection still lead to their own tab.
 */
class TabContainerTest {
    @Test
    void keyAndSelectionFollowTheirTabWhenSorted() {
        TabContainer<String, JLabel> tabs = new TabContainer<>(null);
        tabs.add(new JToggleButton(), new JLabel("Trade"), "trade", false);
        tabs.add(new JToggleButton(), new JLabel("Charts"), "charts", false);
        tabs.setSelectedIndex(1);

        tabs.sort(Comparator.comparing(JLabel::getText));

        assertEquals("Trade", tabs.getTab(tabs.find("trade")).getText());
        assertEquals("Charts", tabs.getSelectedTab().getText());
    }
}
