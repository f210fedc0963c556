/*
 * Shows the current account's forex (GFT) positions as a vertical stack inside a grouping panel
 * list: a spacer, the forex position group when it accepts the positions, a cash/equity panel and
 * an account status panel. Changes to the current account, user settings and privacy mode, account
 * updates and alerts all lead back here. A hard change rebuilds the stack from the account's
 * positions. A soft change recalculates only the affected symbols and refreshes the two summary
 * panels. The forex position group is built once in the constructor and reused, and it can also be
 * exported as a table followed by a small two-column summary.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ForexAccountStatusPanel;
import com.fenvetro.tos.ui.user.pstate.ForexCashEquityPanel;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JPanel;

/**
 * The panel containing Forex positions table and panel with cash/equity and information about account status.
 */
public class GroupingForexPositionList extends JPanel implements PropertyListener, AlertListener, AccountListener {

    private final ContextDescriptor cd;

    private final GroupingPositionStatementPanelList panelList;

    /**
     * Created once and kept for the panel's lifetime; rebuildPanel only decides whether it sits in
     * the stack.
     */
    private final PositionAcceptorPanel fxAcceptorPanel;
    private final ForexCashEquityPanel fxEquityPanel;
    private final ForexAccountStatusPanel fxAccountPanel;
    /**
     * Spacer placed first in the stack, sized like the equity panel.
     */
    private final JPanel emptyPanel;

    // temporary variables
    private final List<Position> positions = new ArrayList<>();

    /**
     * Every child panel and listener is set up before the first rebuildPanel call, because that
     * call reads all of them.
     */
    public GroupingForexPositionList(ContextDescriptor cd) {
        this.cd = cd;
        panelList = UIName.set(new GroupingPositionStatementPanelList(cd, null), "GroupingForexPositionList.5");
        fxEquityPanel = UIName.set(new ForexCashEquityPanel(cd), "GroupingForexPositionList.1");
        fxAccountPanel = UIName.set(new ForexAccountStatusPanel(cd), "GroupingForexPositionList.3");
        fxAcceptorPanel = createPositionAcceptorPanel(cd, panelList.getSizeModel());
        emptyPanel = UIName.set(new JPanel(), "GroupingForexPositionList.6");
        emptyPanel.setPreferredSize(fxEquityPanel.getPreferredSize());

        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        add(panelList, gbc);

        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(PrivacyModeProperty.KEY, this);
        // Only updates for the account that is current at the moment of the update are passed on.
        // The filter looks the current account up on every call.
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd, account ->
            CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));
        accountAgent.setListener(this);
        new AlertAgent(cd).setListener(this);

        rebuildPanel(false);
    }

    private static PositionAcceptorPanel createPositionAcceptorPanel(ContextDescriptor cd,
        GroupingPositionStatementSizeModel sizeModel)
    {
        // The beta model works on a copy of the context that binds SymbolProperty.KEY, so symbol
        // changes elsewhere do not reach it. The group is built from the first rule of the FOREX
        // chain, and its beta listener does nothing.
        ContextDescriptor disabledBetaCd = new ContextDescriptor(cd);
        disabledBetaCd.bind(SymbolProperty.KEY);
        BetaWeightingModel disabledBetaModel =
            new BetaWeightingModel(disabledBetaCd, AcceptorGroupingRule.FOREX.getChain(cd).get(0).getConfigurationName());
        BetaWeightingModel.WeakBetaWeightingListener weakBetaWeightingListener =
            new BetaWeightingModel.WeakBetaWeightingListener() {
                @Override
                public void betaWeightingChanged() {}
            };
        PositionAcceptorPanel acceptorPanel = UIName.set(new PositionAcceptorPanel(new ContextDescriptor(cd),
            AcceptorGroupingRule.FOREX.getChain(cd).get(0), disabledBetaModel, weakBetaWeightingListener, sizeModel,
            false, PositionAcceptorPanel.PositionMode.CUSTOM_GROUP_POSITION),
            "GroupingForexPositionList.2");
        // The panel must be initialized before it is first used by accept in rebuildPanel.
        acceptorPanel.initialize(true);
        return acceptorPanel;
    }

    public void selectEntities(Predicate<BalanceEntity> selector) {
        fxAcceptorPanel.selectEntities(selector);
    }

    @Override
    public void alertsChanged(Collection<AlertData> alerts) {
        Util.trueRepaint(this);
    }

    /**
     * Expands/collapses the forex position group.
     */
    public void setExpandedDropDownFor(String symbol, boolean expand) {
        PositionAcceptorPanel forexPanel = getForexPositionPanel();
        if (forexPanel != null)
            forexPanel.setExpandedDropDownFor(symbol, expand);
    }

    @Override // from AccountListener
    public void accountChanged(boolean hardReset, Account updatedAccount, Set<String> affectedSymbols) {
        // A hard reset for another account still gets through when the current account id is -1,
        // that is, when no concrete account is selected. Every other update for another account is
        // ignored.
        boolean accountChanged = !CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(updatedAccount.getAccountKey());
        if (accountChanged && (!hardReset || CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId() != -1))
            return;

        // A hard reset rebuilds the whole stack. Otherwise only the affected symbols are
        // recalculated and the summary panels are refreshed, and the stack is left as it is.
        if (hardReset) {
            rebuildPanel(true);
        } else {
            Account account = AccountAgent.getCurrentAccount(cd);
            PositionAcceptorPanel forexPanel = getForexPositionPanel();
            if (forexPanel != null)
                forexPanel.recalculatePosition(account, affectedSymbols);
            fxEquityPanel.updateAccount(account);
            fxAccountPanel.updateAccount(account);
        }
    }

    /**
     * Returns null when there is no current account. Callers such as canExport and
     * setExpandedDropDownFor depend on this null check.
     */
    public PositionAcceptorPanel getForexPositionPanel() {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null)
            return null;
        return fxAcceptorPanel;
    }

    @Override // from PropertyListener
    public void propertyFired(PropertyKey<?> key) {
        // A change of the current account is handled as a hard rebuild, which also refreshes the
        // column list. A change of user or privacy settings is a soft rebuild.
        if (key == CurrentAccountProperty.KEY) {
            rebuildPanel(true);
        } else if (key == UserProperties.KEY || key == PrivacyModeProperty.KEY) {
            rebuildPanel(false);
        }
    }

    private void rebuildPanel(boolean hardReset) {
        Account account = AccountAgent.getCurrentAccount(cd);
        // With no account, the summary panels are cleared, but the components already in panelList
        // stay in place.
        if (account == null) {
            fxEquityPanel.updateAccount(null);
            fxAccountPanel.updateAccount(null);
            return;
        }
        if (hardReset)
            panelList.getSizeModel().updateColumnList();
        // The reused positions list is refilled with GFT positions sorted by symbol and account,
        // and then given to the acceptor panel.
        positions.clear();
        positions.addAll(account.getPositionsBySystem(AccountSystem.GFT));
        Collections.sort(positions, Position.SYMBOL_ACCOUNT_COMPARATOR);
        List<Component> components = new ArrayList<>();
        // An empty forex account gives an empty component list, so the panel list ends up with no
        // components.
        if (account.hasNotEmptyForexAccount()) {
            components.add(emptyPanel);
            PositionAcceptorPanel forexPanel = getForexPositionPanel();
            // The account is known to be non-null here, so forexPanel is not null.
            if (forexPanel.accept(account, positions))
                components.add(forexPanel);
            components.add(fxEquityPanel);
            components.add(fxAccountPanel);
        }
        int n = components.size();
        Component[] comps = panelList.getComponents();
        // The children are compared by identity and in order. For example, the old stack is
        // [spacer, group, equity, status] and the group now rejects the positions. The new list
        // then has 3 entries, the lengths differ, and the list is rebuilt. A hard reset always
        // rebuilds.
        boolean same = !hardReset && comps.length == n;
        for (int i = 0; same && i < n; i++)
            if (comps[i] != components.get(i))
                same = false;
        if (!same) {
            panelList.removeAll();
            for (int i = 0; i < n; i++)
                panelList.add(components.get(i));
        }
        fxEquityPanel.updateAccount(account);
        fxAccountPanel.updateAccount(account);
        // A repaint happens only when the component set changed. Plain value updates are left to
        // the panels themselves.
        if (!same)
            Util.trueRepaint(this);
    }

    public void exportForex(Exporter exporter) {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null || !account.hasNotEmptyForexAccount())
            return;

        // The position group is written first. It is followed by a two-row table with an invisible
        // header: the margin column's complementary value name with the equity value, then the
        // status detail with the status value.
        if (canExport()) {
            this.getForexPositionPanel().exportTo(exporter);
            exporter.beginTable(TableStyle.NORMAL, "");
            exporter.beginHeader(HeaderStyle.INVISIBLE);
            exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
            exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
            exporter.endHeader();
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, MarginColumn.getCurrent(cd).getForexComplementaryValueName());
            exporter.addTextCell(CellStyle.NORMAL, fxEquityPanel.getValue());
            exporter.endRow();
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, fxAccountPanel.getStatusDetail());
            exporter.addTextCell(CellStyle.NORMAL, fxAccountPanel.getStatusValue());
            exporter.endRow();
            exporter.endTable();
        }
    }

    /**
     * False when there is no current account or when the position group itself cannot export.
     */
    public boolean canExport() {
        PositionAcceptorPanel forexPanel = getForexPositionPanel();
        return forexPanel != null && forexPanel.canExport();
    }
}
