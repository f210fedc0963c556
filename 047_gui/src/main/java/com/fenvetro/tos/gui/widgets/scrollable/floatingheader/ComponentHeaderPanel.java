package com.fenvetro.tos.gui.widgets.scrollable.floatingheader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds a header component in its component's layout. A
 * {@link ComponentWithFloatingHeaderWrapperPanel} takes the header out to float it over the
 * component; this panel then stays behind as a placeholder of the header's size.
 */
public class ComponentHeaderPanel extends JPanel {

    private final JComponent headerComponent;

    public ComponentHeaderPanel(JComponent headerComponent) {
        super(new BorderLayout());
        this.headerComponent = headerComponent;
        add(headerComponent, BorderLayout.CENTER);
    }

    public JComponent getHeaderComponent() {
        return headerComponent;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || headerComponent.getParent() == this) {
            return super.getPreferredSize();
        }
        return withInsets(headerComponent.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet() || headerComponent.getParent() == this) {
            return super.getMinimumSize();
        }
        return withInsets(headerComponent.getMinimumSize());
    }

    private Dimension withInsets(Dimension headerSize) {
        Insets insets = getInsets();
        return new Dimension(headerSize.width + insets.left + insets.right,
            headerSize.height + insets.top + insets.bottom);
    }
}
