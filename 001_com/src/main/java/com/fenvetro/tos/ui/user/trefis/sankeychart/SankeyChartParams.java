/*
 * Derives the chart's pixel sizes from an em unit taken from the look and feel, scaled by factors
 * that updateParams recomputes from the panel size and the heights of the root's child blocks.
 * updateParams must run before the non-em getters return meaningful values, and it notifies the
 * registered listeners once all sizes are set.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.insightguru.ameritrade.SankeyNode;

import java.util.ArrayList;
import java.util.List;

public class SankeyChartParams {
    public static final float EM_COEEFICIENT = 1.25f;
    public static final int BLOCK_WIDTH_MULTIPLIER = 5;
    /**
     * The unscaled layout needs 36 em of width; wider panels scale widths up, while narrower ones
     * never shrink them because the factor has a floor of 1.
     */
    private static final int MIN_WIDTH_RATIO = 36; // width <-> other parameters ratio
    /**
     * One em of block height for each 5 percent of the parent's value.
     */
    private static final int HEIGHT_MODULE = 5;

    private final List<SnakeyChartParamsListener> listeners = new ArrayList<SnakeyChartParamsListener>();

    private int blockWidth;
    private int labelWidth;
    private int tailWidth;
    private int tailHeight;
    private int gap;
    private int tailDepth;
    private int wideningPanelWidth;
    private int relevantBlocksHeight;

    private double heightFactor;
    private double widthFactor;

    private SeahorseLookAndFeel laf;

    public SankeyChartParams(SeahorseLookAndFeel laf) {
        setLaf(laf);
    }

    public void setLaf(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * With em 20, width 1080 against a minimum of 720 gives widthFactor 1.5, so blockWidth is 150,
     * labelWidth 450, gap 30, widening 60 and tailDepth 15. Children summing to 200 px with height
     * 440 leave 400 available, so heightFactor is 2.0 and tailHeight is 40. With no child height,
     * heightFactor is 0.
     */
    public void updateParams(SankeyNode rootNode, int width, int height) {
        int minHeight = 0;
        relevantBlocksHeight = 0;
        for (SankeyNode child : rootNode.getChildren()) {
            int chartBlockHeight = getChartBlockHeight(rootNode, child);
            minHeight += chartBlockHeight;
            // Debt children count toward the minimum height but not toward the relevant height.
            if (!child.isDebt()) {
                relevantBlocksHeight += chartBlockHeight;
            }
        }
        int availableHeight = height - getEmSize() * 2;

        widthFactor = Math.max((double) width / (double) (getMinWidth()), 1d);
        heightFactor = minHeight > 0 ? Math.max(availableHeight / (double) minHeight, 1d) : 0d;

        blockWidth = factorizeWidth(BLOCK_WIDTH_MULTIPLIER * getEmSize());
        labelWidth = factorizeWidth(3 * BLOCK_WIDTH_MULTIPLIER * getEmSize());
        gap = factorizeWidth(getEmSize());
        wideningPanelWidth = gap * 2;
        tailWidth = blockWidth;
        tailHeight = factorizeHeight(getEmSize());
        tailDepth = gap / 2;

        for (SnakeyChartParamsListener listener : listeners) {
            listener.paramsUpdated();
        }
    }

    private int getMinWidth() {
        return MIN_WIDTH_RATIO * getEmSize();
    }

    public int getEmSize() {
        return LAFUtil.convertFontSizeToPixels(laf, EM_COEEFICIENT);
    }

    public int getCoverHeight() {
        return getEmSize();
    }

    public int getNetDebtSeparatorHeight() {
        return getEmSize() / 2;
    }

    /**
     * Percent of the parent's value net of its first debt child: parent 120, debt 20 and node 50
     * give 50. A zero net value yields 0 rather than dividing.
     */
    public static double getUserPercentValue(SankeyNode parent, SankeyNode node) {
        double parentNetDebtValue = 0d;
        for (SankeyNode sankeyNode : parent.getChildren()) {
            if (sankeyNode.isDebt()) {
                parentNetDebtValue = sankeyNode.getUserValue();
                break;
            }
        }
        final double parentUserValue = parent.getUserValue() - parentNetDebtValue;
        return (parentUserValue != 0) ? (double)node.getUserValue() * 100d /
                parentUserValue : 0;
    }

    public int getChartBlockHeight(SankeyNode parent, SankeyNode node) {
        if (node.isCash()) {
            return getEmSize();
        } else if (node.isDebt()) {
            return getEmSize() + getNetDebtSeparatorHeight();
        } else {
            double userPercentValue = getUserPercentValue(parent, node);
            // Rounded to whole ems with a minimum of one: 50 percent gives 10 em, and 1 percent
            // rounds to 0 and is raised to 1 em. These heights are unscaled; factorizeHeight
            // applies heightFactor.
            return Math.max((int)Math.round(userPercentValue / HEIGHT_MODULE), 1) * getEmSize();
        }
    }

    public int factorizeHeight(int height) {
        return (int)Math.round(height * heightFactor);
    }

    public int factorizeWidth(int width) {
        return (int)Math.round(width * widthFactor);
    }

    public int getRelevantBlocksHeight() {
        return relevantBlocksHeight;
    }

    public int getBlockWidth() {
        return blockWidth;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public int getTailWidth() {
        return tailWidth;
    }

    public int getTailHeight() {
        return tailHeight;
    }

    public int getGap() {
        return gap;
    }

    public int getTailDepth() {
        return tailDepth;
    }

    public int getWideningPanelWidth() {
        return wideningPanelWidth;
    }

    public void addParamsListener(SnakeyChartParamsListener listener) {
        listeners.add(listener);
    }

    public static interface SnakeyChartParamsListener {
        public void paramsUpdated();
    }
}
