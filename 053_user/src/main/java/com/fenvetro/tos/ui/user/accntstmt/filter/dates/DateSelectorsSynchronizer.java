package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TosTimeUtil;

import java.util.Date;

/**
 * Keeps the "from" and "to" date selectors a valid range: the start never after the end, and the
 * range, both days counted, never longer than the maximum period. When one selector is moved past
 * what the other allows, the other follows, within the minimum and maximum dates. After each such
 * change the callback is told.
 */
class DateSelectorsSynchronizer {

	interface Callback {
		void doCallback();
	}

	private final DatePickerSpinner selectorSince;
	private final DatePickerSpinner selectorTo;
	private final Callback callback;
	private Date minimumDate;
	private Date maximumDate;
	private int maxPeriod;
	/**
	 * Set while one selector is moved here, so its own change is not handled again.
	 */
	private boolean adjusting;

	DateSelectorsSynchronizer(DatePickerSpinner selectorSince, DatePickerSpinner selectorTo, Date minimumDate,
			Date maximumDate, int maxPeriod, Callback callback) {
		this.selectorSince = selectorSince;
		this.selectorTo = selectorTo;
		this.callback = callback;
		setMinMaxValues(minimumDate, maximumDate, maxPeriod);
		selectorSince.addChangeListener(e -> sinceChanged());
		selectorTo.addChangeListener(e -> toChanged());
	}

	void setMinMaxValues(Date minimumDate, Date maximumDate, int maxPeriod) {
		this.minimumDate = minimumDate;
		this.maximumDate = maximumDate;
		this.maxPeriod = maxPeriod;
	}

	private void sinceChanged() {
		if (adjusting)
			return;
		Date since = selectorSince.getDate();
		Date to = selectorTo.getDate();
		if (since.after(to)) {
			moveTo(selectorTo, since);
		} else if (AccountStatementDateFilterPopupPanel.getIntervalBeetweenDates(since, to) > maxPeriod) {
			moveTo(selectorTo, TosTimeUtil.addDays(since, TimeDef.SERVER.getTimeZone(), maxPeriod - 1));
		}
		callback.doCallback();
	}

	private void toChanged() {
		if (adjusting)
			return;
		Date since = selectorSince.getDate();
		Date to = selectorTo.getDate();
		if (to.before(since)) {
			moveTo(selectorSince, to);
		} else if (AccountStatementDateFilterPopupPanel.getIntervalBeetweenDates(since, to) > maxPeriod) {
			moveTo(selectorSince, TosTimeUtil.addDays(to, TimeDef.SERVER.getTimeZone(), 1 - maxPeriod));
		}
		callback.doCallback();
	}

	/**
	 * Sets the selector to the date, kept within the minimum and maximum dates.
	 */
	private void moveTo(DatePickerSpinner selector, Date date) {
		Date value = date.before(minimumDate) ? minimumDate : date.after(maximumDate) ? maximumDate : date;
		adjusting = true;
		try {
			selector.setDate(value);
		} finally {
			adjusting = false;
		}
	}
}
