/*
 * A header strip that lays its children out along the date grid's columns through a horizontal
 * CalendarHeaderLayout. It paints a vertical divider at each column boundary in the
 * customization's divider color.
 */
package com.fenvetro.tos.ui.user.calendar.retina;

import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.calendar.grid.GridRow;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class CalendarHeaderPanel extends CustomPanel {
	
	private final DateAreaBean dateArea;
	private final CustomizableMigCalendar customization;

	public CalendarHeaderPanel(DateAreaBean dateArea, CustomizableMigCalendar customization) {
		super(new CalendarHeaderLayout(dateArea.getDateArea(), false));
		this.dateArea = dateArea;
		this.customization = customization;
	}
	
	/**
	 * On a Mac Retina display, x is shifted by one, doubled and drawn under a half-width scale, so
	 * the two lines fall on adjacent device pixels. For example, x 10 becomes 22, and lines go at
	 * 21 and 20, which is user-space 10.5 and 10. The second scale undoes the first for later
	 * painting.
	 */
	private void drawLine(Graphics g, int x) {
		Graphics2D graphics2D = (Graphics2D) g;
		if (OsFeatureChecker.isMacRetina()) {
			x++;
			x *= 2;
			graphics2D.scale(.5, 1);
			g.drawLine(x - 2, 0, x - 2, getHeight());
			g.drawLine(x - 1, 0, x - 1, getHeight());
			graphics2D.scale(2, 1);
		} else {
			g.drawLine(x, 0, x, getHeight());
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		GridRow[] gridRows = dateArea.getDateArea().getDateGrid().getColumns();
		int x = 0;
		g.setColor(customization.getColorScheme().getCalendarDividerColor());
		// Offsets advance by column size plus one, the same step the layout uses, so one line is
		// drawn before each column and a final line after the last.
		for (int i = 0; i < gridRows.length; i++) {
			drawLine(g, x);
			x += gridRows[i].getSize() + 1;
		}
		drawLine(g, x);
	}
}
