/*
 * Label that draws one table cell value either whole or, when a ValueSplitter is set, as several
 * parts side by side. The splitter supplies the number of parts and each part's value, alignment
 * and width. Parts are separated by 3-pixel gaps, which may carry a 1-pixel vertical grid line.
 * paintSplitted reuses the label itself for every part by temporarily changing its value, size,
 * border and alignment and then restoring them. splitterIndexAtX and getBounds repeat the same
 * layout arithmetic to map an x position to a part and a part to its rectangle.
 */
package com.fenvetro.nodetable.renderers;

import com.fenvetro.nodetable.ValueSplitter;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Label for drawing splitted NodeTable table cell column value.
 */
public class SplitValueLabel extends CustomLabel {

	/**
	 * Shared zero border set while painting parts, so that each part fills its slot without the
	 * label's own insets.
	 */
	protected static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	/**
	 * value holds the whole cell value; setValue also copies it into the label's icon or text.
	 */
	protected Object value;
	protected ValueSplitter valueSplitter;

	protected Color verticalGridColor;

	public ValueSplitter getValueSplitter() {
		return valueSplitter;
	}

	public void setValueSplitter(ValueSplitter valueSplitter) {
		this.valueSplitter = valueSplitter;
	}

	public void setVerticalGridColor(Color c) {
		verticalGridColor = c;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		// An Icon value is shown as the icon with no text; any other value is shown as its
		// toString text, and null as no text.
		if (value instanceof Icon) {
			setIcon((Icon)value);
			setText(null);
		} else {
			setIcon(null);
			setText(value == null ? null : value.toString());
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (getValueSplitter() != null) {
			paintSplitted(g);
		} else {
			super.paintComponent(g);
		}
	}

	@Override
	public String getToolTipText() {
		// The tooltip shows the full text only when it is cut off, that is, when the preferred
		// width exceeds the current width.
		if (getText() != null && getFont() != null && getWidth() > 0 && getPreferredSize().width > getWidth())
			return getText();
		return null;
	}

	protected void paintSplitted(Graphics g) {
		fillBackground(this, g);
		// Save old values to restore them after painting the sub-parts (y value is never changed).
		Border oldBorder = getBorder();
		int oldAlignment = getHorizontalAlignment();
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		Rectangle clip = g.getClipBounds();
		// Field x changes with each iteration.
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int maxX = oldWidth - insets.right;
		int max_y = oldHeight - insets.bottom;
		Object value = getValue();
		ValueSplitter splitter = getValueSplitter();
		int valueCount = splitter.getValueCount(value);
		// Example: a width of 104 with 2-pixel left and right insets gives x=2 and maxX=102; with
		// three parts, totalWidth = 100 - 2*3 = 94 pixels to share among them.
		int totalWidth = Math.max(maxX - x - 3 * (valueCount - 1), 0);
		int value_h = max_y - y;
		// This return happens before any label state is changed, so nothing needs restoring.
		if (valueCount <= 0 || maxX - x <= 0 || value_h <= 0)
			return;

		// Initialize common sub-part layout
		setBorder(EMPTY_BORDER);
		// With the splitter cleared, each part paints and measures as a plain label, and a
		// subPaint override that calls paintComponent cannot re-enter split painting.
		setValueSplitter(null);
		// Iterate with each sub-part
		for (int i = 0; i < valueCount; i++) {
			setHorizontalAlignment(splitter.getAlignment(value, i));
			setValue(splitter.getValue(value, i));
			// Each part's width is clamped between zero and the room left, so a splitter that asks
			// for too much only squeezes the later parts down to zero.
			int value_width = Math.min(Math.max(splitter.getWidth(value, i, totalWidth, g.getFontMetrics()), 0), maxX - x);
			setSize(value_width, value_h);
			// The clip is reset to the original before it is narrowed, because clipRect only
			// intersects and would otherwise keep shrinking from part to part.
			g.setClip(clip);
			g.clipRect(x, y, value_width, value_h);
			// Translating lets the part paint at its own origin; it is undone right afterwards so
			// that x stays in component coordinates.
			g.translate(x, y);
			subPaint(g, value, i, value_width, value_h);
			g.translate(-x, -y);
			x += value_width;

			if (i < valueCount - 1) {
				// The grid line sits in the middle pixel of the 3-pixel gap. It is skipped when
				// the splitter melts this part into the next one, when there is no room, or when
				// no grid color is set.
				if (x + 1 < maxX && !splitter.isRightMelted(value, i) && verticalGridColor != null) {
					g.setClip(clip);
					g.clipRect(x + 1, 0, 1, oldHeight);
					Color old_color = g.getColor();
					g.setColor(verticalGridColor);
					g.drawLine(x + 1, 0, x + 1, oldHeight - 1);
					g.setColor(old_color);
				}
				x = Math.min(x + 3, maxX);
			}
		}
		// Restoring every saved property puts the label back as it was, because the same renderer
		// instance goes on to paint other cells.
		setValue(value);
		setValueSplitter(splitter);
		setBorder(oldBorder);
		setHorizontalAlignment(oldAlignment);
		setSize(oldWidth, oldHeight);
		g.setClip(clip);
	}

	public static void fillBackground(Component c, Graphics g) {
		if (c.isOpaque()) {
			Color old_color = g.getColor();
			g.setColor(c.getBackground());
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
			g.setColor(old_color);
		}
	}

	/**
	 * Hook for subclasses to paint one part: g is already translated and clipped to the part, and
	 * the label is sized to width by height.
	 */
	protected void subPaint(Graphics g, Object value, int index, int width, int height) {
		super.paintComponent(g);
	}

	/**
	 * Returns index of particular value in splitted string that is responsible for presenting (0-based)
	 * at a certain x-coordinate, -1 if coordinate is outside rect physical bounds.
	 * Coordinate is in the same space as the rectangle, not relative to the component.
	 */
	public int splitterIndexAtX(final Rectangle rect, int x) {
		// Example: with a rect width of 100, no insets and two parts 40 and 57 wide, x=42 falls in
		// part 0 because the first two gap pixels count toward the left part; x=43 falls in part
		// 1, and x=100 is outside.
		x -= rect.x;
		if (x < 0 || x >= rect.width)
			return -1;
		@SuppressWarnings("unchecked")
		ValueSplitter<Object> splitter = getValueSplitter();
		if (splitter == null)
			return 0;
		Insets insets = getInsets();
		int minX = insets.left;
		int maxX = rect.width - insets.right;
		int valueCount = splitter.getValueCount(value);
		int totalWidth = Math.max(maxX - minX - 3 * (valueCount - 1), 0);
		if (valueCount <= 0 || maxX - minX <= 0)
			return 0;
		FontMetrics fm = getFontMetrics(getFont());
		int i = 0;
		minX += Math.min(Math.max(splitter.getWidth(value, i, totalWidth, fm), 0), maxX - minX);
		while (true) {
			if (x <= minX + 2)
				return i;
			// A position past the last part's right edge plus two pixels lies in no part.
			if (i >= valueCount - 1)
				return -1;
			i++;
			minX = Math.min(minX + 3, maxX);
			minX += Math.min(Math.max(splitter.getWidth(value, i, totalWidth, fm), 0), maxX - minX);
		}
	}

	/**
	 * Returns physical bounds of a particular value in splitted string that is
	 * responsible for presenting (0-based).
	 */
	public Rectangle getBounds(final JTable table, final int row, final int column, final int index) {
		Rectangle rect = table.getCellRect(row, column, false);
		@SuppressWarnings("unchecked")
		ValueSplitter<Object> splitter = getValueSplitter();
		Insets insets = getInsets();
		if (splitter == null) {
			return new Rectangle(rect.x + insets.left, rect.y + insets.top,
					rect.width - insets.left - insets.right, rect.height - insets.top - insets.bottom);
		}
		FontMetrics fm = getFontMetrics(getFont());
		int minX = insets.left;
		int maxX = rect.width - insets.right;
		int valueCount = splitter.getValueCount(value);
		// An invalid index, or no room inside the insets, yields the whole cell rectangle rather
		// than null.
		if (index < 0 || index >= valueCount || valueCount <= 0 || maxX - minX <= 0)
			return rect;
		int totalWidth = Math.max(maxX - minX - 3 * (valueCount - 1), 0);
		int valMinX = minX;
		int valWidth = Math.min(Math.max(splitter.getWidth(value, 0, totalWidth, fm), 0), maxX - valMinX);
		// Each step moves past the previous part and its 3-pixel gap, clamping widths the same way
		// paintSplitted does.
		for (int i = 1; i <= index; i++) {
			valMinX += valWidth + 3;
			valWidth = Math.min(Math.max(splitter.getWidth(value, i, totalWidth, fm), 0), maxX - valMinX);
		}
		// The "+3" horizontal space between splitted parts is included only when there is no internal grid.
		return new Rectangle(rect.x + valMinX, rect.y + insets.top, valWidth + (hasInternalGrid() ? 0 : 3),
				rect.height - insets.bottom - insets.top);
	}

	/**
	 * Subclasses may return false to widen each part's bounds by the 3-pixel gap that follows it.
	 */
	protected boolean hasInternalGrid() {
		// Bounds are never extended over the space between parts.
		return true;
	}

	@Override
	public Dimension getPreferredSize() {
		if (getValueSplitter() != null) {
			FontMetrics fm = getFontMetrics(getFont());
			Insets insets = getInsets();
			// Preferred width is the splitter's preferred content width plus one 3-pixel gap per
			// boundary and the insets; height is one line of the current font plus the insets.
			return new Dimension(
					getValueSplitter().getPreferredWidth(getValue(), fm) + 3 * (getValueSplitter().getValueCount(value) - 1) + insets.left + insets.right,
					fm.getHeight() + insets.top + insets.bottom
			);
		} else {
			return super.getPreferredSize();
		}
	}
}
