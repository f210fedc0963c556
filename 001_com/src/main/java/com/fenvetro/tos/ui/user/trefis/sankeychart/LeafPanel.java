/*
 * Draws a leaf as a bold name, a bold value and two swallow-tail shapes, positioned by hand under
 * a null layout whenever the bounds change. The right tail sits at the right edge, or further
 * right when the name needs more room, with the value centered over it; the left tail fills from
 * the left edge up to one gap before the name. Mouse listeners are forwarded to both tails and the
 * name label. Both tails are filled with the block's selected color, resolved again on every
 * look-and-feel update.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

class LeafPanel extends JPanel {

    private final SankeyChartParams util;

    private final SwallowTailPanel rightTailPanel;
    private final SwallowTailPanel leftTailPanel;

    private final CustomLabel nameLabel;
    private final CustomLabel valueLabel;

    private double value;
    private ValueFormatter formatter;

    LeafPanel(SankeyChartParams util, String name, boolean isDebt) {
        super(null);
        this.util = util;

        rightTailPanel = new SwallowTailPanel(false);
        leftTailPanel = new SwallowTailPanel(true);

        nameLabel = UIName.set(new CustomLabel(name), "LeafPanel.2");
        valueLabel = UIName.set(new CustomLabel(), "LeafPanel.1");

        nameLabel.setColorSchemeGetter(NameTextColor.getComponentColorGetter(0));
        nameLabel.setFontSettings(new FontSettings(FontStyle.BOLD));
        // Debt leaves show the value in the level-0 debt color; other leaves use the block text
        // color getter.
        valueLabel.setColorSchemeGetter(isDebt ? NetDebtTextColor.getComponentColorGetter(0) : SankeyChartBlockPanel.BLOCK_TEXT_COLOR_GETTER);
        valueLabel.setFontSettings(new FontSettings(FontStyle.BOLD));

        add(nameLabel);
        add(valueLabel);
        add(leftTailPanel);
        add(rightTailPanel);
        setOpaque(false);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        final int tailWidth = util.getTailWidth();
        final int tailHeight = util.getTailHeight();
        final int gap = util.getGap();
        final int tailDeepth = util.getTailDepth();

        Dimension textLabelPreferredSize = nameLabel.getPreferredSize();
        // The right tail goes to the far right unless the content needs more: tail depth, gap,
        // name, gap, tail depth. Example: width 300, tailWidth 40, depth 10, gap 5 and a 60 px
        // name give max(260, 90) = 260.
        int rightTailX = Math.max(width - tailWidth, tailDeepth + gap + textLabelPreferredSize.width + gap + tailDeepth);
        int labelY = (height - nameLabel.getPreferredSize().height) / 2;
        int rightTailY = (height - tailHeight) / 2;
        // In the same example, the name ends one gap before the tail, starting at 195, and the
        // left tail spans 0 to 190.
        int nameLabelX = rightTailX - textLabelPreferredSize.width - gap;
        Dimension valueLabelPreferredSize = valueLabel.getPreferredSize();
        // Centers the value across the tail width plus depth; with a 30 px value, 260 +
        // (40+10-30)/2 = 270.
        int valueLabelX = rightTailX + (tailWidth + tailDeepth - valueLabelPreferredSize.width) / 2;

        rightTailPanel.setBounds(rightTailX, rightTailY, tailWidth, tailHeight);
        nameLabel.setBounds(nameLabelX, labelY, textLabelPreferredSize.width, textLabelPreferredSize.height);
        valueLabel.setBounds(valueLabelX, labelY, valueLabelPreferredSize.width, valueLabelPreferredSize.height);
        leftTailPanel.setBounds(0, 0, nameLabelX - gap, height);
    }

    @Override
    public synchronized void addMouseListener(MouseListener l) {
        leftTailPanel.addMouseListener(l);
        nameLabel.addMouseListener(l);
        rightTailPanel.addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        leftTailPanel.removeMouseListener(l);
        nameLabel.removeMouseListener(l);
        rightTailPanel.removeMouseListener(l);
    }

    /**
     * The formatter must already be set, because the value is formatted immediately.
     */
    void setValue(double value) {
        this.value = value;
        updateValueFormattedText();
    }

    void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        updateValueFormattedText();
    }

    private void updateValueFormattedText() {
        valueLabel.setText(formatter.format(new double[]{value})[0]);
    }

    /**
     * Fills its whole area with the parent's background, then paints the tail in the selected
     * color. A notch of tail depth is cut at mid-height, into the right edge for the left tail and
     * into the left edge for the right tail.
     */
    private class SwallowTailPanel extends CustomPanel {

        private final boolean isLeftTail;

        private Color color;

        private SwallowTailPanel(boolean leftTail) {
            isLeftTail = leftTail;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Works on a copy so the antialiasing hint and color do not leak into the caller's
            // Graphics; the copy is disposed after painting.
            Graphics2D gCopy = (Graphics2D) g.create();

            final int width = getWidth();
            final int height = getHeight();

            Color backgroundColor = getParent().getBackground();
            gCopy.setColor(backgroundColor);
            gCopy.fillRect(0, 0, width, height);

            gCopy.setColor(color);
            gCopy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int tailDepth = util.getTailDepth();

            Polygon tailPolygon = isLeftTail ?
                new Polygon(
                    new int[]{-1, width, width - tailDepth, width, -1},
                    new int[]{-1, -1, height / 2, height, height},
                    5) :
                new Polygon(
                    new int[]{-1, width, width, -1, tailDepth},
                    new int[]{-1, -1, height, height, height / 2},
                    5);
            gCopy.fillPolygon(tailPolygon);
            gCopy.dispose();
        }

        @Override
        public void updateUI() {
            super.updateUI();
            // Resolved again on each look-and-feel change, so the fill follows the current scheme.
            color = LAFUtil.resolve(LAFUtil.getCurrent(this), SankeyChartBlock.BLOCK_SELECTED_COLOR_GETTER).getBackgroundColor();
        }
    }
}
