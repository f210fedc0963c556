/*
 * Shows one of several views, keyed by id, in a CardLayout. Each view comes from the factory,
 * either on its first switchTo (lazy, the default) or for every id in the constructor. Cards are
 * named by id.toString(), so ids need distinct string forms. The preferred size follows the view
 * currently shown, not the largest card, so the panel's size changes as views switch.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwitchablePanel<T> extends JPanel {
    private final Function<T, JComponent> viewFactory;
    private final boolean lazyCreateViews;
    private final CardLayout layout;
    /**
     * Ids whose view has been added; consulted only in lazy mode.
     */
    private final Set<T> created;
    private T currentId;
    private JComponent currentComponent;

    public SwitchablePanel(T[] allIds, Function<T, JComponent> viewFactory, T initialId) {
        this(allIds, viewFactory, initialId, true);
    }

    public SwitchablePanel(T[] allIds, Function<T, JComponent> viewFactory, T initialId, boolean lazyCreateViews) {
        this.lazyCreateViews = lazyCreateViews;
        this.viewFactory = viewFactory;
        setLayout(layout = new CardLayout());
        created = new HashSet<>();
        if (!lazyCreateViews)
            Arrays.stream(allIds).forEach(this::createView);
        switchTo(initialId);
    }

    @Override
    public Dimension getPreferredSize() {
        return currentComponent != null ? currentComponent.getPreferredSize() : super.getPreferredSize();
    }

    public void switchTo(T id) {
        // Ids are compared with ==, so an equal but distinct id object still goes through a
        // switch.
        if (currentId == id)
            return;
        if (lazyCreateViews && !created.contains(id))
            createView(id);
        layout.show(this, id.toString());
        this.currentId = id;
        // CardLayout.show hides every card except the one it shows, so the first visible
        // JComponent is the new current view.
        currentComponent = Stream.of(getComponents()).filter(Component::isVisible)
                .filter(JComponent.class::isInstance).map(JComponent.class::cast)
                .findFirst().orElse(null);
    }

    public T getCurrentId() {
        return currentId;
    }

    private void createView(T id) {
        add(viewFactory.apply(id), id.toString());
        created.add(id);
    }
}
