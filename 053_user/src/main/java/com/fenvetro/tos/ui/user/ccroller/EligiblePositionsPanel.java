/*
 * Shows the open positions of the current account that qualify for covered-call rolling, each
 * followed by its qualifying option balances. The nested acceptor decides which positions pass and
 * which balances go under each one. It asks a resolver built over the context's strategies for
 * balances with a working strategy and for balances that can be rolled now. rebuild feeds the
 * account's grouped positions through the acceptor panel and shows a centred message instead of
 * the grid when nothing is accepted. The chosen optional columns are kept in preferences under one
 * fixed layout name.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyCreateActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.StrategiesProviderImpl;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.PositionBalancesFilter;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.qsheet.GridTraderPositionAcceptorPanel;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class EligiblePositionsPanel extends GridTraderPositionAcceptorPanel {

    // =================================== Static fields ====================================================

    public static final PropertyKey<Boolean> ELIGIBLE_POSITIONS_KEY = new PropertyKey<Boolean>(Boolean.class);

    /**
     * Used as a row count, not a column count: rebuild caps the grid at this many rows, so a row
     * height of 20 gives a 200-pixel maximum.
     */
    private static final int COLUMNS_COUNT = 10;

    private static final String GUI_TITLE = LocalizerHook.getString_u(
        "usermonitor.ccroller.EligiblePositionsPanel.GuiTitle", "Eligible Positions");

    @NonNls
    private static final String LAYOUT_NAME = "ELIGIBLE POSITIONS";

    public static final String NO_POSITIONS = LocalizerHook.getString_u(
        "usermonitor.ccroller.EligiblePositionsPanel.NoPositions",
        "There are no eligible covered call positions on this account.");

    private static final String ELIGIBLE_CCR_POSITION = LocalizerHook.getString_u(
        "usermonitor.ccroller.EligibleCCRollingPosinionAcceptor.EligibleCcrPosition", "Eligible CCR Position");

    // =================================== State ====================================================

    private final JComponent content;
    /**
     * Takes the grid's place in the acceptor panel whenever rebuild accepts no position.
     */
    private final JLabel noPositionsLabel = UIName.set(new JLabel(NO_POSITIONS), "EligiblePositionsPanel.1");

    // =================================== Constructor ====================================================

    public EligiblePositionsPanel(ContextDescriptor cd) {
        // The acceptor passed here is the one the inherited acceptor field refers to, so it both
        // filters positions and supplies the column configuration.
        super(cd, new EligibleCCRollingPosinionAcceptor(), PositionAcceptorPanel.PositionMode.CUSTOM_POSITION);
        // The key is bound on this context before its value is set to true.
        cd.bind(ELIGIBLE_POSITIONS_KEY);
        ELIGIBLE_POSITIONS_KEY.setValue(cd, true);
        // An eligible position offers a new rolling strategy, or the replacement of its working one.
        RollingStrategyCreateActionItem.registerCreateStrategy(cd);
        RollingStrategyCreateActionItem.registerReaplaceStrategy(cd);
        // The grid component is saved before the first rebuild, because rebuild may replace the
        // panel's content with the message label and needs this reference to put the grid back
        // later.
        content = acceptorPanel.getContent();
        rebuild();
    }

    // =================================== Interface methods ====================================================

    @Override
    public boolean rebuild() {
        // With no current account, or no grid, the display is left untouched and false is
        // returned.
        AccountKey ak = CurrentAccountProperty.KEY.getAccountKey(cd);
        Account account = AccountAgent.getAccount(cd, ak);
        boolean result = false;
        if (account != null && content != null) {
            CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
            // Futures are grouped with the currency converter and the inherited strike calculator
            // before acceptance; accept reports whether at least one position passed.
            result = acceptorPanel.accept(account,
                PositionAcceptorPanel.groupFutures(currencyConverter, account.getTotalAllPositions(),
                    coercedStrikeCalculator));
            ((RubberScrollPane) content).setMaxHeight(COLUMNS_COUNT * LAFUtil.getRowHeight());
            noPositionsLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // Swaps between grid and message on every rebuild, so the message goes away once a
            // position qualifies again.
            acceptorPanel.setContent(result ? content : noPositionsLabel);
            repaint();
        }
        return result;
    }

    @Override
    public void reset() {
        // A null configuration is the same value loadConfiguration passes when nothing is stored,
        // so reset and an empty preferences node give the same columns.
        acceptor.setColumnsConfiguration(null);
        getSizeModel().updateColumnList();
        // The group manager is told afterwards, so other views built from this acceptor pick up
        // the restored columns.
        PositionGroupManager.lookup(cd).configuartionChanged(acceptor);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Written under the layout name that loadConfiguration reads, so a stored node
        // round-trips.
        node.put(getLayoutName(), acceptor.getOptionalColumns(cd));
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // A missing entry yields null and therefore the default columns.
        acceptor.setColumnsConfiguration(node.get(getLayoutName(), null));
        getSizeModel().updateColumnList();
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    // =================================== Private Classes ====================================================

    private static class EligibleCCRollingPosinionAcceptor extends PositionAcceptor implements PositionBalancesFilter {

        EligibleCCRollingPosinionAcceptor() {
            // The middle argument is the default optional-column list.
            super(ELIGIBLE_CCR_POSITION, "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE", "Eligible CCR Position");
        }

        @Override
        public String getGuiTitle() {
            return GUI_TITLE;
        }

        @Override
        public boolean accept(ContextDescriptor cd, Position position) {
            // The same two checks open getBalances, so a position accepted here also gets a
            // non-empty balance list there.
            Balance underlying = position.getUnderlying();
            if (!CCREligiblePositionResolver.isValidUnderlying(underlying))
                return false;
            Account account = AccountAgent.getAccount(cd, position.getAccountKey().getAccountId());
            if (account == null)
                return false;
            // A new resolver is built on each call, so it reflects the context's strategies at the
            // time of the call.
            CCREligiblePositionResolver resolver = CCREligiblePositionResolver
                .createProjectedAccountResolver(new StrategiesProviderImpl(cd));
            // A position passes if it has a working rolling strategy or a balance eligible at the
            // current time; the eligibility check runs only when no working strategy is found.
            return !resolver.getBalancesWithWorkingStrategy(account, position).isEmpty() ||
                !resolver
                    .filterEligibleRollingBalances(account, position, System.currentTimeMillis()).isEmpty();
        }

        @Override
        public PositionBalancesFilter getSpecificGrouping(ContextDescriptor cd) {
            // Returns itself, so the balance rows under each position come from getBalances below.
            return this;
        }

        @Override
        public List<Balance> getBalances(ContextDescriptor cd, Position position) {
            Balance underlying = position.getUnderlying();
            if (!CCREligiblePositionResolver.isValidUnderlying(underlying)) {
                return Collections.emptyList();
            }
            Account account = AccountAgent.getAccount(cd, position.getAccountKey().getAccountId());
            if (account == null) {
                return Collections.emptyList();
            }
            CCREligiblePositionResolver resolver = CCREligiblePositionResolver
                .createProjectedAccountResolver(new StrategiesProviderImpl(cd));
            List<Balance> working = resolver.getBalancesWithWorkingStrategy(account, position);
            List<Balance> eligible = resolver
                .filterEligibleRollingBalances(account, position, System.currentTimeMillis());
            if (working.isEmpty() && eligible.isEmpty()) {
                return Collections.emptyList();
            }
            // Removes from the eligible list any balance that also has a working strategy, so such
            // a balance is listed once, among the working ones.
            eligible.removeAll(working);
            // One extra slot is reserved for the underlying added after sorting.
            List<Balance> balances = new ArrayList<>(working.size() + eligible.size() + 1);
            balances.addAll(working);
            balances.addAll(eligible);
            Collections.sort(balances, CCREligiblePositionResolver.OPEN_TIME_COMPARATOR);
            // The underlying is inserted after the sort so it always heads the list; with working
            // [B] and eligible [A, B], eligible becomes [A], the pair is sorted by open time, and
            // the result is [underlying, then A and B in open-time order].
            balances.add(0, position.getUnderlying());
            return balances;
        }
    }
}
