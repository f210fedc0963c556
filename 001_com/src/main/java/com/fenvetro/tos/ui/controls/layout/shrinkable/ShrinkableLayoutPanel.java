/*
 * Panel laid out by ShrinkableLayoutManager with EvenlyWithSeparatorsLogic, where each child gets
 * its own shrink logic through its constraints: buttons, button containers, panels, glue and
 * separators. Glue components are recorded in a set so addSeparator can tell them apart from
 * content, and remove(int) drops them from it. The order of adds matters, because a separator
 * takes the child added just before it as its owner.
 */
package com.fenvetro.tos.ui.controls.layout.shrinkable;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.panel.withseparators.SeparatorOwnerListener;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.toschart.widgets.shrinkable.GlueShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkablePanelLogic;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class ShrinkableLayoutPanel extends JPanel {

    /**
     * Holds the glue panels created by addGlue; entries are removed again in remove(int).
     */
    private final Set<Component> glues = new HashSet<>();

    public ShrinkableLayoutPanel() {
        this(VerticalAlignment.FILL);
    }

    public ShrinkableLayoutPanel(VerticalAlignment verticalAlignment) {
        super(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), verticalAlignment));
    }

    @Override
    public void remove(int index) {
        // The bounds check only guards the set lookup; super.remove still receives every index.
        if (index >= 0 && index < getComponentCount()) {
            glues.remove(getComponent(index));
        }
        super.remove(index);
    }

    public void addHideableButton(AbstractButton button) {
        add(button, new ShrinkableConstraints<>(new ShrinkableButtonLogic<>(button, true)));
    }

    public void addButtonContainer(ButtonContainerInterface buttonContainer) {
        add(buttonContainer.getContainerComponent(), new ShrinkableConstraints<>(new ButtonContainerPanelLogic(buttonContainer)));
    }

    public void addGlue() {
        Component glue = UIName.set(new JPanel(), "ShrinkableLayoutPanel.2");
        glues.add(glue);
        add(glue, new ShrinkableConstraints<>(GlueShrinkableLogic.INSTANCE));
    }

    public SegmentSeparator addSeparator() {
        SegmentSeparator segmentSeparator = UIName.set(new SegmentSeparator(), "ShrinkableLayoutPanel.1");
        int componentCount = getComponentCount();
        // A separator added as the first child gets no owner, and neither does one that follows
        // another separator or a glue.
        if (componentCount > 0)  {
            Component owner = getComponent(componentCount - 1);
            if (!(owner instanceof SegmentSeparator) && !glues.contains(owner)) {
                // The listener instance is not kept; its constructor receives the owner and the
                // separator.
                new SeparatorOwnerListener(owner, segmentSeparator, false);
            }
        }
        // These constraints let EvenlyWithSeparatorsLogic shrink the separator only after the
        // child before it reaches its last state.
        add(segmentSeparator, new ShrinkableSeparatorConstraints());
        return segmentSeparator;
    }

    public void addHideablePanel(JPanel panel) {
        add(panel, new ShrinkableConstraints<>(new ShrinkablePanelLogic(panel)));
    }
}
