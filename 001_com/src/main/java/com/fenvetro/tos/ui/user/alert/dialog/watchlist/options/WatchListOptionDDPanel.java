/*
 * Drop-down "Options" section of the watch-list alert dialog. Radio buttons choose per-change
 * messages or a digest, and a frequency combo box picks which digest panel (hourly, daily or
 * weekly) is shown; an expiry panel sits below. Every user change is written straight into the
 * shared WatchListAlertModel, and the title is rebuilt from that model plus the options model's
 * description. When alert data is loaded, updateFromAlertData runs the other way, selecting the
 * radio button, panel and frequency. The three digest panels are created once and swapped inside a
 * single holder panel.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsExpirePanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;
import com.fenvetro.tos.ui.user.controls.combo.UiNameComboBox;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class WatchListOptionDDPanel extends DropDownPanel {

	public static final String OPTIONS = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.WatchListOptionDDPanel.Options",
				"Options:");
	public static final String SEND_ME = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.WatchListOptionDDPanel.SendMe",
				"Send me");

	private static final String DYNAMIC_TEXT = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.WatchListOptionDDPanel.DynamicText",
				"A message for every change");
	private static final String DIGEST_TEXT = LocalizerHook.getString_u(
				"userbase.alert.dialog.watchlist.options.WatchListOptionDDPanel.DigestText",
				"A list of changes");


	private final JLabel title = UIName.set(new JLabel(), "WatchListOptionDDPanel.10");

	private final UiNameComboBox<EventFrequency> frequencyComboBox;

	private final JRadioButton dynamic = UIName.set(new JRadioButton(DYNAMIC_TEXT), "WatchListOptionDDPanel.11");
	private final JRadioButton digest = UIName.set(new JRadioButton(DIGEST_TEXT), "WatchListOptionDDPanel.6");

	private final JPanel digestOptionPanelHolder = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.0f)),
			"WatchListOptionDDPanel.7");

	/**
	 * Starts as the hourly panel, although the holder stays empty until the first switch. Choosing
	 * digest applies this panel's values to the model.
	 */
	private DigestOptionsPanel currentDigestOptionPanel;

	/**
	 * Maps each supported frequency to its single reusable panel; any frequency missing from it
	 * makes getDigestOptionPanel throw.
	 */
	private final Map<EventFrequency, DigestOptionsPanel> panels = new EnumMap<>(EventFrequency.class);

	private final ContextDescriptor cd;

	private final AlertOptionsModel optionsModel;

	private final WatchListAlertListenerWrapper wrapper;

	WatchListAlertModel alertModel;

	public WatchListOptionDDPanel(ContextDescriptor cd, WatchListAlertModel alertModel,
			AlertOptionsModel optionsModel) {

		super(OPTIONS);
		this.cd = cd;
		this.optionsModel = optionsModel;
		this.alertModel = alertModel;
		// The wrapper must exist before setupListeners, which hands it the options model's
		// configureFromAlert.
		this.wrapper = new WatchListAlertListenerWrapper(this.alertModel);
		frequencyComboBox = UIName.set(new UiNameComboBox<>(EventFrequency.WEEK_MAX), "WatchListOptionDDPanel.9");
		setTitle(title);

		// The hourly panel gets no change listener, so only the daily and weekly panels report
		// edits through onDigestPanelChange.
		panels.put(EventFrequency.HOUR, currentDigestOptionPanel =
				UIName.set(new DigestHourlyPanel(alertModel), "WatchListOptionDDPanel.4"));
		panels.put(EventFrequency.DAY, UIName.set(new DigestDailyPanel(cd, alertModel, this::onDigestPanelChange),
				"WatchListOptionDDPanel.3"));
		panels.put(EventFrequency.WEEK, UIName.set(new DigestWeeklyPanel(cd, alertModel, this::onDigestPanelChange),
				"WatchListOptionDDPanel.1"));

		initLayout();
		setupListeners();
	}

	private void initLayout(){
		// Grouping the two radio buttons keeps at most one of dynamic or digest selected.
		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(dynamic);
		typeGroup.add(digest);

		JPanel digestPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.0f)),
				"WatchListOptionDDPanel.8");
		digestPanel.add(digest);
		digestPanel.add(frequencyComboBox);
		digestPanel.add(digestOptionPanelHolder);

		JPanel optionsPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(1.0f)),
				"WatchListOptionDDPanel.5");
		optionsPanel.setBorder(new SeahorseEmptyBorder(0.5f, 1f, 0.5f, 1.5f));
		optionsPanel.add(UIName.set(new JLabel(SEND_ME), "WatchListOptionDDPanel.2"));
		optionsPanel.add(dynamic);
		optionsPanel.add(digestPanel);

		JPanel panel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)), "WatchListOptionDDPanel.13");

		panel.add(optionsPanel);
		panel.add(UIName.set(new AlertOptionsExpirePanel(cd, optionsModel), "WatchListOptionDDPanel.12"));

		setContent(panel);

		// Refreshes the title whenever the options model's description changes, so the text after
		// the comma stays current.
		optionsModel.getDescriptionProperty().addListener(value ->
		                title.setText(getDescription())
		);
	}

	private void setupListeners(){
		frequencyComboBox.addActionListener(this::onFrequencyChange);
		dynamic.addActionListener(e -> {
			if (dynamic.isSelected()){
				alertModel.setAlertField(AlertField.DYNAMIC_WATCHLIST);
				title.setText(getDescription());
			}
		});
		digest.addActionListener(e -> {
			if (digest.isSelected()){
				alertModel.setAlertField(AlertField.DIGEST_WATCHLIST);
				// Writes the current panel's time and rule before the title is built. If no switch
				// has happened yet, this is the hourly panel, giving time 0 and an hourly rule.
				currentDigestOptionPanel.updateModel();
				title.setText(getDescription());
			}
		});
		// Loading alert data into the model triggers updateFromAlertData, which syncs the
		// controls.
		alertModel.addModelSetupListener(this::updateFromAlertData);
		// Alert events from the model are forwarded to the options model so it can configure
		// itself from the alert.
		wrapper.setAlertListener(optionsModel::configureFromAlert);
	}

	private void onFrequencyChange(ActionEvent actionEvent) {
		DigestOptionsPanel digestPanel = getDigestOptionPanel(frequencyComboBox.getSelectedItem());
		// This guard matters in updateFromAlertData: the panel is switched before the combo box is
		// set. An action event fired by that setSelectedItem therefore finds the same panel and
		// returns, without writing panel values over the loaded model.
		if (digestPanel == currentDigestOptionPanel) {
			return;
		}
		switchDigestPanel(digestPanel);
		// After a real switch, the new panel's current control values replace the model's time and
		// rule, and the change is then handled like any digest edit.
		currentDigestOptionPanel.updateModel();
		onDigestPanelChange();
	}

	private void updateFromAlertData() {
		// Any field other than DYNAMIC_WATCHLIST is treated as a digest. It needs a recurrence
		// rule whose frequency has a panel, otherwise getDigestOptionPanel throws.
		if (alertModel.getAlertField() == AlertField.DYNAMIC_WATCHLIST) {
			dynamic.setSelected(true);
		} else {
			digest.setSelected(true);
			RecurrenceRule rule = alertModel.getRecurrenceRule();
			EventFrequency frequency = rule.getFrequency();
			switchDigestPanel(getDigestOptionPanel(frequency));
			// The panel reloads from the model rather than writing to it, so the loaded schedule
			// survives.
			currentDigestOptionPanel.updateFromModel();
			frequencyComboBox.setSelectedItem(frequency);
		}
		title.setText(getDescription());

	}

	private void switchDigestPanel(DigestOptionsPanel digestPanel)
	{
		// The holder shows exactly one digest panel; removing first keeps earlier panels from
		// staying beside the new one.
		digestOptionPanelHolder.removeAll();
		digestOptionPanelHolder.add(digestPanel);
		currentDigestOptionPanel = digestPanel;
		Util.trueRepaint(digestOptionPanelHolder);
	}

	private void onDigestPanelChange() {
		// Any edit inside a digest panel implies digest mode, so both the radio button and the
		// alert field are forced to digest.
		digest.setSelected(true);
		alertModel.setAlertField(AlertField.DIGEST_WATCHLIST);
		title.setText(getDescription());
	}

	/**
	 * Joins the formatter's schedule text and the options model's description as "<schedule>,
	 * <description>", always reading the model's current field, rule and time.
	 */
	private String getDescription() {
		return WatchListOptionFormatter.getDescription(cd, alertModel.getAlertField(),
				alertModel.getRecurrenceRule(), alertModel.getScheduledTime())
				+ ", " + optionsModel.getDescriptionProperty().getValue();
	}

	/**
	 * Throws IllegalArgumentException for a frequency without a panel. A null selection also ends
	 * here, because EnumMap.get returns null for it.
	 */
	private DigestOptionsPanel getDigestOptionPanel(EventFrequency option) {
		DigestOptionsPanel panel = panels.get(option);
		if (panel == null) {
			throw new IllegalArgumentException("Option is not supported yet: " + option);
		}
		return panel;
	}

	/**
	 * Shows combo items by their getId text rather than their toString.
	 */
	private static class IdCellRenderer<T extends KeyId<String>> extends SeahorseComboBoxRenderer<T> {

		@Override
		public void setValue(T value) {
			setText(value.getId());
		}
	}

}
