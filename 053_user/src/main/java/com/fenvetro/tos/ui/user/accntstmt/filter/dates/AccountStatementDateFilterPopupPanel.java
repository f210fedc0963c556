/*
 * Builds the popup body that edits an account statement date filter in two linked ways: a count of
 * days back from today or from a chosen date, and an explicit from/to range. Editing either side
 * copies its meaning into the other through copyFromDaysBackPanel and copyFromDatesPanel, and then
 * notifies listeners registered through addActionListener. The internalUpdate flag stops those
 * copies from bouncing back. updateRestrictions recomputes the allowed date window and the history
 * limit, then pushes them into the three date pickers, the range synchronizer and the day-count
 * controls. applyFilter loads a filter after clamping it into that window, and getFilter reads the
 * active side back out with its dates truncated to the server day start.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.listener.CollapseActionEventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TosTimeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class AccountStatementDateFilterPopupPanel extends JPanel implements DateSelectorsSynchronizer.Callback {

	/**
	 * Epoch milliseconds of 1980-01-01 midnight in the JVM default zone; getMinDate uses it as the
	 * lower bound when the rolling history interval is off.
	 */
	private static final long MILLIS_1970_TO_1980 =
			LocalDateTime.of(1980, 1, 1, 0, 0)
					.atZone(ZoneId.systemDefault())
					.toInstant().toEpochMilli();
	/**
	 * Quick-pick day counts; updateDaysBackControls lists only those not above the current
	 * maximum, so a maximum of 10 leaves only 1 and 7.
	 */
	private static final String[] PREDEFINED_DAYS_BACK_VALUES = {"1", "7", "30"};
	private static final String STATEMENT_FOR_TEXT =
			LocalizerHook.getString_u("usermonitor.accntstmt.filter.dates.AccountStatementDateFilterPopupPanel." +
					"StatementForText", "Statement for:");
	private static final String MAX_PREIOD_NOTICE =
			LocalizerHook.getString_u("usermonitor.accntstmt.filter.dates.AccountStatementDateFilterPopupPanel." +
					"MaxPreiodNotice", "Maximum period length is %s days.");
	private static final String MAX_PREIOD_NOTICE_TDA =
			LocalizerHook.getString_u("usermonitor.accntstmt.filter.dates.AccountStatementDateFilterPopupPanel." +
					"MaxPreiodNoticeTda", "Statement can be searched up to %s days from today's date.");
	static final String TEXT_FROM =
			LocalizerHook.getString_u("usermonitor.accntstmt.filter.dates.AccountStatementDateFilterPopupPanel." +
					"TextFrom", "from ");
	private static final String TEXT_TO =
			LocalizerHook.getString_u("usermonitor.accntstmt.filter.dates.AccountStatementDateFilterPopupPanel." +
					"TextTo", "to");
	final static String TEXT_DAYS_BACK_FROM =
			LocalizerHook.getString_u("usermonitor.accntstmt.filter.dates.AccountStatementDateFilterUtil." +
					"TextDaysBackFrom", " days back from ");
	private static final float GAP = 1.0f;
	private static final float INS = 0.5f;

	/**
	 * Earliest and latest selectable days; maximumDate is the start of today, and only
	 * updateRestrictions refreshes both after construction.
	 */
	private Date minimumDate;
	private Date maximumDate;
	/**
	 * Longest allowed statement period in days, shown in maxDaysBackLabel and used to cap the day
	 * count.
	 */
	protected int maxHistoryPeriod;
	private final CollapseActionEventController actionEventController;
	private final ContextDescriptor cd;
	protected JComboBox<String> daysCombobox;
	private ButtonGroup buttonGroup;
	/**
	 * Set while one side of the panel is being copied into the other, so listeners triggered by
	 * those programmatic changes neither copy back nor reselect a radio button.
	 */
	private boolean internalUpdate;
	protected JComboBox<String> daysBackTypeCombo;
	/**
	 * Anchor date of the days-back option; hidden when counting back from today, and then it holds
	 * today's start.
	 */
	protected DatePickerSpinner daysBackSelectorSince;
	protected DatePickerSpinner selectorTo;
	protected DatePickerSpinner selectorSince;
	protected JRadioButton daysBackOptionSelect;
	private JRadioButton datesOptionSelect;
	private DateSelectorsSynchronizer dateSelectorsSynchronizer;
	private JLabel maxDaysBackLabel;
	private DaysBackDocumentFilter daysBackDocumentFilter;

	/**
	 * The limits must be computed before createDateSelector, which reads minimumDate and
	 * maximumDate. applyFilter must follow createContent because updateRestrictions uses the
	 * label, controls and synchronizer built there.
	 */
	public AccountStatementDateFilterPopupPanel(ContextDescriptor cd, AccountStatementDateFilter filter) {
		super(new BorderLayout());
		this.cd = cd;
		actionEventController = new CollapseActionEventController(this);
		maxHistoryPeriod = AccountStatementDateFilterUtil.getMaxHistoryPeriod(cd);
		minimumDate = getMinDate();
		maximumDate = AccountStatementDateFilterUtil.getTodayStart();
		daysBackSelectorSince = createDateSelector();
		selectorSince = createDateSelector();
		selectorTo = createDateSelector();
		JPanel content = UIName.set(new JPanel(new SeahorseBorderLayout(GAP, GAP)), "AccountStatementDateFilterPopupPanel.8");
		content.setBorder(new SeahorseEmptyBorder(GAP));
		content.add(createTitle(), BorderLayout.NORTH);
		content.add(createContent(), BorderLayout.CENTER);
		add(content, BorderLayout.CENTER);
		applyFilter(filter);
		// Added after applyFilter so that loading the initial filter does not run this handler;
		// afterwards choosing a type also selects the days-back radio button unless a copy is in
		// progress.
		daysBackTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!internalUpdate)
					daysBackOptionSelect.setSelected(true);
				daysBackSelectorSince.setVisible(isDaysBackFromDate());
				if (!isDaysBackFromDate()) {
					// Counting back from today anchors the hidden picker at today's start, so
					// copyFromDaysBackPanel and getMaxDaysBack work from today.
					daysBackSelectorSince.setDate(maximumDate);
				}
				actionEventController.fireListeners();
				AccountStatementDateFilterPopupPanel.this.revalidate();
			}
		});
	}

	private DatePickerSpinner createDateSelector() {
		DatePickerSpinner selector = UIName.set(new DatePickerSpinner(), "AccountStatementDateFilterPopupPanel.10");
		selector.setTiming(TimeDef.SERVER);
		selector.setMinimumDay(minimumDate);
		selector.setMaximumDay(maximumDate);
		return selector;
	}

	/**
	 * Rereads the history limit and, only if it changed, refreshes the notice text and the
	 * day-count choices.
	 */
	private void updateMaxHistoryPeriod() {
		int newMaxHistoryPeriod = AccountStatementDateFilterUtil.getMaxHistoryPeriod(cd);
		if (maxHistoryPeriod != newMaxHistoryPeriod) {
			maxHistoryPeriod = newMaxHistoryPeriod;
			maxDaysBackLabel.setText(getMaxDaysBackText());
			updateDaysBackControls();
		}
	}

	private void updateDaysBackControls() {
		// The per-anchor limit from getMaxDaysBack applies only while counting back from a chosen
		// date; otherwise the plain history period caps the count.
		int maxDaysBack = daysBackOptionSelect.isSelected() && isDaysBackFromDate() ? getMaxDaysBack() : maxHistoryPeriod;
		updateDaysBackControls(maxDaysBack);
	}

	private void updateDaysBackControls(int maxDaysBack) {
		daysBackDocumentFilter.setMaximumValue(maxDaysBack);
		Object oldValue = daysCombobox.getSelectedItem();
		daysCombobox.removeAllItems();
		for (String value : PREDEFINED_DAYS_BACK_VALUES) {
			if (getIntValue(value) <= maxDaysBack) {
				daysCombobox.addItem(value);
			}
		}
		// Reapplies the previous choice after the rebuild; it goes through
		// ComboBoxWithValidation.setSelectedItem, which checks it against getMaxDaysBack before
		// accepting it.
		daysCombobox.setSelectedItem(oldValue);
	}

	public void updateRestrictions() {
		Date newMaximum = AccountStatementDateFilterUtil.getTodayStart();
		Date newMinimum = getMinDate();
		// Acts only when today's start or the computed minimum moved; otherwise pickers and
		// controls are left untouched.
		if (!TosMath.equals(newMaximum, maximumDate) || !TosMath.equals(newMinimum, minimumDate)) {
			updateMaxHistoryPeriod();
			for (DatePickerSpinner selector : Arrays.asList(selectorSince, selectorTo, daysBackSelectorSince)) {
				maximumDate = newMaximum;
				minimumDate = newMinimum;
				selector.setMaximumDay(maximumDate);
				selector.setMinimumDay(minimumDate);
			}
			// The range synchronizer keeps its own bounds and period limit, so it has to receive
			// the new values too.
			dateSelectorsSynchronizer.setMinMaxValues(minimumDate, maximumDate, maxHistoryPeriod);
			// Clamps the anchor into the new window; for example, an anchor older than the new
			// minimum moves up to the minimum.
			if (daysBackSelectorSince.getDate().after(maximumDate)) {
				daysBackSelectorSince.setDate(maximumDate);
			}
			if (daysBackSelectorSince.getDate().before(minimumDate)) {
				daysBackSelectorSince.setDate(minimumDate);
			}
		}
	}

	public void addActionListener(ActionListener listener) {
		actionEventController.addListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionEventController.removeListener(listener);
	}

	/**
	 * In days-back mode a null from date means counting back from today; otherwise both range ends
	 * are truncated to server day starts.
	 */
	public AccountStatementDateFilter getFilter() {
		if (daysBackOptionSelect.isSelected()) {
			Date from = null;
			if (isDaysBackFromDate()) {
				from = truncateServerDate(daysBackSelectorSince.getDate());
			}
			return new AccountStatementDateFilter(getDaysComboboxValue(), from);
		} else {
			return new AccountStatementDateFilter(
					truncateServerDate(selectorSince.getDate()), truncateServerDate(selectorTo.getDate()));
		}
	}

	public void applyFilter(AccountStatementDateFilter filter) {
		// Bounds are refreshed first so that checkMinMaxDates compares against the current window.
		updateRestrictions();
		filter = checkMinMaxDates(filter);
		if (filter.getType() == AccountStatementDateFilter.Type.DAYS_FROM) {
			daysBackOptionSelect.setSelected(true);
			daysBackTypeCombo.setSelectedItem(filter.getDateFrom() == null ?
					AccountStatementDateFilterUtil.OPTION_TODAY : Labels.DATE);
			daysCombobox.setSelectedItem(String.valueOf(filter.getDays()));
			if (filter.getDateFrom() != null) {
				daysBackSelectorSince.setDate(filter.getDateFrom());
			}
		} else {
			// The type combo is set before the range radio button because its listener selects the
			// days-back radio button when no copy is in progress.
			daysBackTypeCombo.setSelectedItem(Labels.DATE);
			datesOptionSelect.setSelected(true);
			selectorSince.setDate(filter.getDateFrom());
			selectorTo.setDate(filter.getDateTo());
		}
		actionEventController.fireListenersImmediately();
	}

	/**
	 * Pulls a loaded filter into the allowed window. Counting back from today only caps the count:
	 * 45 days with a 30-day limit becomes 30 days from today. Counting back from a date whose
	 * period starts before minimumDate caps the count and keeps the date if that now fits,
	 * otherwise the anchor moves to today. A range starting before minimumDate becomes the whole
	 * window.
	 */
	private AccountStatementDateFilter checkMinMaxDates(AccountStatementDateFilter filter) {
		if (filter.getType() == AccountStatementDateFilter.Type.DAYS_FROM) {
			int maxHistoryPeriod = AccountStatementDateFilterUtil.getMaxHistoryPeriod(cd);
			if (filter.getDateFrom() == null) {
				if (filter.getDays() > maxHistoryPeriod) {
					return new AccountStatementDateFilter(maxHistoryPeriod, null);
				}
			} else if (shift(filter.getDateFrom(), -filter.getDays()).before(minimumDate)) {
				if (filter.getDays() > maxHistoryPeriod) {
					if (shift(filter.getDateFrom(), -maxHistoryPeriod).before(minimumDate)) {
						return new AccountStatementDateFilter(maxHistoryPeriod, AccountStatementDateFilterUtil.getTodayStart());
					} else {
						return new AccountStatementDateFilter(maxHistoryPeriod, filter.getDateFrom());
					}
				} else {
					return new AccountStatementDateFilter(filter.getDays(), AccountStatementDateFilterUtil.getTodayStart());
				}
			}
		} else if (filter.getDateFrom().before(minimumDate)) {
			return new AccountStatementDateFilter(minimumDate, maximumDate);
		}
		return filter;
	}

	/**
	 * Moves a date by whole calendar days in the JVM default zone.
	 */
	private static Date shift(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	private JPanel createContent() {
		JPanel content = UIName.set(new JPanel(new VerticalFlowLayout(0)), "AccountStatementDateFilterPopupPanel.6");
		addElements(content);
		return content;
	}

	private void addElements(JPanel content) {
		buttonGroup = new ButtonGroup();
		content.add(getDaysBackPanel());
		content.add(getDatesPanel());
		maxDaysBackLabel = UIName.set(new JLabel(getMaxDaysBackText()), "AccountStatementDateFilterPopupPanel.5");
		content.add(maxDaysBackLabel);
	}

	private String getMaxDaysBackText() {
		return String.format(useGreenHistoryInterval() ? MAX_PREIOD_NOTICE_TDA : MAX_PREIOD_NOTICE, maxHistoryPeriod);
	}

	/**
	 * Overridable switch between a rolling window ending today and a fixed lower bound; it also
	 * selects which notice text is shown.
	 */
	protected boolean useGreenHistoryInterval() {
		return FeaturePermissionUtil.useTdaHistoryInterval(cd);
	}

	private JPanel getDatesPanel() {
		JPanel datesPanel = UIName.set(new JPanel(new SeahorseFlowLayout(0, INS, INS)), "AccountStatementDateFilterPopupPanel.13");

		datesOptionSelect = UIName.set(new JRadioButton(), "AccountStatementDateFilterPopupPanel.11");
		datesOptionSelect.addActionListener(e -> copyFromDatesPanel());
		buttonGroup.add(datesOptionSelect);
		datesPanel.add(datesOptionSelect);
		datesPanel.add(UIName.set(new JLabel(TEXT_FROM), "AccountStatementDateFilterPopupPanel.3"));
		datesPanel.add(selectorSince);
		datesPanel.add(UIName.set(new JLabel(TEXT_TO), "AccountStatementDateFilterPopupPanel.16"));
		datesPanel.add(selectorTo);
		// Created last in construction, after both range pickers exist; it calls back through
		// doCallback when it adjusts them.
		dateSelectorsSynchronizer = new DateSelectorsSynchronizer(
				selectorSince, selectorTo, minimumDate, maximumDate, getMaxDaysBack(), this);
		return datesPanel;
	}

	private JPanel getDaysBackPanel() {
		JPanel daysBackPanel = UIName.set(new JPanel(new SeahorseFlowLayout(0, INS, INS)), "AccountStatementDateFilterPopupPanel.14");
		daysBackOptionSelect = UIName.set(new JRadioButton(), "AccountStatementDateFilterPopupPanel.12");
		daysBackOptionSelect.addActionListener(e -> copyFromDaysBackPanel());
		buttonGroup.add(daysBackOptionSelect);
		daysBackPanel.add(daysBackOptionSelect);
		// Accepts only non-empty day counts not above getMaxDaysBack; a rejected edit is replaced
		// by the last accepted value.
		daysCombobox = UIName.set(new ComboBoxWithValidation() {
			@Override
			protected boolean isValueValid(Object newItem) {
				return newItem != null &&
						!newItem.toString().isEmpty() &&
						getIntValue(newItem) <= getMaxDaysBack();
			}

			@Override
			public Dimension getPreferredSize() {
				Dimension preferredSize = super.getPreferredSize();
				preferredSize.width += LAFUtil.convertFontSizeToPixels(
						LAFUtil.getCurrent(this), 0.9f);
				return preferredSize;
			}
		}, "AccountStatementDateFilterPopupPanel.4");
		// Every editor shares one document so that DaysBackDocumentFilter keeps limiting typed
		// input; the listener reinstalls it whenever the combo receives a new editor.
		PlainDocument document = new PlainDocument();
		daysBackDocumentFilter = new DaysBackDocumentFilter(maxHistoryPeriod);
		document.setDocumentFilter(daysBackDocumentFilter);
		daysCombobox.addPropertyChangeListener("editor", evt -> {
			ComboBoxEditor newValue = (ComboBoxEditor) evt.getNewValue();
			if (newValue != null) {
				((JTextComponent) newValue.getEditorComponent()).setDocument(document);
			}
		});
		JTextComponent editor = (JTextComponent) daysCombobox.getEditor().getEditorComponent();
		editor.setDocument(document);
		daysCombobox.setEditable(true);
		// Only the first quick-pick value is added here; updateDaysBackControls at the end of this
		// method fills the list against the current limit.
		daysCombobox.addItem(PREDEFINED_DAYS_BACK_VALUES[0]);
		daysCombobox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Skips action events fired while the list is empty, such as during the rebuild in
				// updateDaysBackControls, when there is no count to parse.
				if (daysCombobox.getItemCount() > 0) {
					copyFromDaysBackPanel();
				}
			}
		});
		daysBackPanel.add(daysCombobox);
		daysBackPanel.add(UIName.set(new JLabel(TEXT_DAYS_BACK_FROM), "AccountStatementDateFilterPopupPanel.1"));
		daysBackTypeCombo = UIName.set(new JComboBox<>(new String[]{AccountStatementDateFilterUtil.OPTION_TODAY, Labels.DATE}),
				"AccountStatementDateFilterPopupPanel.7");
		daysBackPanel.add(daysBackTypeCombo);
		// When a new anchor would make the counted period start before minimumDate, the count is
		// replaced by the largest allowed one. The choices are then rebuilt and the range side
		// updated.
		daysBackSelectorSince.addChangeListener(e -> {
			int maxDaysBack = getMaxDaysBack();
			if (getFromDateBasedOnDaysBackPanel().before(minimumDate)) {
				String days = String.valueOf(maxDaysBack);
				daysCombobox.setSelectedItem(days);
			}
			updateDaysBackControls(maxDaysBack);
			copyFromDaysBackPanel();
		});
		daysBackPanel.add(daysBackSelectorSince);
		updateDaysBackControls();
		return daysBackPanel;
	}

	private int getDaysComboboxValue() {
		return getIntValue(daysCombobox.getSelectedItem());
	}

	protected static int getIntValue(Object objectValue) {
		return Integer.parseInt((String) objectValue);
	}

	/**
	 * Start of a period of N days that ends on the anchor, both ends included: anchor Jan 10 with
	 * 7 days gives Jan 4.
	 */
	private Date getFromDateBasedOnDaysBackPanel() {
		return TosTimeUtil.addDays(daysBackSelectorSince.getDate(), TimeDef.SERVER.getTimeZone(),
				1 - getDaysComboboxValue());
	}

	/**
	 * Returns number of days between given dates (endpoints inclusive)
	 *
	 * @param from - begin date
	 * @param to   - end date
	 * @return number of days between given dates
	 */
	public static int getIntervalBeetweenDates(Date from, Date to) {
		// Adding 1 counts both endpoints: Jan 4 to Jan 10 are 6 days apart and give 7.
		return TosTimeUtil.daysBetween(from, to, TimeDef.SERVER.getTimeZone()) + 1;
	}

	/**
	 * Runs when DateSelectorsSynchronizer adjusts the range pickers, so the days-back side follows
	 * the new range.
	 */
	@Override
	public void doCallback() {
		copyFromDatesPanel();
	}

	/**
	 * With the rolling interval the limit depends on the anchor: minimum Jan 1 and anchor Jan 10
	 * allow 10 days. Otherwise it is the fixed history period.
	 */
	private int getMaxDaysBack() {
		return useGreenHistoryInterval() ?
				getIntervalBeetweenDates(minimumDate, daysBackSelectorSince.getDate()) : maxHistoryPeriod;
	}

	/**
	 * Mirrors the range into days back from a date: Jan 4 to Jan 10 sets the anchor to Jan 10 and
	 * the count to 7.
	 */
	private void copyFromDatesPanel() {
		if (internalUpdate)
			return;
		try {
			// Raised before the writes so the listeners they trigger return early instead of
			// copying back; the finally block clears it even if a write throws.
			internalUpdate = true;

			datesOptionSelect.setSelected(true);
			daysBackTypeCombo.setSelectedItem(Labels.DATE);
			daysBackSelectorSince.setDate(selectorTo.getDate());
			int rangePanelInterval = getIntervalBeetweenDates(selectorSince.getDate(), selectorTo.getDate());
			daysCombobox.setSelectedItem(String.valueOf(rangePanelInterval));

		} finally {
			internalUpdate = false;
		}
		// Listeners are notified once, after the flag is cleared.
		actionEventController.fireListeners();
	}

	/**
	 * Reverse copy: the range becomes the N days ending on the anchor, with the start taken from
	 * getFromDateBasedOnDaysBackPanel.
	 */
	private void copyFromDaysBackPanel() {
		if (internalUpdate || selectorSince == null || selectorTo == null) {
			return;
		}
		try {
			internalUpdate = true;
			daysBackOptionSelect.setSelected(true);
			selectorSince.setDate(getFromDateBasedOnDaysBackPanel());
			selectorTo.setDate(daysBackSelectorSince.getDate());
		} finally {
			internalUpdate = false;
		}
		actionEventController.fireListeners();
	}

	private boolean isDaysBackFromDate() {
		// Identity comparison holds because the combo is not editable and its items are the
		// Labels.DATE instance itself.
		return daysBackTypeCombo.getSelectedItem() == Labels.DATE;
	}

	protected JPanel createTitle() {
		JPanel title = UIName.set(new JPanel(new SeahorseBorderLayout(GAP, GAP)), "AccountStatementDateFilterPopupPanel.9");
		title.add(UIName.set(new JLabel(STATEMENT_FOR_TEXT), "AccountStatementDateFilterPopupPanel.2"), BorderLayout.WEST);
		JButton reset = UIName.set(new JButton(Buttons.RESET), "AccountStatementDateFilterPopupPanel.15");
		reset.addActionListener(e -> resetFilter());
		title.add(reset, BorderLayout.EAST);
		return title;
	}

	public void resetFilter() {
		applyFilter(AccountStatementDateFilter.DEFAULT);
	}

	/**
	 * With the rolling interval the window is the last maxHistoryPeriod days including today, so a
	 * limit of 30 starts 29 days before today. Otherwise the fixed 1980 bound applies.
	 */
	private Date getMinDate() {
		return useGreenHistoryInterval() ?
				TosTimeUtil.addDays(AccountStatementDateFilterUtil.getTodayStart(),
						TimeDef.SERVER.getTimeZone(), 1 - AccountStatementDateFilterUtil.getMaxHistoryPeriod(cd)) :
				new Date(MILLIS_1970_TO_1980);
	}

	public static Date truncateServerDate(Date date) {
		// Replaces the time of day with the start of that day in the server time zone.
		return new Date(TimeDef.SERVER.getByTime(date.getTime()).day_start);
	}
}
