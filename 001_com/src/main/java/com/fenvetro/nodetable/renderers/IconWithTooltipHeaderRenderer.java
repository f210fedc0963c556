/*
 * Header renderer with a fixed caption: text, icon and tooltip are set once by the constructors,
 * and the cell value passed at render time does not replace them. Either the text or the tooltip
 * may be left null.
 */
package com.fenvetro.nodetable.renderers;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SortOrder;

public class IconWithTooltipHeaderRenderer extends NodeTableHeaderRenderer {
	public IconWithTooltipHeaderRenderer(Icon captionIcon, String tooltipText) {
		this(null, captionIcon, tooltipText);
	}
	public IconWithTooltipHeaderRenderer(String text, Icon captionIcon) {
		this(text, captionIcon, null);
	}
	public IconWithTooltipHeaderRenderer(String text, Icon captionIcon, String tooltipText) {
		super();
		setText(text);
		setToolTipText(tooltipText);
		setIcon(captionIcon);
	}
	
	public void setValue(Object value) { // values are ignored, text and icon stay fixed
	}
	
	@Override
	protected SortOrder getColumnSortOrder(JTable table, int column) {
		return super.getColumnSortOrder(table, column);
	}
}
