/*
 * Provides one shared calendar activity hub, created lazily through the nested holder, that picks
 * an icon for each calendar: eternal calendars get the fixed FUT_LIQUIDATION_CALENDAR_ICON, and
 * others get the icon that customCalendarAgent returns.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalCategories;

import javax.swing.Icon;

public class RealCalendarActivityHub extends AbstractCalendarActivityHub {

	public static final RealHubHolder HOLDER = new RealHubHolder();

	private static RealCalendarActivityHub instance;

	private RealCalendarActivityHub(ContextDescriptor cd) {
		super(cd);
		BuiltInCalendarCategories.ensureInitialization();
	}

	@Override
	protected Icon getCalendarIcon(CustomCalendar calendar) {
		if (!calendar.isEternal()) {
			return customCalendarAgent.getIconForCalendar(calendar);
		} else {
			return CalCategories.FUT_LIQUIDATION_CALENDAR_ICON;
		}
	}

	public static class RealHubHolder extends Holder {
		private RealHubHolder() {}

		@Override
		protected synchronized CalendarActivityHub createHub(ContextDescriptor cd) {
			// createHub is synchronized, so concurrent first calls build only one hub; the first
			// context passed is kept, and later calls return that hub whatever context they pass.
			if (instance == null) {
				instance = new RealCalendarActivityHub(cd);
			}
			return instance;
		}
	}

}
