package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSeparator;

/**
 * Rebuilds the popup on every preferred size query. Components up to and including the first
 * separatorsCountToSkip separators stay on top at full width. The run after them, up to the next
 * horizontal separator, is split into columns so that its height fits MAX_HEIGHT.
 */
public class SetupMenuMultiColumnLayout extends GridBagLayout {


    // we don't want that popup menu's height is greater than 80% of the screen
    public static final int MAX_HEIGHT = (int)(Toolkit.getDefaultToolkit().getScreenSize().height * .8f);

    private final int separatorsCountToSkip;

    public SetupMenuMultiColumnLayout(int separatorsCountToSkip) {
        this.separatorsCountToSkip = separatorsCountToSkip;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // This removes and re-adds every child, so vertical separators from an earlier pass come
        // back as children and must be ignored on the next one.
        rebuildLayout(parent);
        return super.preferredLayoutSize(parent);
    }

    /**
     * @param components -- list of popup menu's components in their natural order
     * @return Array of class {@code Object} with the following entries
     * <ul>
     *     <li>first entry is integer and represents columns count</li>
     *     <li>second one is a list of components to be placed at the top</li>
     *     <li>third one is a list of components to be splitted in several columns</li>
     *     <li>fourth one is a list of components to be placed below the columns</li>
     * </ul>
     *
     *
     **/
    private Object[] calculateColumnsCount(Component[] components) {
        List<Component> componentsWeInterestedIn = new ArrayList<>();
        List<Component> componentsBefore = new ArrayList<>();
        int index = 0;
        int skippedSeparators = 0;
        int beforeSeparatorsHeight = 0;
        // add components that should be placed at the top
        while (index < components.length && skippedSeparators < separatorsCountToSkip) {
            if (components[index] instanceof JSeparator) {
                ++skippedSeparators;
            }
            componentsBefore.add(components[index]);
            beforeSeparatorsHeight += components[index++].getPreferredSize().height;
        }
        // Fewer separators than separatorsCountToSkip means there is nothing to split, so
        // everything stays in one column.
        if (index == components.length) {
            // whole popup is just a set of components that must be placed at the top
            return new Object[]{1};
        }
        int afterSeparatorsHeight = 0;
        int orientation = -1;
        while (index < components.length &&
            (!(components[index] instanceof JSeparator) ||
                (orientation = ((JSeparator)components[index]).getOrientation()) == JSeparator.VERTICAL)) {
            // Vertical separators left by a previous rebuild are skipped, so they neither count
            // toward height nor pile up.
            if (orientation != JSeparator.VERTICAL) {
                componentsWeInterestedIn.add(components[index]);
                afterSeparatorsHeight += components[index].getPreferredSize().height;
            }
            // Reset so that a vertical orientation is not carried over and does not hide the next
            // ordinary component.
            orientation = -1;
            ++index;
        }
        List<Component> componentsAfter = new ArrayList<>();
        while (index < components.length) {
            componentsAfter.add(components[index++]);
        }
        // why that "-" - simplified assumption that all components in popup menu have the same height
        // that may be not true anywhere else, but in our particular case it's ok
        int maxHeightForComponents = MAX_HEIGHT - beforeSeparatorsHeight;
        // Rounds up. With MAX_HEIGHT 800 and a 200 top block, each column may hold 600, so 1300 of
        // items needs 3 columns.
        int columns = afterSeparatorsHeight / maxHeightForComponents;
        if (afterSeparatorsHeight % maxHeightForComponents > 0 || columns == 0) {
            ++columns;
        }
        return new Object[]{columns, componentsBefore, componentsWeInterestedIn, componentsAfter};
    }

    private void rebuildLayoutVertical(Container parent) {
        Component[] components = parent.getComponents();
        parent.removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        for (int i = 0; i < components.length; i++) {
            parent.add(components[i], gbc);
            ++gbc.gridy;
        }
    }

    private List<List<Component>> generateColumns(List<Component> components, int columns) {
        List<List<Component>> result = new ArrayList<>();
        // With 7 components and 3 columns, column 0 gets [0,1,2], column 1 gets [3,4] and column 2
        // gets [5,6]. Leftover items go to the first columns and the natural order is kept.
        int componentsInColumn = components.size() / columns;
        int residualComponents = components.size() % columns;
        for (int i = 0; i < columns; i++) {
            List<Component> columnComponents = new ArrayList<>();
            int start = i * componentsInColumn + Math.min(i, residualComponents);
            for (int j = start; j < start + componentsInColumn; j++) {
                columnComponents.add(components.get(j));
            }
            result.add(columnComponents);
        }
        // add residual components evenly to columns from top, each at the end of its own column
        for(int i = 0; i < residualComponents; i++) {
            result.get(i).add(components.get((i + 1) * componentsInColumn + i));
        }
        return result;
    }

    private void rebuildLayoutInColumns(Container parent, Object[] columnsAndComponents) {
        parent.removeAll();
        int columns = (Integer)columnsAndComponents[0];
        List<Component> before = (List<Component>)columnsAndComponents[1];
        List<Component> after = (List<Component>)columnsAndComponents[2];
        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER makes each top component span every column below it.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        for(int i = 0; i < before.size(); i++) {
            parent.add(before.get(i), gbc);
            ++gbc.gridy;
        }
        List<List<Component>> cols = generateColumns(after, columns);
        // All columns start on the first row under the top block.
        int minY = gbc.gridy;
        gbc.gridwidth = 1;
        for(int i = 0; i < cols.size(); i++) {
            gbc.gridy = minY;
            for(int j = 0; j < cols.get(i).size(); j++) {
                parent.add(cols.get(i).get(j), gbc);
                ++gbc.gridy;
            }
            if (i < cols.size() - 1) {
                ++gbc.gridx;
                gbc.gridy = minY;
                // The separator runs from the top of the columns to the bottom. Height and fill
                // are restored afterwards so the next items take one row and stretch horizontally.
                gbc.gridheight = cols.get(0).size();
                gbc.fill = GridBagConstraints.VERTICAL;
                parent.add(UIName.set(new JSeparator(JSeparator.VERTICAL), "SetupMenuMultiColumnLayout.1"), gbc);
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.gridheight = 1;
            }
            // Separators take their own grid column, so content column i lands at gridx 2*i.
            ++gbc.gridx;
        }
        List<Component> trailing = (List<Component>)columnsAndComponents[3];
        gbc.gridx = 0;
        gbc.gridy = minY + cols.get(0).size();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        for(int i = 0; i < trailing.size(); i++) {
            parent.add(trailing.get(i), gbc);
            ++gbc.gridy;
        }
    }

    private void rebuildLayout(Container parent) {
        Component[] components = parent.getComponents();
        Object[] columnsAndComponents = calculateColumnsCount(components);
        int columnsCount = (Integer)columnsAndComponents[0];
        // A single column is laid out as one plain list, and the top block gets no special
        // treatment.
        if (columnsCount == 1) {
            rebuildLayoutVertical(parent);
            return;
        }
        rebuildLayoutInColumns(parent, columnsAndComponents);
    }
}
