/*
 * Lays out two components either side by side or stacked, switching when the panel's width crosses
 * 500. Resize events and ancestor additions pass in the current width. The layout is rebuilt only
 * when the mode actually changes.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class IndustryCategoriesSplitPanel extends JPanel implements AncestorListener  {
    private final JComponent leftPane;
    private final JComponent rightPane;

    /**
     * Starts false, so the constructor's applyLayout gives two columns until the first width
     * check.
     */
    private boolean isVerticalSplit;

    public IndustryCategoriesSplitPanel(JComponent leftPane, JComponent rightPane) {
        super(new GridBagLayout());

        this.leftPane = leftPane;
        this.rightPane = rightPane;

        setBorder(new SeahorseEmptyBorder(0, 3, 3, 3));
        applyLayout();

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateContentAlignment(getWidth());
            }
        });
    }

    private void updateContentAlignment(int width) {
        // Example: a width of 499 stacks the panes and 500 puts them side by side; a width of 0,
        // before the panel is laid out, also stacks them.
        boolean isNewSplitVertical = width < 500;
        if (isNewSplitVertical == isVerticalSplit) {
            return;
        }

        isVerticalSplit = isNewSplitVertical;
        applyLayout();
    }

    private void applyLayout() {
        // Components are removed and re-added on every mode change, so constraints from the old
        // layout don't remain.
        removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        if (isVerticalSplit) {
            isVerticalSplit = true;
            // one column
            leftPane.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0));
            // When stacked, the lower pane gets a top inset of 3 to separate it from the upper
            // one.
            rightPane.setBorder(new SeahorseEmptyBorder(3, 0, 0, 0));

            gbc.weightx = 1;
            add(leftPane, gbc);
            gbc.gridy++;
            add(rightPane, gbc);
        } else {
            isVerticalSplit = false;
            // two columns
            leftPane.setBorder(new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f));
            rightPane.setBorder(new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f));

            // Each column takes half of the extra width and all of the extra height.
            gbc.weightx = 0.5;
            gbc.weighty = 1;
            add(leftPane, gbc);
            gbc.gridx++;
            add(rightPane, gbc);
        }
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        updateContentAlignment(getWidth());
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }
}
