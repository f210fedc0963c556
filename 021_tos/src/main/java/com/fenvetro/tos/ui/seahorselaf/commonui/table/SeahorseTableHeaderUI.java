/*
 * Swing look-and-feel delegate for table headers that paints background, columns, a hover
 * highlight and a disabled overlay, taking colors, font and height from the header's own scheme
 * getters when it is a CustomTableHeader and from SeahorseTableDefaults otherwise. installUI swaps
 * in a default renderer and registers the header with the look and feel's properties tracker, and
 * uninstallUI undoes both in reverse order. The inner mouse listener keeps the hovered column in
 * the shared hoveredColumn field and repaints only the affected header cells, and update reads
 * that field to draw the highlight. For a CustomTableHeader, a property listener reapplies font,
 * color or size when the matching property changes.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableHeader;
import com.fenvetro.tos.ui.seahorselaf.controls.table.GroupableHeader;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableHeaderRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableRelatingComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SeahorseTableHeaderUI extends BasicTableHeaderUI implements LafAwareUI {
	protected final SeahorseLookAndFeel laf;
	private PropertyChangeListener propertyChangeListener;
	private TableCellRenderer cachedDefaultRenderer;
	/**
	 * Index of the column under the pointer, or -1 for none; any negative value counts as
	 * undefined in the mouse listener.
	 */
	private int hoveredColumn = -1;
	/**
	 * Set by applyColorScheme during installDefaults and on every color scheme change; paintHover
	 * fills with it.
	 */
	private Color hoverColor;

	public SeahorseTableHeaderUI(SeahorseLookAndFeel lookAndFeel) {
		this.laf = lookAndFeel;
	}

	/**
	 * A GroupableHeader gets GroupableTableHeaderUI, any other header gets this class, both bound
	 * to the look and feel found for the component.
	 */
	public static ComponentUI createUI(JComponent c) {
		SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
		if (c instanceof GroupableHeader)
			return new GroupableTableHeaderUI(laf);
		return new SeahorseTableHeaderUI(laf);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Order matters: background, then column cells, then the hover fill on top, then the
		// disabled overlay last so it covers everything painted before it.
		paintBackground(g, c);
		this.paint(g, c);
		if (hoveredColumn >= 0) {
			paintHover(g, (JTableHeader)c);
		}
		paintDisabledState(g, c);
	}

	protected void paintHover(Graphics g, JTableHeader c) {
		// Hover is drawn only for an enabled CustomTableHeader that reports the column as
		// hoverable, so a plain JTableHeader never shows it.
		if (c.isEnabled() && (c instanceof CustomTableHeader) && ((CustomTableHeader)c).isHeaderHoverable(hoveredColumn)) {
			g.setColor(hoverColor);
			Rectangle headerRect = c.getHeaderRect(hoveredColumn);
			g.fillRect(headerRect.x, headerRect.y, headerRect.width, headerRect.height);
		}
	}

	protected void paintBackground(Graphics g, JComponent c) {
		SeahorseDrawing.drawBackground(g, c, c.getBackground());
	}

	private void paintDisabledState(Graphics g, JComponent c) {
		if (c.isEnabled()) {
			return;
		}

		// The overlay uses the same resolved scheme as normal colors and fills the background
		// bounds over the already painted content.
		TableRelatingComponentColorScheme colorScheme = resolveColorScheme(c);
		Rectangle rectangle = SeahorseDrawing.getBackgroundBounds(c);
		g.setColor(colorScheme.getDisabledColor());
		g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	@Override
	public void installUI(JComponent component) {
		// super.installUI sets the header field and runs installDefaults and installListeners, so
		// header is ready before the renderer swap below.
		super.installUI(component);

		installDefaultRenderer();

		laf.getPropertiesTracker().install(component);
	}

	@Override
	protected void installDefaults() {
		// super.installDefaults is not called, so colors and font come only from the resolved
		// schemes.
		applyColorScheme(header);
		applyFontSettings(header);
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		// Only CustomTableHeader exposes the scheme getters and font settings this listener reacts
		// to.
		if (header instanceof CustomTableHeader) {
			propertyChangeListener = this.createPropertyChangeListener();
			if (propertyChangeListener != null) {
				header.addPropertyChangeListener(propertyChangeListener);
			}
		}
	}

	@Override
	protected MouseInputListener createMouseInputListener() {
		return new SeahorseTableHeaderMouseInputListener();
	}

	protected void installDefaultRenderer() {
		TableCellRenderer tcr = header.getDefaultRenderer();
		// Only a missing renderer or one marked UIResource is replaced, so a renderer set by
		// application code is kept; the old one is cached for uninstall.
		if (tcr == null || tcr instanceof UIResource) {
			cachedDefaultRenderer = tcr;
			header.setDefaultRenderer(new SeahorseDefaultTableHeaderRenderer.UIResource());
		}
	}

	protected void uninstallDefaultRenderer() {
		TableCellRenderer tcr = header.getDefaultRenderer();
		// Restores the cached renderer only while the current one is still a UIResource, leaving
		// any renderer set after install in place.
		if (tcr == null || tcr instanceof UIResource) {
			header.setDefaultRenderer(cachedDefaultRenderer);
		}
	}

	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		if (propertyChangeListener != null) {
			header.removePropertyChangeListener(propertyChangeListener);
		}
	}

	@Override
	public void uninstallUI(JComponent component) {
		// Runs before super.uninstallUI, which clears the header field that
		// uninstallDefaultRenderer still needs.
		laf.getPropertiesTracker().uninstall(component);
		uninstallDefaultRenderer();
		super.uninstallUI(component);
	}

	protected PropertyChangeListener createPropertyChangeListener() {
		return evt -> {
			String prop = evt.getPropertyName();
			// Property names other than these three are ignored; the event source is the header
			// the listener was added to.
			if ("fontScheme".equals(prop)) {
				applyFontSettings((JComponent)evt.getSource());
			} else if ("colorSchemeGetter".equals(prop)) {
				applyColorScheme((JComponent)evt.getSource());
			} else if ("sizeSchemeGetter".equals(prop)) {
				applySizeScheme((JComponent)evt.getSource());
			}
		};
	}

	public Dimension getMinimumSize(JComponent c) {
		// Widths are summed in a long because TableColumn's default maximum width is
		// Integer.MAX_VALUE; two such columns give 4294967294, which createHeaderSize clamps to
		// 2147483647.
		long width = 0;
		Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			width += enumeration.nextElement().getMinWidth();
		}
		return createHeaderSize(width);
	}

	public Dimension getPreferredSize(JComponent c) {
		long width = 0;
		Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			width += enumeration.nextElement().getPreferredWidth();
		}
		return createHeaderSize(width);
	}

	public Dimension getMaximumSize(JComponent c) {
		long width = 0;
		Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();
		while (enumeration.hasMoreElements()) {
			width += enumeration.nextElement().getMaxWidth();
		}
		return createHeaderSize(width);
	}

	/**
	 * Width comes from the column sums, while height is independent of columns: the size scheme's
	 * header height is converted from font size units to pixels.
	 */
	protected Dimension createHeaderSize(long width) {
		if (width > Integer.MAX_VALUE) {
			width = Integer.MAX_VALUE;
		}

		FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
		TableHeaderSizeScheme sizeScheme = resolveSizeScheme(header);
		int headerHeight = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getHeaderHeight());

		return new Dimension((int)width, headerHeight);
	}

	protected TableRelatingComponentColorScheme resolveColorScheme(JComponent component) {
		ResourceGetter<? extends TableRelatingComponentColorScheme> getter = null;
		if (component instanceof CustomTableHeader) {
			getter = ((CustomTableHeader)component).getColorSchemeGetter();
		}

		// Falls back to the default table scheme both for non-custom headers and for a custom
		// header whose getter is null.
		if (getter == null) {
			getter = SeahorseTableDefaults.TABLE_COLOR_SCHEME_GETTER;
		}

		return LAFUtil.resolve(laf, getter);
	}

	protected TableHeaderSizeScheme resolveSizeScheme(JComponent component) {
		ResourceGetter<TableHeaderSizeScheme> sizeSchemeGetter = null;
		if (component instanceof CustomTableHeader) {
			sizeSchemeGetter = ((CustomTableHeader)component).getSizeSchemeGetter();
		}

		if (sizeSchemeGetter == null) {
			sizeSchemeGetter = SeahorseTableDefaults.TABLE_HEADER_SIZE_SCHEME_GETTER;
		}
		return LAFUtil.resolve(laf, sizeSchemeGetter);
	}

	protected FontSettings resolveFontSettings(JComponent component) {
		FontSettings fontSettings = null;
		if (component instanceof CustomTableHeader) {
			fontSettings = ((CustomTableHeader)component).getFontSettings();
		}

		return fontSettings != null ? fontSettings : FontSettings.DEFAULT_FONT_SETTINGS;
	}

	protected void applyColorScheme(JComponent component) {
		TableRelatingComponentColorScheme colorScheme = resolveColorScheme(component);
		SeahorseUIUtil.installBackground(component, colorScheme.getBackgroundColor());
		SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
		hoverColor = colorScheme.getHoverColor();
	}

	protected void applyFontSettings(JComponent component) {
		FontSettings fontSettings = resolveFontSettings(component);
		SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
	}

	protected void applySizeScheme(JComponent component) {
		// Nothing is cached here; invalidating makes the next layout call createHeaderSize, which
		// resolves the new size scheme.
		component.invalidate();
	}

	@Override
	public SeahorseLookAndFeel getCurrentLaf() {
		return laf;
	}

	/**
	 * Press, click and move events are dropped while the header is disabled, so neither base
	 * handling nor hover tracking runs; exit is not gated, so hover still clears.
	 */
	protected class SeahorseTableHeaderMouseInputListener extends MouseInputHandler {
		protected SeahorseTableHeaderMouseInputListener() {
			super();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			super.mouseExited(e);
			repaintHoveredColumn(-1);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (!header.isEnabled()) {
				return;
			}
			super.mouseClicked(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (!header.isEnabled()) {
				return;
			}
			super.mousePressed(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			if (!header.isEnabled()) {
				return;
			}
			super.mouseMoved(e);
			// columnAtPoint gives -1 outside every column; a repaint is requested only when the
			// hovered index changes.
			int newHoveredColumn = header.columnAtPoint(e.getPoint());
			if (hoveredColumn != newHoveredColumn) {
				repaintHoveredColumn(newHoveredColumn);
			}
		}

		private void repaintHoveredColumn(int newHoveredColumn) {
			Rectangle dirty;
			// If either index is negative only one cell needs repainting, and Math.max picks the
			// valid one, e.g. moving from column 3 to -1 repaints column 3.
			if (isUndefined(hoveredColumn) || isUndefined(newHoveredColumn)) {
				dirty = header.getHeaderRect(Math.max(newHoveredColumn, hoveredColumn));
			} else {
				// With both indices valid, the union covers old and new cells in one request, e.g.
				// columns 2 and 3 give a single rectangle spanning both.
				dirty = header.getHeaderRect(hoveredColumn).union(header.getHeaderRect(newHoveredColumn));
			}
			header.repaint(dirty);
			// The field is updated after the repaint request; painting happens later, so update
			// already sees the new column.
			hoveredColumn = newHoveredColumn;
		}

		private boolean isUndefined(int newHoveredColumn) {
			return newHoveredColumn < 0;
		}
	}
}
