/*
 * Builds the title strip of the risk profile chart and turns its settings into chart line
 * parameters. The constructor assembles symbol, commission, line-mode, step, metric and
 * probability controls, then calls resetMode so the strip starts in expiration-date mode with two
 * lines. Picking a line mode from the popup calls setMode, which records the mode and line count,
 * swaps in that mode's cached step spinner model and publishes whether several lines are shown.
 * getChartParams reads the mode, line count, step value and commission setting to produce one
 * ChartParams per line, plus one per drawn selection in single mode.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class RiskProfileControls extends StaticSection {

	private static final String INCLUDE_TXT = LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileControls.IncludeTxt", "Include");
	private static final String EXCLUDE_TXT = LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileControls.ExcludeTxt", "Exclude");

	/**
	 * Index 0 is Exclude, so selecting index 0 in resetMode means commissions start excluded.
	 */
	private static final String[] COMMISSIONS = {EXCLUDE_TXT, INCLUDE_TXT};
	private static final float STEP_CONTROL_WIDTH_FS = 7.7f;

	private static final String COMMISSION = LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileControls.Commission", "Commission: ");
	private static final String LINES = LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileControls.Lines", "Lines: ");
	private static final String METRIC = LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileControls.Metric", "Metric: ");
	private static final String STEP = LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileControls.Step", "Step:");
	/**
	 * Step spinner models are created lazily per mode by getControlModel and reused when that mode
	 * is chosen again, so a step value survives mode switches until resetControls restores the
	 * defaults.
	 */
	private final Map<MultiPlotLineMode, AbstractUpDownSpinnerModel<Number>> modeToModel = new EnumMap<>(MultiPlotLineMode.class);
	private final ContextDescriptor cd;
	private final AnalysisModel analysisModel;
	private final LabeledFlatComboBox<String> commissionsSelector;
	private final LabeledFlatDropDownButton modeSelector;
	private final CustomSpinner<Number, ?> stepControl;
	private final LabeledFlatComboBox<Function> chartSelector;
	/**
	 * setMode writes the mode and the requested line count together; getPlotCount may draw fewer
	 * lines than requested.
	 */
	private MultiPlotLineMode mode = MultiPlotLineMode.SINGLE;
	private int plotCount;

	RiskProfileControls(ContextDescriptor cd, AnalysisModel analysisModel) {
		this.cd = cd;
		this.analysisModel = analysisModel;
		SymbolSelector symbolSelector = new SymbolSelector(cd);
		commissionsSelector = UIName.set(new LabeledFlatComboBox<>(COMMISSIONS, COMMISSION), "RiskProfileControls.13");
		// Every item event writes the commission flag to the context, true exactly when the
		// event's item is the Include label; RiskProfilePanel listens for this key and rebuilds
		// its curves.
		commissionsSelector.addItemListener(e -> AnalysisModel.COMMISSIONS_KEY.setValue(cd, INCLUDE_TXT.equals(e.getItem())));
		modeSelector = UIName.set(new LabeledFlatDropDownButton(LINES, null), "RiskProfileControls.14");
		modeSelector.setPopupMenu(createModeSelectorMenu());
		stepControl = UIName.set(new UpDownSpinner<>(getControlModel(mode)), "RiskProfileControls.8");
		stepControl.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(STEP_CONTROL_WIDTH_FS, null));
		chartSelector = UIName.set(new LabeledFlatComboBox<>(Function.availableCharts(), METRIC), "RiskProfileControls.10");

		ProbabilityControl probabilityControl = new ProbabilityControl(analysisModel, true);

		JPanel stepPanel = UIName.set(new LabeledComponent(STEP, stepControl), "RiskProfileControls.9");

		JPanel symbolPanel = UIName.set(new JPanel(new HorizontalLineLayout()), "RiskProfileControls.3");
		symbolPanel.add(UIName.set(new BetaSymbolModePanel(analysisModel), "RiskProfileControls.11"));
		symbolPanel.add(symbolSelector.getSelectorComponent());

		DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(true), "RiskProfileControls.1");
		titlePanel.addToTheLeft(symbolPanel);
		titlePanel.addToTheLeft(commissionsSelector);
		titlePanel.addToTheLeft(modeSelector);
		titlePanel.addToTheLeft(stepPanel);
		titlePanel.addToTheLeft(chartSelector);
		probabilityControl.getComponents().forEach(titlePanel::addToTheLeft);
		titlePanel.addToTheRight(UIName.set(new SymbolActionMenuButton(cd), "RiskProfileControls.12"));

		setTitle(titlePanel);

		// Must come last, because setMode uses modeSelector and stepControl, which are assigned
		// above.
		resetMode();
	}

	/**
	 * Single and fixed-date entries fix the line count at 1 and 2. Each mode from the third enum
	 * constant on gets a submenu offering 2 to 5 lines, labelled "+1 @ " through "+4 @ " before
	 * the mode name.
	 */
	private JPopupMenu createModeSelectorMenu() {
		JPopupMenu popupMenu = UIName.set(new JPopupMenu(), "RiskProfileControls.2");
		JMenuItem single = UIName.set(new JMenuItem(MultiPlotLineMode.SINGLE.getName()), "RiskProfileControls.4");
		single.addActionListener(e -> setMode(MultiPlotLineMode.SINGLE, 1));
		JMenuItem date = UIName.set(new JMenuItem(MultiPlotLineMode.FIXED_DATE.getName()), "RiskProfileControls.5");
		date.addActionListener(e -> setMode(MultiPlotLineMode.FIXED_DATE, 2));
		popupMenu.add(single);
		popupMenu.add(date);

		MultiPlotLineMode[] modes = MultiPlotLineMode.values();
		for (int i = 2; i < modes.length; i++) {
			JMenu menu = UIName.set(new JMenu(modes[i].getName()), "RiskProfileControls.6");
			for (int j = 2; j <= 5; j++) {
				JMenuItem submodeItem = UIName.set(new JMenuItem(getSubmodeName(modes[i], j)), "RiskProfileControls.7");
				// Copies the loop variables to effectively final locals so each listener captures
				// its own mode and count.
				int modeIndex = i;
				int number = j;
				submodeItem.addActionListener(e -> setMode(modes[modeIndex], number));
				menu.add(submodeItem);
			}
			popupMenu.add(menu);
		}
		popupMenu.getSelectionModel().addChangeListener(e -> modeSelector.setValueLabelText(e.getSource().toString()));
		return popupMenu;
	}

	/**
	 * Setting the model and then calling modelToView shows the stored step of the new mode. The
	 * spinner is editable only for day and volatility steps.
	 */
	private void setMode(MultiPlotLineMode mode, int plotCount) {
		this.mode = mode;
		this.plotCount = plotCount;
		modeSelector.setValueLabelText(getSubmodeName(mode, plotCount));
		stepControl.setModel(getControlModel(mode));
		stepControl.setEnabled(isStepControlEnabled(mode));
		stepControl.modelToView();
		AnalysisModel.MULTIPLOT_KEY.setValue(cd, mode != MultiPlotLineMode.SINGLE);
	}

	public JComboBox<Function> getChartSelector() {
		return chartSelector;
	}

	public CustomSpinner<Number, ?> getExtraVolSelector() {
		return stepControl;
	}

	/**
	 * Gives each line its own x value from getValue and the current commission flag. For example,
	 * DAY_STEP with 3 lines and step 7 yields the values 0, 7 and 14.
	 */
	public Collection<ChartParams> getChartParams() {
		List<ChartParams> result = new ArrayList<>();
		int n = getPlotCount(mode, analysisModel, plotCount);
		for (int i = 0; i < n; i++)
			result.add(new ChartParams(analysisModel, mode, getValue(mode, i, analysisModel, (Number) stepControl.getValue()),
				AnalysisModel.includeCommissions(cd)));
		// In single mode, each drawn selection adds a line carrying its ID and legend; its value
		// is 0L, from getValue's default case.
		if (mode == MultiPlotLineMode.SINGLE) {
			for (Integer drawSelectID : analysisModel.getDrawSelectIDList()) {
				String legend = analysisModel.getDrawSelectLegend(drawSelectID);
				result.add(
					new ChartParams(
						analysisModel,
						mode,
						getValue(MultiPlotLineMode.SINGLE, 0, analysisModel, (Number) stepControl.getValue()),
						drawSelectID,
						legend,
						AnalysisModel.includeCommissions(cd)));
			}
		}
		return result;
	}

	/**
	 * Restores expiration mode, selects the first metric if there is one, and resets each spinner
	 * model created so far; models built later start at their defaults anyway.
	 */
	public void resetControls() {
		resetMode();
		if (chartSelector.getModel().getSize() > 0)
			chartSelector.getModel().setSelectedItem(chartSelector.getItemAt(0));
		for (MultiPlotLineMode mode : MultiPlotLineMode.values())
			if (modeToModel.containsKey(mode))
				modeToModel.get(mode).setValue(defaultValue(mode));
	}

	private void resetMode() {
		setMode(MultiPlotLineMode.EXP_DATE, 2);
		commissionsSelector.setSelectedIndex(0);
	}

	protected AbstractUpDownSpinnerModel<Number> getControlModel(MultiPlotLineMode mode) {
		if (!modeToModel.containsKey(mode))
			modeToModel.put(mode, createContolModel(mode));
		return modeToModel.get(mode);
	}

	/**
	 * Day steps are whole days within ±3650 in steps of 1, and volatility steps are percents
	 * within ±999.99 in steps of 0.05. Other modes get a model built from the default value alone,
	 * which is NaN.
	 */
	protected AbstractUpDownSpinnerModel<Number> createContolModel(MultiPlotLineMode mode) {
		double defValue = defaultValue(mode);
		switch (mode) {
			case DAY_STEP:
				return new FormattedPriceUpDownModel(1.0, -3650.0, 3650.0, defValue, DoubleFormat.INTEGER_PLAIN);
			case VOL_STEP:
				return new FormattedPriceUpDownModel(0.05, -999.99, 999.99, defValue, DoubleFormat.PERCENT);
			default:
				return new FormattedPriceUpDownModel(defValue);
		}
	}

	protected double defaultValue(MultiPlotLineMode mode) {
		switch (mode) {
			case DAY_STEP:
				return 7;
			case VOL_STEP:
				return 0.05;
			default:
				return Double.NaN;
		}
	}

	protected boolean isStepControlEnabled(MultiPlotLineMode mode) {
		return mode == MultiPlotLineMode.DAY_STEP || mode == MultiPlotLineMode.VOL_STEP;
	}

	/**
	 * Non-single modes count the lines beyond the first, so a count of 3 reads "+2 @ " followed by
	 * the name.
	 */
	protected String getSubmodeName(MultiPlotLineMode mode, int plotCount) {
		String name = mode.getName();
		if (mode == MultiPlotLineMode.SINGLE)
			return name;
		return '+' + String.valueOf(plotCount - 1) + " @ " + name;
	}

	/**
	 * Index 0 is the base line. Step modes multiply the step by the index, so step 0.05 at index 3
	 * gives 0.15. Fixed-date uses the model date for index 0 and the probability day otherwise.
	 * Expiration mode uses the model date for index 0 and the (index-1)th active expiration
	 * otherwise.
	 */
	protected Number getValue(MultiPlotLineMode mode, int index, AnalysisModel model, Number step) {
		switch (mode) {
			case DAY_STEP:
				return step.intValue() * index;
			case VOL_STEP:
				return step.doubleValue() * index;
			case FIXED_DATE:
				return index == 0 ? model.getDateAsLong() : model.getProbabilityControlModel().getProbabilityDay()
					.getTime();
			case EXP_DATE:
				return index == 0 ? model.getDateAsLong() : model.getActiveExpirations().get(index - 1).getTime();
			default:
				return 0L;
		}
	}

	/**
	 * Expiration mode allows at most one line more than there are active expirations, so 5
	 * requested with 2 expirations draws 3 and keeps getValue's index-1 lookup in range.
	 */
	protected int getPlotCount(MultiPlotLineMode mode, AnalysisModel model, int plotCount) {
		switch (mode) {
			case EXP_DATE:
				return Math.min(plotCount, model.getActiveExpirations().size() + 1);
			case SINGLE:
				return 1;
			default:
				return plotCount;
		}
	}
}
