package com.fenvetro.tos.ui.user.regsheet.descsymbolselector;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.util.ActiveSegmentSeparator;

import java.awt.Component;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Container which provides an automatic layout of its components in two
 * areas: left-aligned components and right-aligned components. Components marked
 * with {@link DssComponentWrapper#isStretch()} grow horizontally.
 *
 * <p><b>NOTE:</b> If space is not enough to accommodate all components, the components
 * are shrunk according to their {@link DssComponentWrapper#getShrinkPriority()},
 * so some of them will not be fully presented or even not presented at all.
 */
public class DescriptiveSymbolSelectorContentPanel extends JPanel {
    /**
     * hmin 0 and wmin 0 let a cell shrink all the way to zero; growy fills the row height.
     */
    @NonNls
    private static final String CONSTRAINT_TEMPLATE = "align %s, gap 0, hmin 0, wmin 0, shrinkprio %d, growy";
    /**
     * Keeps a gap between priority levels so a separator can sit one step off its component.
     * Priority 3 gives 30 and its separator 29, still apart from priority 2 at 20.
     */
    private static final int SHRINK_PRIORITY_MULTIPLIER = 10;
    private static final DssComponentWrapperDescendingComparator COMPONENT_WRAPPER_COMPARATOR = new DssComponentWrapperDescendingComparator();

    /**
     * Ordered by descending order weight. Two wrappers with equal weight count as one, and the
     * later add is ignored.
     */
    private final SortedSet<DssComponentWrapper> sortedComponenets = new TreeSet<DssComponentWrapper>(COMPONENT_WRAPPER_COMPARATOR);

    public DescriptiveSymbolSelectorContentPanel() {
        // hidemode 3 makes invisible components take no space; ins 0 and gap 0 leave no padding
        // around or between cells.
        super(new MigLayout("nogrid, fill, gap 0, ins 0, hidemode 3"));
    }

    public void addComponent(DssComponentWrapper wrapper) {
        sortedComponenets.add(wrapper);
        relayoutSortedComponenets();
    }

    public void addComponents(Collection<DssComponentWrapper> wrappers) {
        sortedComponenets.addAll(wrappers);
        relayoutSortedComponenets();
    }

    /**
     * Matches by component identity, drops only the first matching wrapper from the sorted set and
     * lays out the rest again.
     */
    public void removeComponent(Component componentToDelete) {
        for (DssComponentWrapper wrapper : sortedComponenets) {
            if (wrapper.getComponent() == componentToDelete) {
                sortedComponenets.remove(wrapper);
                relayoutSortedComponenets();
                return;
            }
        }
    }

    private void relayoutSortedComponenets() {
        // The panel is rebuilt from scratch so component and separator order always follows the
        // sorted set.
        removeAll();
        for (DssComponentWrapper wrapper : sortedComponenets) {
            addToPanel(wrapper);
        }
    }

    private void addToPanel(DssComponentWrapper wrapper) {
        // Weights below 500 go to the left-aligned area, all others to the right.
        @NonNls String alignment = wrapper.getOrderWeight() < 500 ? "left" : "right";
        int shp = wrapper.getShrinkPriority() * SHRINK_PRIORITY_MULTIPLIER;
        @NonNls String componentConstraint = String.format(CONSTRAINT_TEMPLATE, alignment, shp);

        // A new wrapping container is created on every relayout.
        Component component = wrapper.isHideOnShrink() ?
                UIName.set(new HideOnShrinkContainer(wrapper.getComponent()), "DescriptiveSymbolSelectorContentPanel.2") :
                wrapper.getComponent();

        if (wrapper.isStretch()) {
            componentConstraint += ", growx";
        }
        add(component, componentConstraint);

        // The last element has the lowest weight and gets no trailing separator.
        if (wrapper != sortedComponenets.last()) {
            addActiveSeparator(component, alignment, shp - 1);
        }
    }

    private void addActiveSeparator(Component component, String alignment, int shp) {
        Component separator = UIName.set(new ActiveSegmentSeparator(component),
                "DescriptiveSymbolSelectorContentPanel.1");
        String constraint = String.format(CONSTRAINT_TEMPLATE, alignment, shp);
        add(separator, "growy, " + constraint);
    }

    /**
     * Higher weights come first; nulls sort after every non-null wrapper.
     */
    private static class DssComponentWrapperDescendingComparator implements Comparator<DssComponentWrapper> {
        @Override
        public int compare(DssComponentWrapper obj1, DssComponentWrapper obj2) {
            if (obj2 == null) {
                return obj1 == null ? 0 : -1;
            } else if (obj1 == null) {
                return 1;
            }
            return Integer.compare(obj2.getOrderWeight(), obj1.getOrderWeight());
        }
    }
}
