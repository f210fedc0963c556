/*
 * Owns the three table models of a position statement and their entities: a title model with one
 * header entity, a balance model over a changeable entity list, and a "selected totals" model with
 * one combined entity. setPosition rebuilds all three from a position. It loads the header,
 * creates one balance entity per grouped balance, and loads every balance into the totals entity.
 * The drop-down and PositionStatementPanel both read these models, and the panel later overwrites
 * the totals entity with the user's row selection.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains all models from the {@code PositionStatementPanel}.
 */
public class PositionStatementPanelModel {

    private final ContextDescriptor cd;
    private final BetaWeightingModel betaModel;
    private final PositionStatementSizeModel sizeModel;

    private final TosNodeTableModel<BalanceEntity> balanceModel;
    private final TosNodeTableModel<PositionHeaderEntityImpl> titleModel;
    private final PositionHeaderEntityImpl titleEntity;
    private final TosNodeTableModel<BalanceEntity> selectedModel;
    private final BalanceEntity selectedEntity;

    /**
     * The list is created at the field, so it already exists when the constructor builds
     * balanceModel over it. setPosition then swaps its contents instead of building a new model.
     */
    private final ArrayEntityList<BalanceEntity> balanceEntityList = new ArrayEntityList<>();

    public PositionStatementPanelModel(ContextDescriptor cd, BetaWeightingModel betaModel,
                                       PositionStatementSizeModel sizeModel)
    {
        this.cd = cd;
        this.betaModel = betaModel;
        this.sizeModel = sizeModel;

        balanceModel = PositionStatementPanelUtil.createTableModel(cd, balanceEntityList, sizeModel.getBalanceColumnList());

        // Create "Selected totals" entity
        selectedEntity = new BalanceEntity(AccountAgent.getCurrentAccount(cd), CurrencyConverterProperty.getCurrencyConverter(cd), betaModel);
        // The totals model wraps its single entity, so refreshing it redraws one row.
        selectedModel = PositionStatementPanelUtil.createTableModel(cd, selectedEntity, sizeModel.getSelectedColumnList());

        // Create "Position" entity
        titleEntity = new PositionHeaderEntityImpl(AccountAgent.getCurrentAccount(cd), CurrencyConverterProperty.getCurrencyConverter(cd), betaModel);
        // createTitleModel also registers a property listener that keeps the header's ITM day
        // count current.
        titleModel = PositionStatementPanelUtil.createTitleModel(cd, titleEntity, sizeModel.getTitleColumnList());
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public PositionStatementSizeModel getSizeModel() {
        return sizeModel;
    }

    public TosNodeTableModel<BalanceEntity> getBalanceModel() {
        return balanceModel;
    }

    public TosNodeTableModel<PositionHeaderEntityImpl> getTitleModel() {
        return titleModel;
    }

    public BalanceEntity getSelectedEntity() {
        return selectedEntity;
    }

    public TosNodeTableModel<BalanceEntity> getSelectedModel() {
        return selectedModel;
    }

    public ArrayEntityList<BalanceEntity> getBalanceEntityList() {
        return balanceEntityList;
    }

    /**
     * Only fires data-changed on each model; no entity is rebuilt here.
     */
    public void recalculatePosition() {
        titleModel.fireTableDataChanged();
        balanceModel.fireTableDataChanged();
        selectedModel.fireTableDataChanged();
    }

    public void setPosition(Position position) {
        // A null position gives a null account, which is then set on both the header and totals
        // entities.
        Account account = position == null ? null : AccountAgent.getAccount(cd, position.getAccountKey());
        // The singleton may hold null, so this list is empty for a null position and has one
        // element otherwise.
        List<Position> nonNullPositions = PositionStatementPanelUtil.getNonNullPositions(Collections.singleton(position));

        // Setup "Positions" entity
        titleEntity.setAccount(account);
        titleEntity.setPositions(nonNullPositions, PositionStatementPanelUtil.getFullQuotes(cd, nonNullPositions));
        titleModel.fireTableDataChanged();

        List<BalanceEntity> newBalanceEntities = new ArrayList<>();
        if (position != null) {
            PositionGrouping grouping = PositionGrouping.getCurrent(cd);
            CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
            if (grouping == PositionGrouping.ORDER_ID) { // order id grouping falls back to trade time grouping
                grouping = PositionGrouping.TRADE_TIME;
            }
            // The balances come from the current grouping, which is never ORDER_ID at this point.
            List<Balance> balances = grouping.getBalances(cd, position);

            // Beta price is taken from the updated quote of the underlying symbol
            double betaPrice = FullQuoteBetaAgent.getUpdatedQuote(cd, position.getUnderlyingSymbol()).getBetaPrice(Utils.getOms(cd));
            // Sized to all balances, including a skipped first one, whose slot stays 0.0.
            double[] totalBetaPrice = new double[balances.size()];
            int markItmDays = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
            for (int i = 0; i < balances.size(); i++) {
                Balance balance = balances.get(i);
                // Only index 0 is checked. For example, [hidden product balance, A, B] gives two
                // row entities and totalBetaPrice = [0.0, p, p].
                if (i == 0 && balance.isHidden() && balance.getInstrument().isProduct())
                    continue;
                BalanceEntity balanceEntity = new BalanceEntity(account, currencyConverter, betaModel);
                // Each row entity gets exactly one balance, which
                // PositionStatementPanel.valueChanged relies on when it reads get(0).
                balanceEntity.updateBalances(Collections.singletonList(balance), new double[]{ betaPrice }, position);
                balanceEntity.setMarkITM(markItmDays);
                newBalanceEntities.add(balanceEntity);
                totalBetaPrice[i] = betaPrice;
            }

            // The totals entity receives every grouped balance, including a first one skipped for
            // the rows.
            selectedEntity.updateBalances(balances, totalBetaPrice, position);
        } else {
            selectedEntity.updateBalances(Collections.emptyList(), new double[]{}, null); // this will make "selected totals" row empty
        }

        selectedEntity.setAccount(account);
        // The rows are replaced after the totals are loaded, and then the totals model is
        // refreshed.
        balanceEntityList.setEntities(newBalanceEntities);
        selectedModel.fireTableDataChanged();
    }
}
