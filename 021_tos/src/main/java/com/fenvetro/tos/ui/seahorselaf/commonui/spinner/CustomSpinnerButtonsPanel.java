/*
 * Keeps a row with a fixed up/down panel at child index 0, followed by one button per element of a
 * ListModel. It turns the model's list events into child changes so that child 1+i always shows
 * model element i. The owning SeahorseCustomSpinnerUI creates and tears down each button, so it
 * supplies the click handling and the listeners.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.controls.button.EmbeddedButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class CustomSpinnerButtonsPanel extends JPanel implements ListDataListener {

    private final SeahorseCustomSpinnerUI ui;
    private ListModel<?> predefinedValuesModel;

    CustomSpinnerButtonsPanel(SeahorseCustomSpinnerUI ui, int gap, JPanel upDownPanel) {
        super(new FlowButtonsLayoutManager(gap));
        this.ui = ui;
        add(upDownPanel);
    }

    /**
     * Switching models first detaches from the old model and strips every child after index 0,
     * then builds one button per element of the new model. A null model leaves only the up/down
     * panel.
     */
    public void setPredefinedValuesModel(ListModel<?> predefinedValuesModel) {
        if (this.predefinedValuesModel != null) {
            this.predefinedValuesModel.removeListDataListener(this);
            // removing all predefined value components
            while(getComponentCount() > 1) remove(getComponentCount() - 1);
        }
        this.predefinedValuesModel = predefinedValuesModel;
        if (predefinedValuesModel != null) {
            this.predefinedValuesModel.addListDataListener(this);
            intervalAdded(0, predefinedValuesModel.getSize() - 1);
        }
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        intervalAdded(e.getIndex0(), e.getIndex1());
    }

    public void intervalAdded(int idx0, int idx1) {
        // An empty model gives idx1 of -1, so this guard adds nothing.
        if (idx0 <= idx1) {
            for (int i = idx0; i <= idx1; i++) {
                int idx = 1 + i; // up down zoom panel is always at the index 0
                createAndAddPredefinedValueButton(i, idx);
            }
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // The index stays fixed because each removal shifts the later children down. For example,
        // removing model elements 2..4 removes child 3 three times.
        int idx = 1 + e.getIndex0();
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            removePredefinedValueButton(idx);
        }
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        // Each changed element's button is replaced in place: it is removed, and a new one is
        // inserted at the same child index.
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            int idx = 1 + i; // up down zoom panel is always at the index 0
            removePredefinedValueButton(idx);
            createAndAddPredefinedValueButton(i, idx);
        }
    }

    public void updateButtonsColorScheme(ButtonColorScheme colorScheme) {
        for (Component component : getComponents()) {
            if (component instanceof EmbeddedButton) {
                ((EmbeddedButton) component).setColorScheme(colorScheme);
            }
        }
    }

    /**
     * The UI strips the button's listeners before the child is detached. The child must be an
     * AbstractButton, or the cast fails.
     */
    protected void removePredefinedValueButton(int containerIndex) {
        Component button = this.getComponent(containerIndex);
        ui.unconfigurePredefinedValueButton((AbstractButton) button);
        remove(containerIndex);

    }

    protected void createAndAddPredefinedValueButton(int modelIndex, int containerIndex) {
        add(ui.createPredefinedValueButton(predefinedValuesModel.getElementAt(modelIndex)), containerIndex);
    }

}
