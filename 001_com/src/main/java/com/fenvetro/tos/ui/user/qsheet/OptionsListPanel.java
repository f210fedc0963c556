/*
 * Shows the option series of the model's instrument as a vertical list of collapsible drop-downs,
 * each wrapping an options table, with a shared column header that is visible only while at least
 * one drop-down is expanded. Model events, context properties, quote updates and account changes
 * all lead into a few refresh routines: updateSeriesList rebinds drop-downs to series by index,
 * updateOptionPanels pushes the underlying's mark price and strike count into each table, and
 * updatePosOrdWarnings pushes matching option balances. Which series are expanded is kept as a set
 * of identifiers shared by the drop-down event handler, the series refresh, preferences and a
 * context property, so expansion survives rebuilds. The strike selector turns typed or picked text
 * into a strike quantity on the model.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentHeaderPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithFloatingHeaderWrapperPanel;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.ComponentWithHeader;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileTheoPriceActionItem;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OptionSeriesHelper;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TosTimeUtil;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class OptionsListPanel extends JPanel implements ComponentWithHeader, Configurable, Resettable {
    /**
     * Context key under which dumpState publishes the expanded identifiers and from which the
     * constructor restores them.
     */
    private static final PropertyKey<Set<String>> STATE_KEY = new PropertyKey<>();

    private static final String ALL_STRIKES = LocalizerHook.getString_u("userbase.qsheet.OptionsListPanel.AllStrikes", "ALL");

    /**
     * Preset choices for the editable strike selector; the last entry stands for every strike and
     * maps to Integer.MAX_VALUE through formatStrikes and parseStrikes.
     */
    private static final String[] STRIKE_LIST = new String[]{"4", "6", "8", "10", "12", "14", ALL_STRIKES};
    /**
     * Preference node for expanded series identifiers, named "Expanded", joined with ";" and
     * defaulting to an empty list.
     */
    private static final Node<List<String>> EXPANDED = Node.list(Node.ofString("Expanded"), Collections.<String>emptyList(), ";");

    /**
     * Number of days subtracted from the current date before stale identifiers are dropped in
     * loadConfiguration.
     */
    private static final int DATE_PRECISION = 2;
    private static final String STRIKES = LocalizerHook.getString_u("userbase.qsheet.OptionsListPanel.Strikes", "Strikes:");

    private static final String STRIKE_QUANTITY_WARNING = LocalizerHook.getString_u("userbase.qsheet.OptionsListPanel.StrikeQuantityWarning",
        "Please retry with a valid strike quantity.");

    private final OptionsHeader optionsHeader;
    private final OptionsHeaderVisibilityAdapter headerVisibilityAdapter;

    private ComponentHeaderPanel componentHeaderPanel;

    private final JPanel optionsList;
    /**
     * Drop-downs in display order; entry i matches component i of optionsList, and entries are
     * reused across rebuilds and never removed, so the list only grows.
     */
    private final List<OptionsDropDown> options = new ArrayList<OptionsDropDown>();
    private final FullQuoteAgent fullQuoteAgent;

    /**
     * May hold identifiers of series not currently shown, so such a series reopens when it is
     * bound again.
     */
    private final Set<String> expandedState = new HashSet<String>();

    private final ContextDescriptor cd;
    private final OptionsPanelModel model;
    private final boolean expandedByDefault;
    private final EditingStrategy<FullQuoteEntity> editingStrategy;
    /**
     * Keeps expandedOptionCounter and expandedState in step with expand and collapse events,
     * showing the header when the count rises to 1 and hiding it when it falls to 0; any other
     * command is ignored.
     */
    private final ActionListener dropDownActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            if ("DropDownPanel.Collapsed".equals(command)) {
                if (--expandedOptionCounter == 0)
                    showOptionsHeader(false);
                if (ae.getSource() instanceof OptionsDropDown) {
                    expandedState.remove(((OptionsDropDown) ae.getSource()).getIdentifier());
                }
            } else if ("DropDownPanel.Expanded".equals(command)) {
                if (++expandedOptionCounter == 1)
                    showOptionsHeader(true);
                if (ae.getSource() instanceof OptionsDropDown) {
                    expandedState.add(((OptionsDropDown) ae.getSource()).getIdentifier());
                }
            }
        }
    };
    private final TosColumnList singleStrikeColumnList;
    private final TosColumnList compositeStrikeColumnList;
    /**
     * Count of expanded drop-downs; updateSeriesList resets and recounts it, while the action
     * listener moves it by one per event.
     */
    private int expandedOptionCounter;
    private final JComboBox<String> strikeSelector;
    @NotNull
    private final MixedOCFilter filter;

    public OptionsListPanel(final ContextDescriptor cd,
                            OptionsPanelModel model,
                            InformationLayoutListener informationLayoutListener,
                            EditingStrategy<FullQuoteEntity> editingStrategy,
                            boolean editable,
                            boolean expandedByDefault,
                            boolean useOwnScrollbar,
                            MixedOCFilter filter) {
        super(new BorderLayout());
        this.cd = cd;
        this.model = model;
        this.expandedByDefault = expandedByDefault;
        this.editingStrategy = editingStrategy;
        // The filter must be non-null because series filtering, strike bounds and the strike
        // selector all use it.
        this.filter = Objects.requireNonNull(filter);

        // Restored before any drop-down exists, so the first series refresh already sees the saved
        // expansion.
        initSeriesExpandState();

        // An instrument change resubscribes before rebuilding, a filter change only rebuilds, and
        // a template change swaps the strike column list in the header and every table.
        model.addListener(new OptionsPanelModel.Adapter() {
            @Override
            public void onStrikeQuantityChange(int strikeQuantity, int oldStrikeQuantity, MixedOCFilter ocFilter) {
                updateOptionPanels(true, ocFilter);
                // Keeps the selector text in step when the quantity is changed elsewhere;
                // Integer.MAX_VALUE shows as the all-strikes label.
                strikeSelector.setSelectedItem(formatStrikes(strikeQuantity));
            }

            @Override
            public void onInstrumentChange() {
                resubscribe();
                rebuildOptionsList(filter);
            }

            @Override
            public void onTemplateChange(OrderTemplate template, OrderTemplate oldTemplate) {
                updateSeriesList();
                updateStrikeColumnLists();
            }

            @Override
            public void onFilterChange(MixedOCFilter f) {
                rebuildOptionsList(f);
            }

            @Override
            public void onStrikeRangeChange(MixedOCFilter ocFilter) {
                updateOptionPanels(true, ocFilter);
            }

            @Override
            public void onExchangeChange(ExchangeItem oldExchange, MixedOCFilter ocFilter) {
                updateSeriesList();
            }

            private void updateStrikeColumnLists() {
                // Every template except SINGLE uses the strike-only list; SINGLE also has the
                // expiration column.
                TosColumnList strikeColumnList = model.getTemplate() != OrderTemplate.SINGLE ? compositeStrikeColumnList : singleStrikeColumnList;
                optionsHeader.setStrikeColumnList(strikeColumnList);
                for (OptionsDropDown odd : options) {
                    OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
                    otp.setStrikeColumnList(strikeColumnList);
                }
            }
        });

        fullQuoteAgent = new FullQuoteAgent(cd);
        // The account filter accepts only the account that the context's current-account property
        // refers to.
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd,
            account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));

        singleStrikeColumnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), "EXPIRATION,STRIKE");
        compositeStrikeColumnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), "STRIKE");

        // controls
        optionsList = (JPanel) UIName.set(new PanelList(), "OptionsListPanel.3");

        strikeSelector = UIName.set(new JComboBox<String>(STRIKE_LIST), "OptionsListPanel.2");
        // Editable so any positive whole number can be typed, not only the presets.
        strikeSelector.setEditable(true);
        strikeSelector.setSelectedItem(formatStrikes(model.getStrikeQuantity()));

        // Handles only SELECTED events. quantity stays -1 if parsing throws, so text such as "abc"
        // fails like "0" or "-3" and shows the warning, while "8" sets the model to 8 strikes and
        // the all-strikes label in any letter case sets Integer.MAX_VALUE.
        strikeSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() != ItemEvent.SELECTED)
                    return;
                int quantity = -1;
                try {
                    quantity = parseStrikes(String.valueOf(strikeSelector.getSelectedItem()));
                } catch (NumberFormatException nfe) {
                    // invalid input is reported below
                }
                if (quantity > 0) {
                    model.setStrikeQuantity(quantity, filter);
                } else {
                    Dialogs.showErrorLater(DetachedFrame.getActiveFrame(), STRIKE_QUANTITY_WARNING);
                }
            }
        });

        // layout
        JLabel strikeLabel = UIName.set(new JLabel(STRIKES), "OptionsListPanel.5");
        strikeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        optionsHeader = UIName.set(new OptionsHeader(cd, model, singleStrikeColumnList, strikeLabel, strikeSelector, informationLayoutListener, editable), "OptionsListPanel.7");

        // Chooses where the header lives; the returned adapter is what showOptionsHeader uses
        // afterwards.
        headerVisibilityAdapter = composeOptionsListAndHeader(optionsList, optionsHeader, useOwnScrollbar);

        // An on-demand mode change only renews the quote subscription, not the series list.
        cd.addListener(OnDemandModeProperty.KEY, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                resubscribe();
            }
        });

        cd.addListener(CurrentAccountProperty.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                updatePosOrdWarnings();
            }
        });

        cd.addListener(UserProperties.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                updateSeriesList();
            }
        });

        // Visual-only quote updates are ignored; other updates refresh prices without forcing the
        // tables.
        fullQuoteAgent.setListener(new FullQuoteListener() {
            public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
                if (updateType.isVisual()) {
                    return;
                }
                updateOptionPanels(false, filter);
            }
        });

        accountAgent.setListener(new AccountListener() {
            public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
                // Only hard resets of the current account refresh the warnings.
                if (hardReset && CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
                    updatePosOrdWarnings();
            }
        });
        updateOptionPanels(true, filter);

        // Expands the first drop-down that reports a standard option and stops there; later ones
        // are left as they are.
        cd.addListener(CompanyProfileTheoPriceActionItem.THEO_KEY, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                for (OptionsDropDown panel : options)
                    if (panel.isOptionStandard()) {
                        panel.setExpanded(true);
                        return;
                    }
            }
        });
    }

    /**
     * With its own scrollbar the header becomes the scroll pane's column header and
     * componentHeaderPanel stays null; otherwise the header sits above the list in a wrapper that
     * getComponentScrollableHeaderPanel also returns.
     */
    private OptionsHeaderVisibilityAdapter composeOptionsListAndHeader(JPanel optionsList, OptionsHeader optionsHeader, boolean useOwnScrollbar) {
        if (useOwnScrollbar) {
            ScrollableListHeaderWrapper scrollableWrapper = new ScrollableListHeaderWrapper(optionsList, optionsHeader);
            this.add(scrollableWrapper, BorderLayout.CENTER);
            return scrollableWrapper;
        } else {
            this.add(optionsList, BorderLayout.CENTER);
            SimpleHeaderWrapper headerWrapper = new SimpleHeaderWrapper(optionsHeader);
            this.add(headerWrapper, BorderLayout.NORTH);
            this.componentHeaderPanel = headerWrapper;
            return headerWrapper;
        }
    }

    /**
     * Inverse of parseStrikes: Integer.MAX_VALUE becomes the all-strikes label, any other value
     * its decimal text, so 10 gives "10".
     */
    static String formatStrikes(int strikeQuantity) {
        return strikeQuantity == Integer.MAX_VALUE ? ALL_STRIKES : Integer.toString(strikeQuantity);
    }

    /**
     * Throws NumberFormatException for text that is neither the all-strikes label nor an integer;
     * the selector listener catches it.
     */
    static int parseStrikes(String strikeQuantity) {
        return ALL_STRIKES.equalsIgnoreCase(strikeQuantity) ? Integer.MAX_VALUE : Integer.parseInt(strikeQuantity);
    }

    /**
     * The series refresh runs first because it may create drop-downs, and those must exist before
     * theo parameters and visible sides are applied to each table.
     */
    private void rebuildOptionsList(MixedOCFilter f) {
        updateSeriesList();
        updateTheoParamsList(f);
        updatePanelSides(f);
    }

    private void updateTheoParamsList(MixedOCFilter ocFilter) {
        MixedOCFilter.PriceAdjustmentValues adjValues = ocFilter.getPriceAdjustmentValues();
        // The day offset is today's server day id minus the adjustment day id, so 100 and 97 give
        // 3; the volatility percentage is scaled to a fraction, 25 becoming 0.25. Today comes from
        // ThinkBackState.getTimeOrNow for this context.
        int todayDayId = TimeDef.SERVER.getByTime(ThinkBackState.getTimeOrNow(cd)).day_id;
        updateTheoParametersForOptions(
            todayDayId - adjValues.getAdjustmentDayId(),
            adjValues.getRootAdjustment(),
            adjValues.getAdjustmentMode(),
            adjValues.getVolatilityAdjustment() / 100.);
    }

    /**
     * Applies the same filter setting to every table and to the shared header alike.
     */
    private void updatePanelSides(MixedOCFilter ocFilter) {
        for (OptionsDropDown odd : options) {
            OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
            otp.setVisiblePartOfTable(ocFilter);
        }
        optionsHeader.setVisiblePartOfTable(ocFilter);
    }

    /**
     * Updates the series list in the table model.
     */
    private void updateSeriesList() {
        InstrumentClass ic = model.getInstrumentClass();
        // Wrapping the class makes the model apply the filter's expiration types on top of the
        // base series-month rules.
        FilterableInstrumentClass fic = ic == null ? null : new FilterableInstrumentClass(ic);
        List<TemplateSeries> seriesList = model.getTemplateSeriesList(fic);
        // A null or empty list skips filtering and leaves nothing to show, which hides every
        // existing drop-down in the loop below.
        if (seriesList != null && !seriesList.isEmpty()) {
            seriesList = filter.excludeByExpiration(seriesList);
            seriesList = filter.excludeByDeliverables(seriesList);
            filter.countStrikeBounds(seriesList);
        } else {
            seriesList = new ArrayList<>();
        }

        List<Strike> strikes = model.getTradedStrikes();
        // Takes the strike at index size/2, so 5 strikes pick index 2 and 4 strikes also pick
        // index 2, the upper of the two middle ones; no strikes give NaN.
        double middleStrike = strikes == null || strikes.isEmpty() ? Double.NaN : strikes.get(strikes.size() / 2).doubleValue();

        // Recounted from scratch, since drop-downs may be rebound to other series.
        expandedOptionCounter = 0;

        ExchangeItem activeExchange = model.getActiveExchange();
        for (int i = 0; i < seriesList.size(); i++) {
            // Drop-down i is reused for series i and is created and appended only when the list is
            // too short.
            OptionsDropDown odd = getExistingOrCreateNewOptionDropDown(i, expandedByDefault);

            Component comp = optionsList.getComponent(i);

            OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
            otp.setStrikeOfMiddleSeriesElement(middleStrike);

            TemplateSeries osm = seriesList.get(i);
            // Reading the identifier before and after rebinding tells whether this drop-down now
            // shows a different series; the flag passed is true when the active exchange has a
            // nonzero char code.
            String oldSeriesId = odd.getIdentifier();
            odd.setOptionSeriesMonth(osm, activeExchange.charCode() != '\0');
            String newSeriesId = odd.getIdentifier();

            otp.setOptionsDisplayed(osm, activeExchange.charCode());
            // Uses the middle traded strike here; updateOptionPanels at the end calls
            // updateTemplates again with the underlying's mark price.
            otp.updateTemplates(model.getStrikeQuantity(), middleStrike, true, filter);

            // Series without template pairs, or months OptionSeriesHelper says to skip, stay bound
            // but hidden.
            comp.setVisible(shouldDisplay(osm));

            // With expanded-by-default, a newly bound series is added to the set so it opens.
            if (!newSeriesId.equals(oldSeriesId) && expandedByDefault) {
                expandedState.add(newSeriesId);
            }

            boolean shouldBeExpanded = expandedState.contains(odd.getIdentifier());
            boolean alreadyExpanded = odd.isExpanded();

            // Trace: with the counter at 2, a collapsed drop-down that should open first drops it
            // to 1, the expand event brings it to 2, and the isExpanded check below makes it 3; an
            // open one that should close goes 2, 3, 2 and is not counted again.
            if (shouldBeExpanded != alreadyExpanded) {
                // compensates the counter change made by the drop-down's expand/collapse event
                expandedOptionCounter += alreadyExpanded ? 1 : -1;
                odd.setExpanded(shouldBeExpanded);
            }

            if (odd.isExpanded()) {
                expandedOptionCounter++;
            }
        }

        // Drop-downs left over from an earlier, longer list are cleared and hidden instead of
        // removed.
        for (int i = seriesList.size(); i < options.size(); i++) {
            OptionsDropDown odd = options.get(i);

            Component comp = optionsList.getComponent(i);

            OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
            otp.setOptionsDisplayed(null, activeExchange.charCode());
            comp.setVisible(false);
        }

        // Sets the final header state once, since events during the loop may have toggled it along
        // the way.
        showOptionsHeader(expandedOptionCounter > 0);
        OptionsDropDown.synchronizeButtonWidths(options);
        updateOptionPanels(true, filter);
        updatePosOrdWarnings();
    }

    /**
     * Collects option balances from positions whose underlying symbol or root symbol equals the
     * model symbol; with no account or no positions the list is empty, and the account passed on
     * may be null.
     */
    private void updatePosOrdWarnings() {
        Account account = AccountAgent.getCurrentAccount(cd);
        Collection<Position> positions = account == null ? null : account.getTotalAllPositions();
        List<Balance> balances;
        if (positions == null || positions.isEmpty()) {
            balances = Collections.emptyList();
        } else {
            balances = new ArrayList<Balance>();
            String symbol = model.getSymbol();
            for (Position position : positions) {
                Instrument underlying = position.getUnderlying().getInstrument();
                if (!underlying.getSymbol().equals(symbol) && !underlying.getRootSymbol().equals(symbol))
                    continue;
                balances.addAll(position.getOptions());
            }
        }
        // Walks backward over the drop-downs; each receives the same account and balance list.
        for (int i = options.size(); --i >= 0;)
            options.get(i).updatePosOrdWarning(account, balances);
    }

    /**
     * Binds the key on the given context and stores the expanded set there for
     * initSeriesExpandState to read.
     */
    public void dumpState(ContextDescriptor cd) {
        cd.bind(STATE_KEY);
        STATE_KEY.setValue(cd, expandedState);
    }

    @SuppressWarnings("unchecked")
    private void initSeriesExpandState() {
        // A dump replaces the current set rather than merging into it; with no dump the set is
        // left as is.
        Set<String> stateDump = STATE_KEY.getValue(cd);
        if (stateDump != null) {
            expandedState.clear();
            expandedState.addAll(stateDump);
        }
    }

    /**
     * Leaves the adapter untouched when the header is already in the requested state.
     */
    private void showOptionsHeader(boolean visible) {
        if (headerVisibilityAdapter.isHeaderShown() == visible) {
            return;
        }
        headerVisibilityAdapter.showContent(visible);
    }

    /**
     * Subscribes to the model symbol plus each table's underlying; the set drops duplicates, so
     * tables with the model symbol add nothing. A null symbol clears the subscription.
     */
    private void resubscribe() {
        String symbol = model.getSymbol();
        if (symbol == null) {
            fullQuoteAgent.setSubscription(Collections.<String>emptySet());
        } else {
            Set<String> sub = new HashSet<>();
            sub.add(symbol);
            for (OptionsDropDown odd : options) {
                sub.add(getUnderlyingSymbolSafe((OptionsTablePanel) odd.getContent()));
            }
            fullQuoteAgent.setSubscription(sub);
        }
    }

    /**
     * Falls back to the model symbol when the table has no series bound yet.
     */
    private String getUnderlyingSymbolSafe(OptionsTablePanel otp) {
        TemplateSeries series = otp.getSeries();
        return series == null ? model.getSymbol() : series.getUnderlyingInstrument().getSymbol();
    }

    /**
     * Each table gets the mark of its own underlying using the OMS setting from the context, or
     * NaN when no quote is available.
     */
    public void updateOptionPanels(boolean force, MixedOCFilter filter) {
        for (OptionsDropDown odd : options) {
            OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
            FullQuote quote = fullQuoteAgent.getFullQuote(getUnderlyingSymbolSafe(otp));
            double price = quote == null ? Double.NaN : quote.getMark(Utils.getOms(cd));
            otp.updateTemplates(model.getStrikeQuantity(), price, force, filter);
        }
    }

    public void updateTheoParametersForOptions(int theoDaysAdjustment, double theoRootPriceAdjustment,
                                               FullQuoteAdjustmentMode mode, double theoVolatilityAdjustment) {
        for (OptionsDropDown odd : options) {
            OptionsTablePanel otp = (OptionsTablePanel) odd.getContent();
            otp.setTheoParameters(theoDaysAdjustment, theoRootPriceAdjustment, mode, theoVolatilityAdjustment);
        }
    }

    /**
     * Series without template pairs are hidden before the month-skip check is consulted.
     */
    private boolean shouldDisplay(TemplateSeries templateSeries) {
        if (templateSeries.getTemplatePairs().isEmpty()) {
            return false;
        }
        return !OptionSeriesHelper.skipOptionSeriesMonth(cd, templateSeries.getOptionSeriesMonth());
    }

    private OptionsDropDown getExistingOrCreateNewOptionDropDown(int i, boolean expandedByDefault) {
        if (i >= options.size()) {
            OptionsTablePanel otp = UIName.set(new OptionsTablePanel(cd,
                    model.getTemplate() == OrderTemplate.SINGLE ? singleStrikeColumnList : compositeStrikeColumnList,
                    model.getPutColumnList(), model.getCallColumnList(), editingStrategy), "OptionsListPanel.4");
            OptionsDropDown odd = UIName.set(new OptionsDropDown(cd, otp), "OptionsListPanel.6");

            // The listener is attached only after setExpanded, so this initial state does not
            // touch the counter or the expanded set.
            odd.setExpanded(expandedByDefault);
            options.add(odd);
            // Component index matches options index because both are appended together here.
            optionsList.add(UIName.set(new ComponentWithFloatingHeaderWrapperPanel(odd), "OptionsListPanel.1"));
            odd.addActionListener(dropDownActionListener);

            return odd;
        }
        return options.get(i);
    }

    @Override
    public ComponentHeaderPanel getComponentScrollableHeaderPanel() {
        return componentHeaderPanel;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension dimension = super.getMinimumSize();
        // Caps the minimum height at 100: a computed 340 becomes 100, while 60 stays 60.
        return new Dimension(dimension.width, Math.min(dimension.height, 100));
    }

    public List<OptionsDropDown> getOptions() {
        // Read-only view that still reflects drop-downs added later.
        return Collections.unmodifiableList(options);
    }

    public void loadConfiguration(Preferences node) {
        expandedState.clear();

        List<String> state = node.get(EXPANDED);
        // Identifiers are checked against a date DATE_PRECISION days before now rather than the
        // current moment.
        Date now = TosTimeUtil.addDays(new Date(), TimeZone.getDefault(), -DATE_PRECISION);

        for (String identifier : state) {
            if (!OptionsTemplateSeriesFormatter.isIdentifierExpired(identifier, now)) {
                expandedState.add(identifier);
            }
        }
        // Rebuilds with the loaded set before the model's active exchange is set from the filter.
        rebuildOptionsList(filter);
        model.setActiveExchange(filter);
    }

    public void storeConfiguration(Preferences node) {
        // An empty set writes nothing, so the node keeps whatever value it held.
        if (expandedState.isEmpty())
            return;

        node.put(EXPANDED, new ArrayList<String>(expandedState));
    }

    /**
     * With the set cleared, the rebuild collapses every open drop-down except series newly bound
     * while expanded-by-default is on.
     */
    public void reset() {
        expandedState.clear();
        rebuildOptionsList(filter);
    }

    @Override
    public void doLayout() {
        // Syncs button widths on every layout pass, before the superclass places the children.
        OptionsDropDown.synchronizeButtonWidths(options);
        super.doLayout();
    }

    /**
     * Lets showOptionsHeader work the same way whichever header placement was chosen.
     */
    private interface OptionsHeaderVisibilityAdapter {
        boolean isHeaderShown();

        void showContent(boolean b);
    }

    /**
     * Tracks the shown state in its own flag; showing installs the header as the column header
     * view and hiding removes it.
     */
    private static class ScrollableListHeaderWrapper extends RubberScrollPane implements OptionsHeaderVisibilityAdapter {
        private final JComponent header;
        private boolean headerShown;

        public ScrollableListHeaderWrapper(JComponent view, JComponent header) {
            super(view);
            this.header = header;
        }

        @Override
        public boolean isHeaderShown() {
            return headerShown;
        }

        @Override
        public void showContent(boolean show) {
            setColumnHeaderView(show ? header : null);
            headerShown = show;
        }
    }

    /**
     * Reads the shown state from the header's visibility and hides or shows the wrapper together
     * with the header.
     */
    private static class SimpleHeaderWrapper extends ComponentHeaderPanel implements OptionsHeaderVisibilityAdapter {
        private final JComponent header;

        public SimpleHeaderWrapper(JComponent header) {
            super(header);
            this.header = header;
        }

        @Override
        public boolean isHeaderShown() {
            return header.isVisible();
        }

        @Override
        public void showContent(boolean show) {
            header.setVisible(show);
            setVisible(show);
        }
    }


    /**
     * Non-static so it can reach the panel's filter; a series month must pass both the base check
     * and the filter's expiration-type check.
     */
    private class FilterableInstrumentClass extends InstrumentClass {
        private static final long serialVersionUID = 8758306851175086603L;

        public FilterableInstrumentClass(InstrumentClass ic) {
            super(ic);
        }

        @Override
        protected boolean isNonStrictlyAcceptableSeriesMonth(OptionSeries month, Instrument anchor) {
            return super.isNonStrictlyAcceptableSeriesMonth(month, anchor)
                && filter.isAcceptableExpirationType(month);
        }
    }
}
