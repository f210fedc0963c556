package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Composite section model that aggregates other section models
 *
 * @see SectionModel
 */
public class CompositeSectionModel extends AbstractSectionModel implements ChangeListener {

    /**
     * The order of slave models is the order of sections. Their equals decides contains and
     * remove.
     */
    private final List<SectionModel> models = new LinkedList<>();

    /**
     * sections and totalSize form a cache that only updateContent rebuilds.
     */
    private final List<SectionHandle> sections = new ArrayList<>();
    private int totalSize;

    /**
     * @param slaveModels Child section models
     */
    public CompositeSectionModel(SectionModel... slaveModels) {
        models.addAll(Arrays.asList(slaveModels));
        // Subscribing before the first updateContent means no child change is missed after
        // construction.
        subscribeToSlaveModels();
        updateContent();
    }

    private void subscribeToSlaveModels() {
        for (SectionModel model : models) {
            model.addChangeListener(this);
        }
    }

    /**
     * Flattens every child's sections in model order. A child reporting 0 sections contributes
     * nothing. For example, children with sizes 40 and 80 give 2 sections and a totalSize of 120.
     */
    private void updateContent() {
        int totalSize = 0;
        sections.clear();
        for (SectionModel model : models) {
            int sectionCount = model.getSectionCount();
            for (int i = 0; i < sectionCount; i++) {
                SectionHandle sectionHandle = model.getSectionHandle(i);
                sections.add(sectionHandle);
                totalSize += sectionHandle.getSize();
            }
        }
        this.totalSize = totalSize;
    }

    /**
     * {@link SectionModel#getSectionCount()}
     */
    @Override
    public int getSectionCount() {
        return sections.size();
    }

    /**
     * {@link SectionModel#getTotalSize()}
     */
    @Override
    public int getTotalSize() {
        return sections.isEmpty() ? 0 : totalSize;
    }

    /**
     * {@link SectionModel#getSectionHandle(int)}
     */
    @Override
    public SectionHandle getSectionHandle(int section) {
        return sections.get(section);
    }

    /**
     * Adds a new section model to the end
     */
    public void addSlaveModel(SectionModel model) {
        // Removing first means an existing (equal) model is moved to the end rather than
        // duplicated.
        if (models.contains(model)) {
            removeSlaveModel(model);
        }
        addSlaveModel(models.size(), model);
    }

    /**
     * Adds a new model at the specified index
     * in case the slave model already exists in the list, it will be moved to the new position
     */
    public void addSlaveModel(int idx, SectionModel model) {
        // idx applies to the list after the removal. A move fires two changes, one for the remove
        // and one for the add.
        if (models.contains(model)) {
            removeSlaveModel(model);
        }
        models.add(idx, model);
        model.addChangeListener(this);
        stateChanged();
    }

    /**
     * Removes a section model from the list
     * <p>In case the model doesn't exist nothing will happen
     */
    public void removeSlaveModel(SectionModel model) {
        // Even when the model is absent, its listener is still removed and a change is still
        // fired.
        models.remove(model);
        model.removeChangeListener(this);
        stateChanged();
    }

    /**
     * @return Number of slave models
     */
    public int getSlaveModelCount() {
        return models.size();
    }

    /**
     * Returns a model in the specified index
     */
    public SectionModel getSlaveModel(int i) {
        return models.get(i);
    }

    protected void stateChanged() {
        // A null event marks a change triggered from inside this class rather than by a child.
        stateChanged(null);
    }

    /**
     * Called in case there's a change in one of the sub models
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // The cache is rebuilt before firing, so listeners read the updated count and size.
        updateContent();
        fireChangeListener();
    }
}
