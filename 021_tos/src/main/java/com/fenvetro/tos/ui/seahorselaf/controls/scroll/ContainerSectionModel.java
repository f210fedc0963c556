package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link SectionModel} that represents all the sub components of the given container.
 */
public class ContainerSectionModel extends CompositeSectionModel implements ComponentListener, ContainerListener {
    private final Container container;
    private final ComponentSectionHandleFactory sectionHandleFactory;

    /**
     * @param container            The container to be used
     * @param sectionHandleFactory The section handle factory
     */
    public ContainerSectionModel(Container container, ComponentSectionHandleFactory sectionHandleFactory) {
        // The slave models are built from the container's components at construction. The super
        // constructor runs before container is assigned.
        super(createSections(container, sectionHandleFactory));
        this.container = container;
        this.sectionHandleFactory = sectionHandleFactory;
        // Listeners are registered only after both fields are set, because the callbacks use
        // sectionHandleFactory.
        container.addContainerListener(this);
        container.addComponentListener(this);
    }

    private static SectionModel[] createSections(Container container, ComponentSectionHandleFactory sectionInfoFactory) {
        List<SectionModel> sections = new ArrayList<>(container.getComponentCount());
        for (Component component : container.getComponents()) {
            sections.add(new SingleComponentSectionModel(component, sectionInfoFactory));
        }
        return sections.toArray(new SectionModel[sections.size()]);
    }

    @Override
    public int getSectionCount() {
        // Visibility is checked on each query rather than cached. That is why show and hide only
        // need to fire, not rebuild.
        if (!container.isVisible()) {
            return 0;
        }
        return super.getSectionCount();
    }

    @Override
    public int getTotalSize() {
        if (!container.isVisible()) {
            return 0;
        }
        return super.getTotalSize();
    }

    @Override
    public void componentAdded(ContainerEvent e) {
        // Inserts the new model at the child's index in the container, so the section order keeps
        // matching the component order.
        for (int i = 0; i < e.getContainer().getComponentCount(); i++) {
            Component component = e.getContainer().getComponent(i);
            if (component == e.getChild()) {
                addSlaveModel(i, new SingleComponentSectionModel(component, sectionHandleFactory));
                break;
            }
        }
    }

    @Override
    public void componentRemoved(ContainerEvent e) {
        // Matches by component identity and leaves slave models of other types untouched.
        for (int i = 0; i < getSlaveModelCount(); i++) {
            SectionModel model = getSlaveModel(i);
            if (model instanceof SingleComponentSectionModel) {
                if (((SingleComponentSectionModel) model).getComponent() == e.getChild()) {
                    removeSlaveModel(model);
                }
            }
        }
    }

    /**
     * Ignored here, changes to sub components will transfer the changed from the sub {@link SectionModel}
     */
    @Override
    public void componentResized(ComponentEvent e) {

    }

    /**
     * Ignored here, changes to sub components will transfer the changed from the sub {@link SectionModel}
     */
    @Override
    public void componentMoved(ComponentEvent e) {

    }

    /**
     * When the container is shown, the change listeners will be notified in order to reflect for change
     */
    @Override
    public void componentShown(ComponentEvent e) {
        // No rebuild is needed, because getSectionCount and getTotalSize read visibility on
        // demand.
        fireChangeListener();
    }

    /**
     * When the container is hidden, the change listeners will be notified in order to reflect for change
     */
    @Override
    public void componentHidden(ComponentEvent e) {
        fireChangeListener();
    }

}
