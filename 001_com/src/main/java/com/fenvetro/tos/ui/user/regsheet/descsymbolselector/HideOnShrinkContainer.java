/*
 * Wraps one component in a two-card layout that shows it only while this container is at least as
 * wide as the component's preferred width, and shows an empty panel otherwise. The width check
 * runs on every resize event of this container.
 */
package com.fenvetro.tos.ui.user.regsheet.descsymbolselector;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * In case horizontal space is enough to accommodate the contained component,
 * this container shows the component. Otherwise an empty panel is shown and
 * the contained component is visually hidden.
 */
public class HideOnShrinkContainer extends JPanel {
    @NonNls
    private static final String COMPONENT = "Component";
    @NonNls
    private static final String EMPTY = "Empty";

    public HideOnShrinkContainer(Component component) {
        // With a CardLayout exactly one child is visible at a time, and the first card added (the
        // component) is shown until a resize picks otherwise.
        super(new CardLayout());
        JPanel componentPanel = UIName.set(new JPanel(new BorderLayout()), "HideOnShrinkContainer.1");
        // Placing the component in the center of a BorderLayout panel lets it fill the whole card.
        componentPanel.add(component, BorderLayout.CENTER);
        add(componentPanel, COMPONENT);
        add(createEmptyComponent(), EMPTY);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                HideOnShrinkContainer.this.refreshLayout(component);
            }
        });
    }

    private void refreshLayout(Component component) {
        // For example, width 80 with preferred width 100 shows the empty card, while widths of 100
        // or more show the component.
        boolean show = getWidth() >= component.getPreferredSize().width;
        CardLayout cardLayout = (CardLayout) getLayout();
        cardLayout.show(this, show ? COMPONENT : EMPTY);
    }

    private static Component createEmptyComponent() {
        return UIName.set(new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)), "HideOnShrinkContainer.2");
    }
}
