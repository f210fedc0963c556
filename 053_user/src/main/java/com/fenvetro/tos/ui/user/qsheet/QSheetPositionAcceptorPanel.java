/*
 * Shows the current account's positions for the symbol in the context, as a single expandable
 * panel inside a grouping panel list. The constructor's listeners all lead to rebuild: symbol,
 * account, user-property and grouping-state changes, plus account updates from an AnyAccountAgent.
 * rebuild collects the matching positions and picks an acceptor from them. It then reuses or
 * creates the cached PositionAcceptorPanel for that acceptor and shows only that panel, hiding the
 * whole component when nothing matches. Export reads the acceptor left by the latest rebuild.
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
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AnyAccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementPanelList;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentTypeAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.PanelList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Expandable-collapsible panel with a list of positions for currently selected symbol and account.
 */
public class QSheetPositionAcceptorPanel extends PanelList implements PropertyListener, AccountListener, Exportable {
    /**
     * Arguments are the symbol, then the formatted trading time; TITLE_WITH_ACCOUNT puts the
     * account's GUI name between them.
     */
    private static final String TITLE = LocalizerHook.getString_u("usermonitor.qsheet.QSheetPositionAcceptorPanel.Title", "Position by %1$s on %2$s");
    private static final String TITLE_WITH_ACCOUNT = LocalizerHook.getString_u("usermonitor.qsheet.QSheetPositionAcceptorPanel.TitleWithAccount", "Position by %1$s for %2$s on %3$s");

    /**
     * Own copy of the context; action relocation, the beta model and reads in rebuild and getTitle
     * use it, while listeners are added to the constructor's argument.
     */
    private final ContextDescriptor cd;
    private final BetaWeightingModel betaModel;
    private final GroupingPositionStatementPanelList panelList;
    private final InstrumentAgent instrumentAgent;
    /**
     * Acceptor chosen by the latest rebuild, or null when no visible position matched; exportTo
     * uses it as the key into ppMap.
     */
    private PositionAcceptor acceptor;
    /**
     * Panels are created lazily and kept for reuse; only FOREX and ALWAYS are ever put, so it
     * holds at most two entries.
     */
    private final Map<PositionAcceptor, PositionAcceptorPanel> ppMap = new HashMap<PositionAcceptor, PositionAcceptorPanel>();
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public QSheetPositionAcceptorPanel(ContextDescriptor cd) {
        this.cd = new ContextDescriptor(cd);
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);

        // These action changes apply to this component's context copy only.
        ActionRegistry.hideAction(this.cd, OrderActionItem.REGIONAL_QUOTES);
        ActionRegistry.relocateAction(this.cd, PositionActionItem.LEVEL_II, ActionGroup.POSITION, 601);

        instrumentAgent = new InstrumentAgent(cd);

        // The beta model gets its own child context with the symbol property bound.
        ContextDescriptor beta_cd = new ContextDescriptor(this.cd);
        beta_cd.bind(SymbolProperty.KEY);
        betaModel = new BetaWeightingModel(beta_cd, "QSHEET_BETA_MODEL");

        panelList = UIName.set(new GroupingPositionStatementPanelList(cd, null),
                "QSheetPositionAcceptorPanel.2");

        add(panelList);

        cd.addListener(UserProperties.KEY, this);
        cd.addListener(SymbolProperty.KEY, this);
        // Firing here runs the first rebuild inside the constructor, so panelList and the other
        // fields must already be set by this point.
        cd.addAndFireListener(CurrentAccountProperty.KEY, this);

        cd.addListener(PositionGroupManager.SYSTEM_STATE_KEY, this);
        new AnyAccountAgent(cd).setListener(this);
    }

    /**
     * @return visibility
     */
    @SuppressWarnings("deprecation")
    private boolean rebuild(boolean hard_reset) {
        AccountKey ak = CurrentAccountProperty.KEY.getAccountKey(cd);
        Account account = AccountAgent.getAccount(cd, ak);
        String current_symbol = SymbolUtil.dropExchange(SymbolProperty.KEY.getValue(cd));

        boolean result = false;
        acceptor = null;
        PositionAcceptorPanel acceptorPanel = null;

        // Needs a symbol, a non-negative account id and a loaded account; otherwise result stays
        // false and the component is hidden.
        if (current_symbol != null && ak.getAccountId() > -1 && account != null) {
            // A non-empty forex account widens the lookup to every system so forex positions are
            // included.
            AccountSystem system =
                (account.hasNotEmptyForexAccount()) ? AccountSystem.ALL : AccountSystem.TOS; // Forex and Underlying groups
            Collection<Position> positions = new ArrayList<Position>();
            Instrument instrument = instrumentAgent.getInstrument(current_symbol);
            if (instrument != null) {
                // A plain instrument maps to at most one position, which may be null and is
                // filtered out below.
                if (!instrument.isProduct()) {
                    positions.add(account.getPosition(system, current_symbol));
                } else { // instrument.isProduct()
                    // For a product, every position whose underlying's root symbol equals the
                    // current symbol is gathered, e.g. all contracts sharing that root.
                    Collection<Position> all_positions = account.getPositionsBySystem(system);
                    for (Position position : all_positions) {
                        if (position.getUnderlying().getInstrument().getRootSymbol().equals(current_symbol)) {
                            positions.add(position);
                        }
                    }
                }
                Set<String> affectedSymbols = new HashSet<String>();
                // Null and hidden positions are skipped; if forex and non-forex positions are
                // mixed, the last visible one decides the acceptor.
                for (Position position : positions) {
                    if (position != null && !position.isHidden()) {
                        acceptor = position.isForex() ? InstrumentTypeAcceptor.FOREX : PositionAcceptor.ALWAYS;
                        affectedSymbols.add(position.getUnderlyingSymbol());
                    }
                }

                if (acceptor != null) {
                    acceptorPanel = ppMap.get(acceptor);
                    boolean needExpand = false;
                    // A new panel is initialized before use and flagged so it gets expanded even
                    // on a soft update.
                    if (acceptorPanel == null) {
                        ppMap.put(acceptor, acceptorPanel = UIName.set(new PositionAcceptorPanel(cd,
                                acceptor, betaModel, null, panelList.getSizeModel(), false, PositionAcceptorPanel.PositionMode.POSITION),
                            "QSheetPositionAcceptorPanel.1"));

                        acceptorPanel.initialize();
                        needExpand = true;
                    }
                    // A hard reset regroups futures and reloads every position; a soft update only
                    // recalculates the underlying symbols collected above.
                    if (hard_reset) {
                        acceptorPanel.accept(account, PositionAcceptorPanel.groupFutures(CurrencyConverterProperty.getCurrencyConverter(cd),
                                positions, coercedStrikeCalculator));
                    } else {
                        acceptorPanel.recalculatePosition(account, affectedSymbols);
                    }

                    // The list is only rebuilt when the panel changes, avoiding a relayout on each
                    // update.
                    if (panelList != acceptorPanel.getParent()) { // show only this panel in the list
                        panelList.removeAll();
                        panelList.add(acceptorPanel);
                    }
                    if (hard_reset || needExpand) {
                        //Notice, that panel should be expanded after all accepting procedures
                        acceptorPanel.expandAll();
                    }
                    result = true;
                }
            }
            repaint();
        }
        // Hidden whenever no acceptor was chosen, including when the symbol, account or instrument
        // is missing.
        setVisible(result);
        if (acceptorPanel != null) {
            //update window's layout
            acceptorPanel.updateScrollPaneRows();
        }
        return result;
    }

    /**
     * Each of the four registered keys causes a full hard rebuild.
     */
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY || key == CurrentAccountProperty.KEY
                || key == UserProperties.KEY || key == PositionGroupManager.SYSTEM_STATE_KEY) {
            rebuild(true);
        }
    }

    /**
     * The account and affected symbols are not used; rebuild looks everything up again from the
     * context.
     */
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        rebuild(hard_reset);
    }

    public String getTitle() {
        AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        // The time comes from trading time, while getFileTimestamp uses the system clock.
        String time = CommonFormatters.formatDateTime(TradingTime.getMillis());
        if (as != null) {
            return String.format(TITLE_WITH_ACCOUNT, SymbolProperty.KEY.getValue(cd), as.getGUIName(), time);
        } else {
            return String.format(TITLE, SymbolProperty.KEY.getValue(cd), time);
        }
    }

    @NonNls
    public String getFileNameSuffix() {
        return "positions";
    }

    public long getFileTimestamp() {
        return System.currentTimeMillis();
    }

    public void exportTo(Exporter exporter) {
        // With a null acceptor, the lookup finds nothing because no null key is ever stored, so
        // nothing is exported.
        PositionAcceptorPanel acceptorPanel = ppMap.get(acceptor);
        if (acceptorPanel != null) {
            acceptorPanel.exportTo(exporter);
        }
    }

    /**
     * Only the symbol is checked, so an export can still write nothing when no panel is showing.
     */
    public boolean canExport() {
        return SymbolProperty.KEY.getValue(cd) != null;
    }
}
