/*
 * Keeps an ETF's full list of holdings and shows only a leading slice of it as table rows, growing
 * that slice on request. setHoldings stores the full list and resets the increment calculator to
 * its size. showMoreHoldings advances the calculator. Both then run showHoldings, which copies the
 * first getCurrentIndex entries into the entity list, notifies the registered listeners and
 * re-subscribes the instrument agent to the shown symbols. The button, status and heading texts
 * are read back from the calculator's state, so listeners see the new values when they are
 * notified. Instrument updates for shown symbols trigger a data-changed refresh of the matching
 * rows.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SeahorseConfiguredEntityColumn;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class EtfHoldingsTableModel extends TosNodeTableModel<EtfHolding> implements InstrumentListener {
    private static final long serialVersionUID = 8751657494726163236L;

    private static final String BTN_SHOW_MORE_HOLDINGS = LocalizerHook.getString_u(
        "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.BtnShowMoreHoldings", "Show %d more holdings");
    private static final String BTN_SHOW_ALL_HOLDINGS = LocalizerHook.getString_u(
        "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.BtnShowAllHoldings", "Show all holdings");
    private static final String STATUS_MSG = LocalizerHook.getString_u(
        "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.StatusMsg", "Showing %1$d of %2$d");
    private static final String TOP_HOLDINGS = LocalizerHook.getString_u(
        "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.TopHoldings", "Top %d Holdings");
    private static final String FUND_TOP_HOLDINGS = LocalizerHook.getString_u(
            "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.FundTopHoldings", "Fund Top %d Holdings");
    private static final String ALL_HOLDINGS = LocalizerHook.getString_u(
        "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.AllHoldings", "All Holdings");
    private static final String ALL_FUND_HOLDINGS = LocalizerHook.getString_u(
        "userbase.fundamentals.section.fundweighting.EtfHoldingsTableModel.AllFundHoldings", "All Fund Holdings");

    /**
     * Full table layout, in display order: the symbol column gets width 30 and each other column
     * 5. This static list and the pie chart list are shared by every model instance.
     */
    private static final List<ConfiguredEntityColumn> DEFAULT_COLUMNS = new ArrayList<>();

    // Pie chart mode shows only the Symbol and Weighting columns.
    private static final List<ConfiguredEntityColumn> PIE_CHART_COLUMNS;

    static {
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.SYMBOL_AND_DESCRIPTION, 30));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.WEIGHTING, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.SHARES, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.AVG_COST, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.VENDOR_PRICE, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.PL_OPEN, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.NET_LIQ, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.LOCATION, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.INVESTMENT, 5));
        DEFAULT_COLUMNS.add(createColumn(EtfHoldingColumn.Column.ASSET_GROUP, 5));
        
        PIE_CHART_COLUMNS = new ArrayList<>();
        PIE_CHART_COLUMNS.add(createColumn(EtfHoldingColumn.Column.SYMBOL_AND_DESCRIPTION, 30));
        PIE_CHART_COLUMNS.add(createColumn(EtfHoldingColumn.Column.WEIGHTING, 5));
    }

    private final TosColumnList tosColumnList;
    /**
     * Holds every holding passed to setHoldings, in the caller's order; showHoldings fills the
     * rows from a prefix of this list.
     */
    private final List<EtfHolding> allHoldingsList = new ArrayList<>();
    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are notified is unspecified.
     */
    private final Set<HoldingsChangeListener> listeners = new HashSet<>();
    private final InstrumentAgent instrumentAgent;

    /**
     * Holds the shown count (current index), the total (max index) and the size of the next step.
     * It is reset by setHoldings with the total count and advanced by showMoreHoldings.
     */
    private final EtfHoldingsTableIncrementCalculator incrementCalculator = new EtfHoldingsTableIncrementCalculator();

    /**
     * Chooses between the fund-wide and plain heading strings; each setHoldings call replaces it.
     */
    private boolean isRootCategory;

    public EtfHoldingsTableModel(ContextDescriptor cd) {
        this(cd, false);
    }

    public EtfHoldingsTableModel(ContextDescriptor cd, boolean pieChart) {
        this(cd, buildColumns(pieChart));
    }

    /**
     * The agent gets this model as its listener, so instrument events reach onInstrumentEvent once
     * showHoldings has set a subscription.
     */
    private EtfHoldingsTableModel(ContextDescriptor cd, TosColumnList tosColumnList) {
        super(cd, new ArrayEntityList(), tosColumnList);
        this.tosColumnList = tosColumnList;
        instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);
    }

    /**
     * Covers only the shown rows, not all holdings. It throws NoSuchElementException when no row
     * is shown, for example before any holdings have been shown.
     */
    public double getMaxWeighting() {
        return getEntityList().stream()
            .map(EtfHolding::getWeighting)
            .max(Double::compare)
            .orElseThrow(NoSuchElementException::new);
    }

    /**
     * @return sum of the weightings of the shown holdings.
     */
    public double getTotalWeighting() {
        return getEntityList().stream()
            .mapToDouble(EtfHolding::getWeighting)
            .sum();
    }

    /**
     * Picks one of the two shared static column lists and builds the column list from it.
     */
    private static TosColumnList buildColumns(boolean pieChart) {
        List<ConfiguredEntityColumn> columns = pieChart ? PIE_CHART_COLUMNS : DEFAULT_COLUMNS;
        return TosColumnListFactory.createColumnList(columns);
    }

    public String getConfiguration() {
        return ConfiguredEntityColumn.storeColumnList(tosColumnList.getConfiguredColumns());
    }

    /**
     * Rebuilds the columns from a stored string, resolving columns through EtfHoldingColumn's map;
     * the method is declared to throw IllegalArgumentException.
     */
    public void loadConfiguration(@NonNls String configuration) throws IllegalArgumentException {
        tosColumnList.loadColumnList(EtfHoldingColumn.getTosColumnMap(), configuration);
    }

    /**
     * The collection's elements are copied into allHoldingsList, so later changes to the caller's
     * collection don't alter the table. The calculator is reset to the new size before
     * showHoldings, so the first slice is taken from the new list.
     */
    public void setHoldings(Collection<EtfHolding> allHoldings, boolean isRootCategory) {
        this.isRootCategory = isRootCategory;
        allHoldingsList.clear();
        allHoldingsList.addAll(allHoldings);
        incrementCalculator.reset(allHoldings.size());
        showHoldings();
    }

    /**
     * Step sizes are decided by the calculator; this method only triggers the refresh of rows,
     * listeners and subscription.
     */
    public void showMoreHoldings() {
        incrementCalculator.applyNextIncrement();
        showHoldings();
    }

    /**
     * When the next step is the final one, the label offers to show all instead of a count. For
     * example, a next increment of 10 gives "Show 10 more holdings" with the default text.
     */
    public String getShowMoreButtonText() {
        return incrementCalculator.isNextIncrementFinal() ?
            BTN_SHOW_ALL_HOLDINGS :
            String.format(BTN_SHOW_MORE_HOLDINGS, incrementCalculator.getNextIncrement());
    }

    /**
     * With the default text, 10 shown holdings and a max index of 120 give "Showing 10 of 120".
     */
    public String getStatusText() {
        return String.format(STATUS_MSG, getShownHoldingCount(), incrementCalculator.getMaxIndex());
    }

    /**
     * When no further step is available, the text is the "All" heading; otherwise it is the "Top
     * N" heading, with N the shown count. The Fund variants are used for the root category.
     */
    public String getTopStatusText() {
        return isAllHoldingsShown() ? getAllHoldingsString() : String.format(getTopHoldingsString(), getShownHoldingCount());
    }

    private String getAllHoldingsString() {
        return isRootCategory ? ALL_FUND_HOLDINGS : ALL_HOLDINGS;
    }

    private String getTopHoldingsString() {
        return isRootCategory ? FUND_TOP_HOLDINGS : TOP_HOLDINGS;
    }

    /**
     * The panel also uses this to hide its show-more button.
     */
    public boolean isAllHoldingsShown() {
        return !incrementCalculator.isNextIncrementAvailable();
    }

    public int getShownHoldingCount() {
        return incrementCalculator.getCurrentIndex();
    }

    /**
     * subList is a view of allHoldingsList and is consumed here before that list changes again.
     * Rows are replaced before listeners run, so their getters see the new slice. The subscription
     * then covers only the non-null symbols of the shown rows, collected into a set so that a
     * duplicate symbol is subscribed once.
     */
    private void showHoldings() {
        Collection<EtfHolding> holdingsToShow =
            allHoldingsList.subList(0, incrementCalculator.getCurrentIndex());

        EntityList<EtfHolding> entityList = getEntityList();
        entityList.clear();
        entityList.addAll(holdingsToShow);

        listeners.forEach(HoldingsChangeListener::visibleHoldingsChanged);

        Set<String> symbols = holdingsToShow.stream()
            .map(EtfHolding::getSymbol)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        instrumentAgent.setSubscription(symbols);
    }

    public void addHoldingsChangeListener(HoldingsChangeListener listener) {
        listeners.add(listener);
    }

    public void removeHoldingsChangeListener(HoldingsChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Other event types are ignored. Rows are matched by symbol against the event's symbol
     * collection and passed to performDataChanged as one list, which may be empty.
     */
    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Refresh the shown holdings whose instrument class or root instrument has been updated.
        if (e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE || e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE) {
            //noinspection SlowListStream
            performDataChanged(getEntityList().stream()
                .filter(holding -> e.getSymbols().contains(holding.getSymbol()))
                .collect(Collectors.toList()));
        }
    }

    /**
     * Each column is created with both flags false and the given width; widths are relative across
     * columns, 30 for the symbol column against 5 for each of the rest.
     */
    private static ConfiguredEntityColumn createColumn(EtfHoldingColumn.Column column, float xWidth) {
        EtfHoldingColumn etfHoldingColumn = EtfHoldingColumn.getEntityColumn(column);
        return new SeahorseConfiguredEntityColumn<>(etfHoldingColumn, false, false, xWidth);
    }

    /**
     * Called with no arguments after every change of the shown slice; implementations read the new
     * state back from the model.
     */
    public interface HoldingsChangeListener {
        void visibleHoldingsChanged();
    }
}
