/*
 * Lays out any number of components in one row or column, each sized by its share of a list of
 * weights, by nesting two-way split panes so that each new component becomes the right child of a
 * split whose left child holds everything added before. add() grows the nesting and re-applies the
 * weights; doLayout() and rebuild() turn the weights into divider locations. While a divider is
 * held down the weights are frozen. On release they are read back from the actual child sizes,
 * applied again, and passed to the registered listener.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class MultiSplitPane extends JPanel implements LAFAware {
    private final int orientation;

    /**
     * One weight per added component in insertion order; weights[i + 1] belongs to the right child
     * of splitPanes[i] and weights[0] to the very first component.
     */
    private final List<Double> weights = new ArrayList<>();
    private final List<JSplitPane> splitPanes = new ArrayList<>();
    private Component content = null;
    /**
     * Set only by add(), so a drag rewrites individual weights but leaves this total unchanged.
     */
    private double sumWeights = 0;
    private SplitWeightsChangeListener listener;

    /**
     * Set while a divider is held down so that rebuild() does not fight the divider the user is
     * moving.
     */
    private boolean dragging;
    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            dragging = true;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // The weights must be read back before dragging is cleared, because the doLayout()
            // that follows rebuilds the dividers from them.
            recalculateWeights();
            dragging = false;
            doLayout();
            if (listener != null) {
                listener.onWeightChange(weights);
            }
        }
    };

    public MultiSplitPane(int orientation) {
        super(new BorderLayout());
        this.orientation = orientation;
    }

    @Override
    public void doLayout() {
        // The available length runs along the split axis: the width for a horizontal split,
        // otherwise the height.
        rebuild(orientation == JSplitPane.HORIZONTAL_SPLIT ? getBounds().width : getBounds().height);
        super.doLayout();
    }

    public void rebuild(int length) {
        // Skipping here keeps layout passes during a drag from snapping the divider back to the
        // old weights.
        if (dragging) return;

        // Every divider's thickness is removed first, taking the first pane's divider size for all
        // of them, so the ratios share out only the space left for components.
        if (!splitPanes.isEmpty()) length -= splitPanes.get(0).getDividerSize() * splitPanes.size();
        // Runs from the outermost pane inward, because each inner pane is the left child of the
        // one after it and its size follows the outer divider. Example: weights 1, 1, 2 (sum 4),
        // width 406 and two 3 px dividers give length 400; the outer split gets 406 - 200 - 3 =
        // 203, then the inner one 203 - 100 - 3 = 100, so the widths are 100, 100 and 200.
        for (int i = splitPanes.size() - 1; i >= 0; --i) {
            Double currentWeight = weights.get(i + 1), ratio = currentWeight / sumWeights;
            JSplitPane currentSplitPane = splitPanes.get(i);
            int splitLength = currentSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? currentSplitPane.getSize().height : currentSplitPane.getSize().width;
            // A divider location counts from the left or top edge, so the right child's share and
            // the divider are subtracted from this pane's own length.
            int nextLength = splitLength - (int) (length * ratio) - currentSplitPane.getDividerSize();

            // Clamped between the overridden limits so that neither child goes below its minimum
            // size.
            nextLength = Math.max(currentSplitPane.getMinimumDividerLocation(), nextLength);
            nextLength = Math.min(currentSplitPane.getMaximumDividerLocation(), nextLength);
            currentSplitPane.setDividerLocation(nextLength);
            Util.trueLayout(currentSplitPane);
        }
    }

    public void add(Component component, double weight) {
        weights.add(weight);
        sumWeights += weight;

        // A single component is placed directly without any split pane. Only the second add
        // creates the first divider.
        if (content == null) {
            content = component;
        } else {
            // The previous content, which is a component or an earlier split, becomes the left
            // child, so splits nest to the left.
            JSplitPane newContent = UIName.set(new JSplitPane(orientation, true, content, component) {
                @Override
                public Dimension getMinimumSize() {
                    Dimension minimumSize = super.getMinimumSize();

                    // The minimum along the split axis is both children's minimums plus the
                    // divider, which keeps the outer layout from squeezing a nested split below
                    // what its children need.
                    if (getOrientation() == HORIZONTAL_SPLIT) {
                        minimumSize.width = getLeftComponent().getMinimumSize().width + getDividerSize() + getRightComponent().getMinimumSize().width;
                    } else {
                        minimumSize.height = getLeftComponent().getMinimumSize().height + getDividerSize() + getRightComponent().getMinimumSize().height;
                    }

                    return minimumSize;
                }

                @Override
                public int getMinimumDividerLocation() {
                    int minLocation = getOrientation() == JSplitPane.VERTICAL_SPLIT ? getLeftComponent().getMinimumSize().height : getLeftComponent().getMinimumSize().width;
                    return minLocation;
                }

                @Override
                public Insets getInsets() {
                    // Zero insets make getSize() the exact length that rebuild() and the divider
                    // limits work with.
                    return new Insets(0, 0, 0, 0);
                }

                @Override
                public int getMaximumDividerLocation() {
                    Dimension minCompSize = getRightComponent().getMinimumSize();
                    Dimension size = getSize();

                    // The furthest the divider may go still leaves the right child its minimum
                    // length.
                    return getOrientation() == JSplitPane.VERTICAL_SPLIT ? size.height - minCompSize.height : size.width - minCompSize.width;
                }
            }, "MultiSplitPane.1");

            ((BasicSplitPaneUI) newContent.getUI()).getDivider().addMouseListener(mouseListener);

            // Appended in step with weights, which keeps splitPanes[i] paired with weights[i + 1].
            splitPanes.add(newContent);
            content = newContent;
        }

        add(content, BorderLayout.CENTER);
        rebuild(orientation == JSplitPane.VERTICAL_SPLIT ? getHeight() : getWidth());
    }

    private void recalculateWeights() {
        // Only reached from a divider's mouse listener, and dividers exist only once a split has
        // been made, so content is a JSplitPane here.
        int totalLength = ((JSplitPane) content).getOrientation() == JSplitPane.VERTICAL_SPLIT ? getHeight() : getWidth();

        if (!splitPanes.isEmpty()) totalLength -= splitPanes.get(0).getDividerSize() * splitPanes.size();
        for (int i = splitPanes.size() - 1; i >= 0; i--) {
            JSplitPane splitPane = splitPanes.get(i);
            // Each weight becomes the right child's fraction of the usable length scaled by
            // sumWeights. Example: a 100 px child out of 400 with sum 4 gives 1.0.
            double currentWeight = getComponentWeight(splitPane, true, totalLength) * sumWeights;

            weights.set(i + 1, currentWeight);
        }

        // The first component is the left child of the innermost split, and its weight is derived
        // the same way.
        double weight = splitPanes.isEmpty() ? 1 : getComponentWeight(splitPanes.get(0), false, totalLength) * sumWeights;

        weights.set(0, weight);
    }

    private double getComponentWeight(JSplitPane splitPane, boolean right, int totalLength) {
        Dimension size = right ? splitPane.getRightComponent().getSize() : splitPane.getLeftComponent().getSize();
        int length = splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? size.height : size.width;

        return length / (double) totalLength;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (splitPanes == null) return;

        // The listener is removed and then added to each pane's current divider, so a divider that
        // already had it ends up with only one registration.
        for (JSplitPane splitPane : splitPanes) {
            ((BasicSplitPaneUI) splitPane.getUI()).getDivider().removeMouseListener(mouseListener);
            ((BasicSplitPaneUI) splitPane.getUI()).getDivider().addMouseListener(mouseListener);
        }
    }

    public void setListener(SplitWeightsChangeListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return weights.isEmpty();
    }

    public interface SplitWeightsChangeListener {
        void onWeightChange(List<Double> weights);
    }
}
