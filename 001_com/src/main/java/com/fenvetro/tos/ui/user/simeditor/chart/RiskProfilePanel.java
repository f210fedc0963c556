/*
 * Hosts the risk profile tab: the controls strip sits above a card panel that shows either a
 * progress placeholder or the chart. The constructor builds the chart panel and registers for
 * commission changes, but creating the controls and wiring the listeners waits for init, which the
 * parent layout runs once the tab is shown. Changes from the analysis model, chart model,
 * probability control and commission key go through update, which coalesces requests on the event
 * thread; metric and step changes act directly. A hard update rebuilds the curves from the
 * controls' chart parameters, while a soft one only refreshes the chart panel.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.simeditor.DummyExportable;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;

public class RiskProfilePanel extends ConfigurableTab implements PropertyListener, ProbabilityChangeListener,
	DetachableComponent, Resettable, ActionListener, ItemListener, ChangeListener
{
	@NonNls
	public static final String RISK_PROFILE_NODE = "RISK PROFILE";
	@NonNls
	private static final String CHART_PANEL_NODE = "CHART PANEL";
	@NonNls
	private static final String ICON_CARD_PANEL = "ICON_CARD_PANEL";
	@NonNls
	private static final String CHART_CARD_PANEL = "CHART_CARD_PANEL";

	private final ContextDescriptor cd;
	private final AnalysisLayout parent;
	/**
	 * analysisModel and controls stay null until init runs.
	 */
	private AnalysisModel analysisModel;
	private final RiskProfileChartPanel chartPanel;
	private RiskProfileControls controls;
	private JPanel mainCardPanel;
	/**
	 * Holds the most recently scheduled update runnable; earlier runnables compare themselves
	 * against it and do nothing.
	 */
	private Runnable last;
	/**
	 * A pending request for a full curve rebuild, ORed across coalesced updates and cleared by
	 * updateNow.
	 */
	private boolean hardReset;

	public RiskProfilePanel(final ContextDescriptor cd, final AnalysisModel model, AnalysisLayout parent) {
		super(cd, LayoutType.RISK_PROFILE, true);
		this.setLayout(new EnhancedGridBagLayout());
		this.cd = cd;
		this.parent = parent;
		cd.addListener(AnalysisModel.COMMISSIONS_KEY, this);
		ConfigurationPoint.registerChildComponent(cd, this);
		final ChartModel chartModel = model.getChartModel();
		chartPanel =
			UIName.set(
				new RiskProfileChartPanel(cd, model, chartModel, true, true),
				"RiskProfilePanel.1");
		parent.delayTillShown(() -> init(cd, model));
	}

	private void init(ContextDescriptor cd, AnalysisModel model) {
		controls = UIName.set(new RiskProfileControls(cd, model), "RiskProfilePanel.4");
		analysisModel = model;
		layoutControls(cd);
		updateCurves();
		analysisModel.getProbabilityControlModel().addListener(this);
		model.addAnalysisModelListener(this::update);
		// Passes the pending flag itself, so a chart model change alone causes only a soft update
		// unless a hard one is already waiting.
		model.getChartModel().addChartModelListener(() -> update(hardReset));
	}

	/**
	 * When no symbol is set or the context is disconnected, the request is dropped, flag included.
	 * For example, update(true) followed by update(false) before the queue drains runs a single
	 * updateNow with hardReset still true.
	 */
	public void update(final boolean hardReset) {
		if (SymbolProperty.KEY.getValue(cd) == null || !SystemContext.ROOT.isConnected(cd))
			return;
		this.hardReset |= hardReset;
		// only the most recently scheduled update is executed
		Threads.invokeLater(last = new Runnable() {
			@Override
			public void run() {
				if (this == last)
					updateNow();
			}
		});
	}

	@Override
	public boolean isShowMenuButton() {
		return true;
	}

	@Override
	public boolean isShowDetachButton() {
		return false;
	}

	private void updateNow() {
		// The axis label format is refreshed on every update, hard or soft.
		chartPanel.chart.setXAxisLabelFormat(analysisModel.getFormat(DoubleFormatGroup.AXIS_LABEL));

		// The hard path rebuilds the curve holders with updateLater false.
		if (hardReset)
			updateCurves(false);
		else
			chartPanel.update(false);
		hardReset = false;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only a selection sets the function, but the chart and the model lists are refreshed for
		// deselection events too.
		if (e.getStateChange() == ItemEvent.SELECTED)
			chartPanel.setFunction((Function) e.getItem());
		chartPanel.update();
		analysisModel.refreshListsAndFire();
	}

	/**
	 * The placeholder card is added first, so CardLayout shows it until setChartVisible(true) is
	 * called.
	 */
	private static JPanel createMainPanel(ContextDescriptor cd, JPanel chartPanel) {
		JPanel panel = UIName.set(new JPanel(new CardLayout()), "RiskProfilePanel.2");
		panel.add(
			ViewWithTrailingIconFactory.wrapWithProgress(
				cd,
				UIName.set(new JPanel(), "RiskProfilePanel.5")),
			ICON_CARD_PANEL);
		panel.add(chartPanel, CHART_CARD_PANEL);
		return panel;
	}

	private void layoutControls(ContextDescriptor cd) {
		JPanel tableChartPanel;
		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		// REMAINDER puts the controls on a row of their own. The same constraints, changed to fill
		// both ways with full weight, then place the card panel below and give it all the spare
		// space.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(controls, gbc);

		tableChartPanel =
			UIName.set(new JPanel(new BorderLayout()), "RiskProfilePanel.3");
		tableChartPanel.add(chartPanel, BorderLayout.CENTER);
		mainCardPanel = createMainPanel(cd, tableChartPanel);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		add(mainCardPanel, gbc);

		// Metric changes reach itemStateChanged and step spinner changes reach stateChanged; this
		// wiring is only possible once the controls exist.
		controls.getChartSelector().addItemListener(this);
		controls.getExtraVolSelector().addChangeListener(this);
	}

	public void setChartVisible(boolean chartVisible) {
		CardLayout cardLayout = (CardLayout) mainCardPanel.getLayout();
		cardLayout.show(mainCardPanel, chartVisible ? CHART_CARD_PANEL : ICON_CARD_PANEL);
	}

	public void updateSymbol(String symbol) {
		chartPanel.updateSymbol(symbol);
	}

	/**
	 * Delegates to the parent layout; resetChartAndControls resets this tab's own parts.
	 */
	@Override
	public void reset() {
		parent.reset();
	}

	public void resetChartAndControls() {
		chartPanel.reset();
		controls.resetControls();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateCurves();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		updateCurves();
	}

	private void updateCurves() {
		updateCurves(true);
	}

	@Override
	public void probabilityChanged() {
		update(false);
	}

	@Override
	public JComponent getMenuButton(DetachActionListener detachActionListener) {
		MenuButton menuButton = UIName.set(new MenuButton(), "RiskProfilePanel.6");
		menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton));
		menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
		menuButton.addAllGroups(new PrintExport(cd, parent, menuButton, new DummyExportable()).getAllMenuItemGroups());
		return menuButton;
	}

	/**
	 * Makes one curve holder per chart parameter set and replaces the chart's whole curve list.
	 */
	private void updateCurves(boolean updateLater) {
		List<CurveHolder> curves = new ArrayList<CurveHolder>();
		for (ChartParams cp : controls.getChartParams())
			curves.add(new CurveHolder(cp));
		chartPanel.setCurveHolders(curves, updateLater);
	}

	@Override
	public void configure(Preferences node) {
		loadConfiguration(node);
	}

	@Override
	public void storeConfiguration(Preferences node) {
		// Chart settings live in the CHART PANEL child node, which loadConfiguration, and through
		// it configure, reads back.
		chartPanel.storeConfiguration(node.node(CHART_PANEL_NODE));
	}

	@Override
	public void loadConfiguration(Preferences node) {
		chartPanel.configure(node.node(CHART_PANEL_NODE));
	}

	@Override
	public boolean isShowResetButton() {
		return false;
	}

	@Override
	public void propertyFired(final PropertyKey<?> key) {
		// Commission changes alter the curves themselves, so they request a hard update.
		if (AnalysisModel.COMMISSIONS_KEY == key) {
			this.update(true);
		}
	}

	@Override
	public Container detachComponent(ContextDescriptor cd) {
		return parent.detachComponent(cd, getType());
	}
}
