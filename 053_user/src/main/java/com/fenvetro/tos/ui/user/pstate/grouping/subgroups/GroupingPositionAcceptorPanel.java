/*
 * Specializes the grouping position panel for one positions subgroup. The subgroup goes to the
 * base panel and is also kept here for three uses: a balance table factory built once and shared
 * by every drop-down this panel creates, a column configurator titled with the subgroup name, and
 * an icons provider that asks the trading icons central for subgroup-specific side icons. Acceptor
 * configuration updates are ignored, since subgroups take no configuration.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.pstate.BalanceTableFactory;
import com.fenvetro.tos.ui.user.pstate.DefaultBalanceTableFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementDropDown;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementIconsProvider;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementSizeModel;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.SubgroupPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.SubgroupColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import javax.swing.Icon;

public class GroupingPositionAcceptorPanel extends PositionAcceptorPanel {
    private static final String COLUMNS_OF_GROUP = getString_u("usermonitor.pstate.grouping.subgroups.GroupingPositionAcceptorPanel.ColumnsOfGroup", "Columns of group '%s'");

    private final SubgroupPositionAcceptor subgroupAcceptor;
    private final PositionsSubgroup subgroup;

    private final BalanceTableFactory balanceTableFactory;

    public GroupingPositionAcceptorPanel(ContextDescriptor cd, SubgroupPositionAcceptor modelAcceptor,
                                         BetaWeightingModel betaModel, BetaWeightingModel.WeakBetaWeightingListener betaModelListener,
                                         GroupingPositionStatementSizeModel sizeModel,
                                         boolean subtotalsAllowed,
                                         PositionAcceptorPanel.PositionMode mode, PositionsSubgroup subgroup)
    {
        super(cd, modelAcceptor, betaModel, betaModelListener, sizeModel, subtotalsAllowed, mode, subgroup);
        this.subgroup = subgroup;
        this.subgroupAcceptor = modelAcceptor;
        // Built once per panel, so every drop-down returned by createGroupingPStateDropDown
        // receives this same factory instance.
        balanceTableFactory = new DefaultBalanceTableFactory(subgroup);
    }

    @Override protected ColumnListConfigurator createLafConfigurator() {
        // The configurator is parented to the detached frame found for the context, and its title
        // is formatted from the subgroup name, so with the default text a subgroup named Hedges
        // gives Columns of group 'Hedges'.
        DetachedFrame parent = DetachedFrame.lookup(cd);
        String title = String.format(COLUMNS_OF_GROUP, subgroup.getName());
        return set(new SubgroupColumnListConfigurator(cd, parent, title, null, subgroup, subgroupAcceptor), "GroupingPositionAcceptorPanel.2");
    }

    // positions subgroups does not support configuration
    @Override protected void updateAcceptorConfiguration(String configuration) {
    }

    @Override protected GroupingPositionStatementDropDown createGroupingPStateDropDown(
        Account account, Position position, BetaWeightingModel betaModel,
        GroupingPositionStatementSizeModel sizeModel, PositionAcceptor modelAcceptor)
    {
        // The drop-down is subclassed only to replace its icons provider; the account, position,
        // models and shared balance table factory are passed through unchanged.
        return set(new GroupingPositionStatementDropDown(cd, account, position, betaModel, sizeModel, modelAcceptor, balanceTableFactory) {
            @Override protected GroupingPositionStatementIconsProvider createIconsProvider() {
                // The outer class name qualifies cd so the panel's context is used inside the
                // nested anonymous classes, while this here is the drop-down being created.
                return new GroupingPositionStatementIconsProvider(GroupingPositionAcceptorPanel.this.cd, this) {
                    // The side icon depends on the subgroup as well as the position, and is null
                    // when no trading icons central is registered for the context.
                    @Override public Icon getSideIcon() {
                        TradingIconsCentral central = TradingIconsCentral.lookup(GroupingPositionAcceptorPanel.this.cd);
                        return central == null ? null : central.getSubgroupOrderSideIcon(subgroup, getPosition());
                    }

                    // Unlike the side icon, the autotrade icon is looked up by position alone, and
                    // is again null when there is no trading icons central.
                    @Override public Icon getAutoTradeIcon() {
                        TradingIconsCentral central = TradingIconsCentral.lookup(GroupingPositionAcceptorPanel.this.cd);
                        return central == null ? null : central.getAutotradeIcon(getPosition());
                    }
                };
            }
        }, "GroupingPositionAcceptorPanel.1");
    }
}
