/*
 * Draws each industry tree row with a single panel reused for every row, holding the industry name
 * and, below the top row, an arrow plus a colored bar. Bar length is the node's weight against the
 * largest weight among the root's children, and its colors come from the node's color codes, faded
 * for rows that are not selected. Nodes on the path between the root and the selected node are
 * drawn bold. lookAndFeelUpdated must have run before any row is rendered, because painting reads
 * the stored look and feel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.percentbar.ColoredPercentBar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TreeColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.PriorityHorizontalLayout;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class IndustryCellRenderer implements LAFAware, TreeCellRenderer {

	private static final SimpleBackgroundPanelResourceGetter BAR_WRAPPER_BACKGROUND =
			new SimpleBackgroundPanelResourceGetter(ColorKey.D_PLATFORM_BACKGROUND, ColorKey.B_PLATFORM_BACKGROUND);
	/**
	 * Passed with the color keys for rows that are not selected, so only the selected row's bar is
	 * drawn at full strength.
	 */
	private static final float NOT_SELECTED_OPACITY = 0.5f;
	private static final float ROW_RIGHT_GAP = 1;
	private static final float ARROW_RIGHT_GAP = 0.1f;
	private static final float FULL_ARROW_WIDTH = 0.6f;
	private static final float BAR_RIGHT_GAP = 0.2f;
	private static final String PRIORITY_MAX = "A";
	private static final String PRIORITY_MIN = "B";

	private final JPanel rendererPanel = new RendererPanel();
	private final CustomLabel textLabel = new CustomLabel();
	private final CustomTruncatedValueTooltip tooltip;
	private final CustomPanel arrowWithBar = new CustomPanel(new BorderLayout());
	private final ColoredPercentBar coloredPercentBar;
	private final Arrow arrow;

	private SeahorseLookAndFeel laf;
	/**
	 * Width the label received at the last layout of the renderer panel; the tooltip compares the
	 * label's preferred width with it.
	 */
	private int textLabelSize;

	public IndustryCellRenderer() {
		arrowWithBar.setColorSchemeGetter(BAR_WRAPPER_BACKGROUND);

		coloredPercentBar = new ColoredPercentBar();
		arrowWithBar.add(coloredPercentBar, BorderLayout.CENTER);

		arrow = new Arrow();
		arrowWithBar.add(arrow, BorderLayout.WEST);

		arrowWithBar.setBorder(new SeahorseEmptyBorder(0, 0, 0, BAR_RIGHT_GAP));

		rendererPanel.setBorder(new SeahorseEmptyBorder(0, 0, 0, ROW_RIGHT_GAP));

		// The tooltip reads the label text through a supplier, so it always reflects the row last
		// rendered.
		tooltip = new CustomTruncatedValueTooltip(rendererPanel, textLabel::getText);
	}

	@Override
	public Component getTreeCellRendererComponent(
			JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Other values get the panel as the previous row left it.
		if (!(value instanceof IndustryNode)) {
			return rendererPanel;
		}

		IndustryNode node = (IndustryNode) value;
		textLabel.setText(node.getName());
		// Reset to the default first because the shared label would otherwise keep bold from an
		// earlier row.
		textLabel.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);

		TreePath selectedPath = tree.getSelectionPath();
		TreePath currentPath = tree.getPathForRow(row);
		if (selectedPath != null && currentPath != null) {
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentPath.getLastPathComponent();

			boolean currentNodeIsNotRoot = !currentNode.isRoot();
			boolean currentNodeIsNotLeaf = !currentNode.isLeaf();
			// isNodeAncestor counts a node as its own ancestor, which is why the selected node
			// itself is excluded below; with Root > Sector > Industry and Industry selected, only
			// Sector turns bold.
			boolean nodesAreRelatives = selectedNode.isNodeAncestor(currentNode);

			if (currentNodeIsNotRoot && currentNodeIsNotLeaf && nodesAreRelatives && selectedNode != currentNode) {
				textLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
			} else {
				textLabel.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
			}
		}

		setBarParameters(node, selected);
		arrow.setArrowVisible(selected);
		// laf is null until lookAndFeelUpdated has been called.
		TreeColorScheme treeColorScheme = laf.getColorScheme().getTreeColorScheme();
		Color selectedForeground = treeColorScheme.getSelectionForegroundColor();
		Color foreground = treeColorScheme.getForegroundColor();
		SeahorseUIUtil.installForeground(textLabel, selected ? selectedForeground : foreground);

		// The shared panel still holds the previous row's children, so it is emptied before the
		// label and bar are added again.
		rendererPanel.removeAll();
		rendererPanel.add(textLabel, "B");
		if (row != 0) {//Root node hasn't bar
			rendererPanel.add(arrowWithBar, "A");
		}

		return rendererPanel;
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		this.laf = laf;
		textLabel.setBorder(new EmptyBorder(laf.getControlsSizeScheme().getTreeSizeScheme().getCellBorder()));
		LAFUtil.updateComponentTreeUI(rendererPanel);
	}

	/**
	 * Bars are scaled to the largest weight among the root's direct children; for example with
	 * top-level weights 0.4 and 0.25, a node of weight 0.1 gets 10 against a maximum of 40. The
	 * root itself has no parent and is skipped.
	 */
	private void setBarParameters(IndustryNode node, boolean selected) {
		if (node.getParent() == null) {// Do not calculate for Root node
			return;
		}
		IndustryNode root = (IndustryNode) node.getRoot();
		// A root without children gives a maximum of 0.
		double max = root.getChildren().stream().mapToDouble(IndustryNode::getWeight).max().orElse(0D);

		coloredPercentBar.setPercentValues(node.getWeight() * 100, max * 100);
		GICSColor.ColorCodes colorCodes = node.getColorCodes();
		if (selected) {
			coloredPercentBar.setColorKeys(colorCodes.getDarkColorKey(), colorCodes.getBrightColorKey());
		} else {
			coloredPercentBar.setColorKeys(colorCodes.getDarkColorKey(), colorCodes.getBrightColorKey(),
					NOT_SELECTED_OPACITY);
		}
	}

	private class RendererPanel extends JPanel {

		public RendererPanel() {
			super(new PriorityHorizontalLayout());
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			// Records the label width after layout and then refreshes the tooltip, so a label that
			// is wider than its space gets one.
			super.setBounds(x, y, width, height);
			textLabelSize = textLabel.getWidth();
			tooltip.updateTooltip();
		}
	}

	private class CustomTruncatedValueTooltip extends TruncatedValueTooltip {
		public CustomTruncatedValueTooltip(JComponent container, TooltipProvider tooltipProvider) {
			super(container, tooltipProvider);
		}

		@Override
		protected boolean isTooltipNeeded() {
			// A negative recorded width means no usable layout yet, so no tooltip is shown.
			if (textLabelSize < 0) {
				return false;
			}
			return textLabel.getPreferredSize().width > textLabelSize;
		}
	}

	/**
	 * Fixed-width strip left of the bar that paints a pointer only while its row is selected.
	 */
	private class Arrow extends CustomPanel {
		private boolean isArrowVisible;

		public Arrow() {
			setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(FULL_ARROW_WIDTH, null));
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (!isArrowVisible) {
				return;
			}

			Graphics2D g2 = (Graphics2D) g;
			SeahorseUIHints.tuneGraphics(g2);

			Dimension size = getSize();
			Color old = g2.getColor();
			g2.setColor(laf.getColorScheme().getTreeColorScheme().getSelectionBackgroundColor());
			// The gap is given in font-size units and converted to pixels for the current look and
			// feel.
			int gap = laf.getFontSizeResolver().convertFontSizeToPixels(ARROW_RIGHT_GAP);

			// Fills a right-pointing triangle from the top-left and bottom-left corners to a tip
			// at mid-height, gap pixels short of the right edge; with width 20, height 15 and gap
			// 2 the points are (0,0), (18,8), (0,15), and the fourth point closes the shape.
			g2.fillPolygon(new int[] { 0, size.width - gap, 0, 0 }, new int[] { 0,
					Math.round(1.0f * size.height / 2), size.height, 0 }, 4);
			g2.setColor(old);
		}

		public void setArrowVisible(boolean isArrowVisible) {
			this.isArrowVisible = isArrowVisible;
		}
	}
}
