/*
 * Supplies the two table models behind the forex account summary: a title model holding only the
 * FX_BP rule, whose label is passed in explicitly, and a main model holding seven other FX rules.
 * setAccount pushes the same account into both models, and isVisible shows the summary only when
 * the main model's account has a forex account.
 */
package com.fenvetro.tos.ui.user.accntstmt.forex;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.AbstractSummaryModel;
import com.fenvetro.tos.ui.user.accntstmt.SummaryTableModel;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

import javax.swing.table.TableModel;

/**
 * The <code>ForexSummaryModel</code> class provides data for Forex Statements tab summary panel
 */
public class ForexSummaryModel extends AbstractSummaryModel {

    private final SummaryTableModel titleModel;
    private final SummaryTableModel mainModel;

    public ForexSummaryModel(ContextDescriptor cd) {
        AccountDisplayingRule[] rulesForTitle = {AccountDisplayingRule.FX_BP};
        AccountDisplayingRule[] rules = {AccountDisplayingRule.FX_CASH, AccountDisplayingRule.FX_UPL,
            AccountDisplayingRule.FX_FPL, AccountDisplayingRule.FX_EQUITY, AccountDisplayingRule.FX_MARGIN,
            AccountDisplayingRule.FX_RISK_LEVEL, AccountDisplayingRule.FX_YEAR_COMM};
        titleModel = new SummaryTableModel(cd, rulesForTitle,
            new String[] { AccountDisplayingRule.FX_BP.getLabel(true) });
        mainModel = new SummaryTableModel(cd, rules);
    }

    @Override
    protected TableModel getTitleModel() {
        return titleModel;
    }

    @Override
    protected TableModel getMainModel() {
        return mainModel;
    }

    @Override
    protected void setAccount(Account account) {
        setAccount(account, titleModel);
        setAccount(account, mainModel);
    }

    /**
     * Only the main model's account is read, since setAccount keeps both models on the same
     * account; a null account hides the summary.
     */
    @Override
    protected boolean isVisible() {
        return mainModel.getAccount() != null && mainModel.getAccount().hasForexAccount();
    }
}
