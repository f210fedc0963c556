/*
 * Shows the positions of the current account that a PositionAcceptor selects, in one fully
 * expanded PositionAcceptorPanel held in a grouping list. The constructor builds the inner panel
 * first and then subscribes to property and account events. Property events and hard account
 * resets call rebuild, which filters the account's positions through the acceptor and hides the
 * panel when nothing is accepted. Soft account updates only recalculate the affected symbols in
 * place. Column choices live in the acceptor and are saved under one layout key, with a fixed
 * default list, and export is handed to the inner panel.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.GridTraderPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementPanelList;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class GridTraderPositionAcceptorPanel extends GroupingPositionStatementPanelList
                                             implements PropertyListener, AccountListener, ConfigurableLayout,
                                                        GridTraderPositionAcceptor, Exportable, Resettable
{
    private static final String SYMBOLS_ACCEPTOR_TITLE = LocalizerHook.getString_u(
        "usermonitor.qsheet.GridTraderPositionAcceptorPanel.SymbolsAcceptorTitle", "Position");

    private static final String TITLE = LocalizerHook.getString_u(
        "usermonitor.qsheet.GridTraderPositionAcceptorPanel.Title", "%1$s positions on %2$s");
    private static final String TITLE_WITH_ACCOUNT = LocalizerHook.getString_u(
        "usermonitor.qsheet.GridTraderPositionAcceptorPanel.TitleWithAccount", "%1$s positions for %2$s on %3$s");

    /**
     * Default acceptor that keeps positions related to the symbols in the context's
     * CURRENT_SYMBOLS value and saves its columns under the configuration name "POSITION".
     */
    public static final PositionAcceptor CURRENT_SYMBOLS_ACCEPTOR = new PositionAcceptor(
        SYMBOLS_ACCEPTOR_TITLE, "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE",
        "Position")
    {

        @Override
        public boolean accept(ContextDescriptor cd, Position position) {
            // Each current symbol is expanded through parseCompositeToSymbols into simpleSymbols,
            // while option symbols are collected unchanged into optionSymbols for a narrower
            // balance-level match.
            Set<String> symbols = GridPanelAllocator.CURRENT_SYMBOLS.getValue(cd);
            // Use symbols' underlying symbols and composite symbols
            Set<String> simpleSymbols = new HashSet<>();
            // Option symbols list is used for selection Position
            Set<String> optionSymbols = new HashSet<>();
            for (String symbol : symbols) {
                simpleSymbols.addAll(CompositeSymbolUtils.parseCompositeToSymbols(symbol));
            }
            for (String symbol : symbols) {
                if (SymbolUtil.isOptionSymbol(symbol)) {
                    optionSymbols.add(symbol);
                }
            }
            // A match on the underlying's underlying symbol or root symbol accepts the whole
            // position; only if that fails are the individual balances checked.
            Instrument inst = position.getUnderlying().getInstrument();
            if (simpleSymbols.contains(inst.getUnderlyingSymbol()) || simpleSymbols.contains(inst.getRootSymbol())) {
                return true;
            }
            // Select Position only for requested Options
            for (int i = 0; i < position.getBalanceCount(); i++) {
                // Accepted when any balance instrument is exactly one of the requested option
                // symbols. Other option balances on the same underlying do not cause a match on
                // their own.
                if (optionSymbols.contains(position.getBalance(i).getInstrument().getSymbol())) {
                    return true;
                }
            }
            return false;
        }

        @NonNls
        @Override
        public String getConfigurationName() {
            return "POSITION";
        }
    };

    protected final ContextDescriptor cd;

    /**
     * The row filter and also the holder of the column configuration that reset,
     * storeConfiguration and loadConfiguration read and write.
     */
    protected PositionAcceptor acceptor;
    protected final PositionAcceptorPanel acceptorPanel;
    protected final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Set after the first paint so that Util.trueRepaint runs only once per instance.
     */
    private boolean repainted;

    public GridTraderPositionAcceptorPanel(ContextDescriptor cd, PositionAcceptor acceptor) {
        this(cd, acceptor, PositionAcceptorPanel.PositionMode.POSITION);
    }

    public GridTraderPositionAcceptorPanel(ContextDescriptor cd, PositionAcceptor acceptor, PositionAcceptorPanel.PositionMode positionMode) {
        super(cd, null);
        // The caller's cd is copied, and the copy is what rebuild, the export title and the
        // configuration methods read.
        this.cd = new ContextDescriptor(cd);
        ConfigurationPoint.registerChildComponent(cd, this);
        this.acceptor = acceptor;
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        // The beta-weighting model gets a further copy with SymbolProperty bound, so that binding
        // stays off both this.cd and the caller's cd.
        ContextDescriptor beta_cd = new ContextDescriptor(this.cd);
        beta_cd.bind(SymbolProperty.KEY);
        BetaWeightingModel betaModel = new BetaWeightingModel(beta_cd, acceptor.getConfigurationName());
        acceptorPanel = UIName.set(new PositionAcceptorPanel(cd, acceptor, betaModel, null,
                                                                                     getSizeModel(), false, positionMode, PositionsSubgroup.UNDEFINED),
                                                           "GridTraderPositionAcceptorPanel.1");
        // The inner panel must be initialized before the listeners below are added, because
        // addAndFireListener leads straight into rebuild, which uses acceptorPanel.
        acceptorPanel.initialize();
        acceptorPanel.expandAll(); // in GT all groups are expanded
        add(acceptorPanel);
        // Listeners are registered on the caller's cd, not on the copy.
        cd.addListener(UserProperties.KEY, this);
        // Firing on registration makes propertyFired call rebuild once during construction, so the
        // panel starts filled or hidden.
        cd.addAndFireListener(CurrentAccountProperty.KEY, this);
        cd.addListener(PositionGroupManager.SYSTEM_STATE_KEY, this); // fire when real-system state changes on event
        // The agent only forwards updates for the account whose id matches the current account id
        // at the moment of the update.
        new SingleAccountAgent(cd, account -> account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd))
            .setListener(this);
    }

    @Override
    public boolean rebuild() {
        // With no account for the current key, result stays false and the whole component is
        // hidden.
        AccountKey ak = CurrentAccountProperty.KEY.getAccountKey(cd);
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        Account account = AccountAgent.getAccount(cd, ak);
        boolean result = false;
        if (account != null) {
            // accept positions on current tab
            Collection<Position> positions = new ArrayList<>();
            for (Position position : account.getTotalAllPositions()) {
                if (acceptor.accept(cd, position)) {
                    positions.add(position);
                }
            }
            // An empty filter result skips acceptorPanel.accept entirely, so result stays false.
            if (!positions.isEmpty()) {
                // Futures positions are grouped using the currency converter and the coerced
                // strike calculator before the collection reaches the inner panel. The inner
                // panel's return value decides visibility.
                result = acceptorPanel.accept(account,
                                              PositionAcceptorPanel.groupFutures(currencyConverter, positions,
                                                                                 coercedStrikeCalculator));
            }
            repaint();
        }
        setVisible(result);
        // Runs even when the panel has just been hidden.
        acceptorPanel.updateScrollPaneRows();
        return result;
    }

    // ----------------------------- PropertyListener -----------------------------

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY
            || key == UserProperties.KEY
            || key == PositionGroupManager.SYSTEM_STATE_KEY)
        {
            rebuild();
        }
    }

    // ----------------------------- AccountListener -----------------------------

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        // Updates for any account other than the current one are ignored.
        if (account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd)) {
            if (hard_reset) {
                rebuild();
            } else {
                // Non-hard updates only recalculate the affected symbols and do not re-run the
                // acceptor filter.
                acceptorPanel.recalculatePosition(account, affected_symbols);
            }
        }
    }

    // ----------------------------- Exportable -----------------------------

    @Override
    public String getTitle() {
        // With an account summary the three-argument format is used, giving "<acceptor name>
        // positions for <account GUI name> on <trading time>". Without one, the account part is
        // left out.
        AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        String time = CommonFormatters.formatDateTime(TradingTime.getMillis());
        if (as != null) {
            return String.format(TITLE_WITH_ACCOUNT, acceptor.getName(), as.getGUIName(), time);
        } else {
            return String.format(TITLE, acceptor.getName(), time);
        }
    }

    @NonNls
    public String getFileNameSuffix() {
        return "positions";
    }

    @Override
    public long getFileTimestamp() {
        // Uses the wall clock, while the title shows the formatted trading time.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        acceptorPanel.exportTo(exporter);
    }

    @Override
    public boolean canExport() {
        return true;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!repainted) {
            Util.trueRepaint(this);
            repainted = true;
        }
    }

    @Override
    public void reset() {
        // Restores the same default column list that loadConfiguration falls back to, refreshes
        // the size model, then tells the group manager that this acceptor's configuration changed.
        acceptor.setColumnsConfiguration("QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE");
        getSizeModel().updateColumnList();
        PositionGroupManager.lookup(cd).configuartionChanged(acceptor);
    }

    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Saves the acceptor's optional columns for this context under the "POSITION_TABLE" key,
        // which loadConfiguration reads back.
        node.put(getLayoutName(), acceptor.getOptionalColumns(cd));
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // When the node has no "POSITION_TABLE" entry, the default column list is used.
        acceptor.setColumnsConfiguration(node.get(getLayoutName(), "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE"));
        getSizeModel().updateColumnList();
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "POSITION_TABLE";
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
