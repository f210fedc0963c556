package com.fenvetro.tos.gui.widgets.scrollable.floatingheader.impl;

import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentHeaderPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithFloatingHeaderWrapperPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithHeader;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Puts a header above a content component; inside a scroll pane the header stays at the top of
 * the view while the content scrolls.
 */
public class DefaultComponentWithFloatingHeaderWrapperPanel extends ComponentWithFloatingHeaderWrapperPanel {

    public DefaultComponentWithFloatingHeaderWrapperPanel(JComponent header, JComponent content) {
        super(new HeaderedPanel(header, content));
    }

    /**
     * The header's place above the content.
     */
    private static class HeaderedPanel extends JPanel implements ComponentWithHeader {
        private final ComponentHeaderPanel headerPanel;

        HeaderedPanel(JComponent header, JComponent content) {
            super(new BorderLayout());
            headerPanel = new ComponentHeaderPanel(header);
            add(headerPanel, BorderLayout.NORTH);
            add(content, BorderLayout.CENTER);
        }

        @Override
        public ComponentHeaderPanel getComponentScrollableHeaderPanel() {
            return headerPanel;
        }
    }
}
