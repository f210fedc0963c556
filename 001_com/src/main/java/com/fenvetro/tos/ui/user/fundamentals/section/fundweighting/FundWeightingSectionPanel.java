/*
 * Shows an exchange-traded fund's holdings grouped in an industry tree on the left, with a table
 * or a pie-chart view of the selected branch's holdings on the right. On a symbol change the agent
 * is resubscribed, and each ExchangeTradedFundEvent it delivers feeds the fund's holdings into the
 * tree and decides whether the section is available. The tree's selection drives everything else:
 * each view built for a mode registers its own selection listener, so it refills itself with the
 * holdings under the selected node, and a separate listener reports the chosen industry to
 * analytics. The title bar's toggle buttons switch modes, and the status label and export always
 * read from the view of the current mode.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.util.ExclusiveChoice;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundAgent;
import com.fenvetro.tos.ui.user.centrals.etfholding.ExchangeTradedFundEvent;
import com.fenvetro.tos.ui.user.fundamentals.analytics.FundamentalsAnalyticsReporter;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSwitchableSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.OverviewSectionPanel;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.SwitchablePanel;
import com.fenvetro.util.DateFormatter;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FundWeightingSectionPanel extends AbstractSwitchableSectionPanel implements ExchangeTradedFundAgent.Listener {

	private static final String FUND_WEIGHTING = LocalizerHook.getString_u(
			"userbase.fundamentals.section.fundweighting.FundWeightingSectionPanel.FundWeighting", //$NON-NLS-1$
			"Fund Weighting"); //$NON-NLS-1$
	/**
	 * Filled in getTitle with the formatted date, the symbol and the category path, in that order.
	 */
	private static final String FUND_WEIGHTING_TITLE = LocalizerHook.getString_u(
			"userbase.fundamentals.section.fundweighting.FundWeightingSectionPanel.FundWeightingTitle", //$NON-NLS-1$
			"%1$s %2$s: Fund Weighting: %3$s"); //$NON-NLS-1$
	/**
	 * Filled with the symbol and the category path joined by underscores, for the exported file
	 * name.
	 */
	private static final String FUND_WEIGHTING_FILE_SUFFIX = LocalizerHook.getString_u(
			"userbase.fundamentals.section.fundweighting.FundWeightingSectionPanel.FundWeightingFileSuffix", //$NON-NLS-1$
			"%1$s_Fund_Weighting_%2$s"); //$NON-NLS-1$

	private static final String TABLE_TAB = LocalizerHook.getString_u(
			"userbase.fundamentals.section.fundweighting.FundWeightingSectionPanel.TableTab", //$NON-NLS-1$
			"Table"); //$NON-NLS-1$
	private static final String PIE_CHART_TAB = LocalizerHook.getString_u(
			"userbase.fundamentals.section.fundweighting.FundWeightingSectionPanel.PieChartTab", //$NON-NLS-1$
			"Pie Chart"); //$NON-NLS-1$
	private static final String LAYOUT_NAME = "FUND_WEIGHTING";

	private static final float TABLE_STATUS_LABEL_INSET = 0.6f;

	private final JLabel tableStatusText = new JLabel();

	private final ExchangeTradedFundAgent agent;
	private final FundamentalsAnalyticsReporter analyticsReporter;
	private final TreeViewPanel treeViewPanel;
	/**
	 * Reset to false on every symbol change and set again only by onEvent, when the fund arrives
	 * with a non-empty holdings list.
	 */
	private boolean sectionAvailable;
	@Nullable
	private Exportable exportable;

	private final SwitchablePanel<Mode> rightPanel;
	/**
	 * Filled by createRightPanelView as SwitchablePanel asks for each mode's view, so a lookup for
	 * a mode whose view was never built returns null.
	 */
	private final Map<Mode, EtfHoldingsTablePanel> tablePanels = new HashMap<>();

	public FundWeightingSectionPanel(ContextDescriptor cd) {
		super(cd, FUND_WEIGHTING);
		agent = new ExchangeTradedFundAgent(cd, ExchangeTradedFundEvent.Type.ETF);
		analyticsReporter = new FundamentalsAnalyticsReporter(cd);
		treeViewPanel = UIName.set(new TreeViewPanel(cd), "FundWeightingSectionPanel.1");
		treeViewPanel.addTreeSelectionListener(e -> reportIndustrySelected());
		// Must come after treeViewPanel is assigned, because the view factory passed here reads
		// treeViewPanel's model and selection model.
		rightPanel = new SwitchablePanel<>(Mode.values(), this::createRightPanelView, Mode.TABLE);

		JPanel content = UIName.set(new JPanel(), "FundWeightingSectionPanel.2");
		content.setLayout(new BorderLayout());
		content.add(treeViewPanel, BorderLayout.WEST);
		content.add(rightPanel, BorderLayout.CENTER);

		content.setBorder(new SeahorseMatteBorder(0, 0, 0.1f, 0, OverviewSectionPanel.BORDER_COLOR_GETTER));
		setContent(content);

		tableStatusText.setBorder(new SeahorseEmptyBorder(0, TABLE_STATUS_LABEL_INSET, 0, TABLE_STATUS_LABEL_INSET));

		// Registered only after the tree and views exist, because onEvent writes straight into
		// treeViewPanel.
		agent.setListener(this);
		setTitle(createTitlePanel());
	}

	/**
	 * Both modes build the same panel type and differ only in the pie-chart flag; each built view
	 * is recorded under its mode so status text and export can find it.
	 */
	private JComponent createRightPanelView(Mode mode) {
		if (mode != Mode.TABLE && mode != Mode.PIE_CHART) {
			throw new IllegalStateException("Unexpected mode");
		}
		EtfHoldingsTablePanel tablePanel = createTablePanel(mode == Mode.PIE_CHART);
		tablePanels.put(mode, tablePanel);
		return tablePanel;
	}

	/**
	 * The panel shares the tree's model and selection model, adds its own selection listener so it
	 * follows later selections, and is filled once right away so a view built after a selection
	 * already shows the current branch.
	 */
	private EtfHoldingsTablePanel createTablePanel(boolean pieChart) {
		EtfHoldingsTablePanel tablePanel = UIName.set(new EtfHoldingsTablePanel(cd, pieChart, treeViewPanel.getTreeModel(),
				treeViewPanel.getSelectionModel()), "FundWeightingSectionPanel.3");
		tablePanel.addHoldingsChangeListener(this::updateStatusText);
		treeViewPanel.addTreeSelectionListener(e -> updateHoldingsInTable(tablePanel));
		updateHoldingsInTable(tablePanel);
		return tablePanel;
	}

	private void updateHoldingsInTable(EtfHoldingsTablePanel tablePanel) {
		// Passes the sorted holdings under the selected node together with whether that node is
		// the root.
		tablePanel.setHoldings(calcHoldingsFromTree(), isRootCategory());
	}

	/**
	 * The level is path length minus one: selecting the root gives level 0 and is not reported, a
	 * direct child of the root gives level 1, its child gives level 2.
	 */
	private void reportIndustrySelected() {
		TreePath path = treeViewPanel.getCurrentPath();
		if (path == null) {
			return;
		}
		// The cast relies on the tree holding only IndustryNode objects.
		IndustryNode node = (IndustryNode) path.getLastPathComponent();
		if (node == null) {
			return;
		}
		int gicsLevel = path.getPathCount() - 1;
		if (gicsLevel > 0) { // Level == 0 means Root Category
			String industryName = node.getName();
			analyticsReporter.reportFundWeightingIndustrySelected(gicsLevel, industryName);
		}
	}

	private boolean isRootCategory() {
		IndustryNode node = treeViewPanel.getCurrentNode(); // Selected node
		// No selection is treated the same as selecting the root.
		return node == null || node.isRoot();
	}

	private void updateStatusText() {
		// Guards a holdings-change callback that arrives before rightPanel is assigned, since
		// views can be built while the constructor is still running.
		if (rightPanel == null) {
			return;
		}
		// The label gets the current mode's status text, or null text when that mode has no view
		// in tablePanels.
		String statusText = Optional.of(rightPanel.getCurrentId())
				.map(tablePanels::get)
				.map(EtfHoldingsTablePanel::getStatusText)
				.orElse(null);
		tableStatusText.setText(statusText);
	}

	/**
	 * Collects every holding in the selected subtree, heaviest first; for example weights 0.02,
	 * 0.05 and 0.01 come out as 0.05, 0.02, 0.01. No selection gives an empty list.
	 */
	private List<EtfHolding> calcHoldingsFromTree() {
		IndustryNode node = treeViewPanel.getCurrentNode(); // Selected node
		if (node == null) {
			return Collections.emptyList();
		}
		return node.getHoldingsRecursivelyDown().stream()
				.sorted(Comparator.comparing(EtfHolding::getWeighting).reversed()) // Order by weight desc
				.collect(Collectors.toList());
	}

	@Override
	protected boolean isSectionAvailable() {
		return sectionAvailable;
	}

	@Override
	protected void symbolChanged() {
		// The section stays unavailable until the agent delivers data for the new symbol.
		sectionAvailable = false;
		agent.setSubscription(symbol);
		if (symbol == null) {
			// With no symbol, every view built so far is cleared directly and marked as showing
			// the root.
			tablePanels.values().forEach(tablePanel -> tablePanel.setHoldings(Collections.emptyList(), true));
		}
	}

	@Override
	public @NotNull String getLayoutName() {
		return LAYOUT_NAME;
	}

	@Override
	public void onEvent(ExchangeTradedFundEvent event) {
		ExchangeTradedFund fund = event.getFund();
		// Available only when the fund is present and its holdings list is non-null and not empty;
		// otherwise the tree is given an empty list.
		sectionAvailable = fund != null && fund.getEtfHoldings() != null && !fund.getEtfHoldings().isEmpty();
		treeViewPanel.dataAvailable(sectionAvailable ? fund.getEtfHoldings() : Collections.emptyList());
		// Lets the base class react to the updated availability flag.
		checkAvailability();
	}

	private JComponent createTitlePanel() {
		DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "FundWeightingSectionPanel.5");
		// Mode buttons sit on the left; the status text and the menu button on the right.
		createModeButtons().forEach(titlePanel::addToTheLeft);
		titlePanel.addToTheRight(tableStatusText);
		titlePanel.addToTheRight(UIName.set(new LazyMenuButton(this), "FundWeightingSectionPanel.4"));
		return titlePanel;
	}

	private List<FlatToggleButton> createModeButtons() {
		FlatToggleButton tableTab = new FlatToggleButton(TABLE_TAB);
		// Starts selected to match Mode.TABLE, the initial mode given to rightPanel.
		tableTab.setSelected(true);
		tableTab.addActionListener(e -> switchMode(Mode.TABLE));

		FlatToggleButton pieChartTab = new FlatToggleButton(PIE_CHART_TAB);
		pieChartTab.addActionListener(e -> switchMode(Mode.PIE_CHART));

		return ExclusiveChoice.STRICT.listOf(tableTab, pieChartTab);
	}

	private void switchMode(Mode mode) {
		// Clicking the already active mode does nothing, so it is not reported to analytics twice.
		if (rightPanel.getCurrentId() == mode) {
			return;
		}
		rightPanel.switchTo(mode);
		// Each mode has its own view with its own status text, so the label is refreshed after
		// switching.
		updateStatusText();
		analyticsReporter.reportFundWeightingModeSelected(mode);
	}

	@Override
	public Exportable getExportable() {
		// Built on first request and reused afterwards.
		if (exportable == null) {
			exportable = new ExportableImpl();
		}
		return exportable;
	}

	@NonNls
	private class ExportableImpl implements Exportable {
		@Override
		public String getTitle() {
			// The date is formatted as yyyy-MM-dd in the context's current time zone.
			DateFormatter formatter =
					new DateFormatter("yyyy-MM-dd", TimeZoneManager.getCurrentTimeZone(cd)); //$NON-NLS-1$
			String date = formatter.format(getFileTimestamp());
			// With a selected path root, A, B the category reads "A / B"; with only the root
			// selected it is the root's name.
			return String.format(FUND_WEIGHTING_TITLE, date, getSymbol(), getCategory(" / "));
		}

		@Override
		public String getFileNameSuffix() {
			return String.format(FUND_WEIGHTING_FILE_SUFFIX, getSymbol(), getCategory("_"));
		}

		@Override
		public long getFileTimestamp() {
			// Uses the moment of the call, so the title's date is the export date.
			return System.currentTimeMillis();
		}

		@Override
		public void exportTo(Exporter exporter) {
			// Nothing is written when the current mode has no view in tablePanels.
			Optional.ofNullable(rightPanel.getCurrentId())
					.map(tablePanels::get)
					.ifPresent(tablePanel -> tablePanel.exportTo(exporter));
		}

		@Override
		public boolean canExport() {
			return true;
		}

		private @NotNull String getSymbol() {
			// An empty string stands in when no symbol is set, so the formats never receive null.
			return symbol != null ? symbol : "";
		}

		private @NotNull String getCategory(@NotNull String separator) {
			return getPaths()
					.map(IndustryNode.class::cast)
					.map(IndustryNode::getName)
					.collect(Collectors.joining(separator));
		}

		/**
		 * Drops the root from the selected path unless the root is the only element, so selecting
		 * the root still yields its name as the category.
		 */
		private @NotNull Stream<Object> getPaths() {
			TreePath currentPath = treeViewPanel.getCurrentPath();
			if (currentPath == null) {
				return Stream.empty();
			}
			Object[] path = currentPath.getPath();
			if (path.length == 0) {
				return Stream.empty();
			}
			return path.length == 1 ? Stream.of(path) : Stream.of(path).skip(1);
		}
	}

	public enum Mode {
		TABLE, PIE_CHART
	}
}
