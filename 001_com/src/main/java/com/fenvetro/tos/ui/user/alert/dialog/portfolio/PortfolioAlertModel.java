/*
 * Holds the portfolio alert dialog's state: the selected account item, the selected condition
 * item, and one OrderDataNode in the entity agent that represents the alert being edited. Account
 * selection travels through ACCOUNT_KEY on the context descriptor. propertyFired either keeps the
 * current node or rebuilds it with the new account's default condition. The data provider reads
 * the current field at call time, so the entity agent and threshold table always see the latest
 * choice. getConfiguredAlerts turns the node into AlertData, applies the offset price and invert
 * flag, and passes the result through ProfitLossAlertInverter.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountItem;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmationDialog;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.ProfitLossAlertInverter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PortfolioAlertModel extends AlertModel implements PropertyListener, AccountListener {
    public static final PropertyKey<AccountItem> ACCOUNT_KEY = new AlwaysFirePropertyKey<>(AccountItem.class, false);
    /**
     * Set when an existing alert is loaded. The panel's options section listens on this key.
     */
    public static final PropertyKey<OrderDataNode> CONTEXT_KEY = new AlwaysFirePropertyKey<>(OrderDataNode.class, false);
    private final EditorEntityAgent entityAgent;
    private final AccountAgent agent;
    private final PortfolioAccountComboModel accountComboModel;
    private AccountItem account;
    private PortfolioAlertFieldItem field;

    /**
     * Reads field lazily instead of capturing it, so setField, propertyFired and setAlertContext
     * take effect without rewiring. It exists before the constructor assigns field, so it must not
     * be queried until then.
     */
    private final PortfolioAlertFieldDataProvider dataProvider = new PortfolioAlertFieldDataProvider() {
        @Override
        public boolean isInvertValue() {
            return field.isInvertValue();
        }

        @Override
        public AlertField getField() {
            return field.getField();
        }
    };

    /**
     * The order matters: keys are bound before a listener is added, and the account is resolved
     * before the default field, which reads it. Only then is ACCOUNT_KEY published. If that set
     * reaches propertyFired, the value equals account, so the node is only refreshed.
     */
    public PortfolioAlertModel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(cd, alertOptionsModel);
        this.accountComboModel = new PortfolioAccountComboModel(cd);
        this.agent = new AccountAgent(cd);
        agent.setListener(this);
        entityAgent = new PortfolioEntityAgent(cd, dataProvider);
        cd.bind(ACCOUNT_KEY);
        cd.bind(CONTEXT_KEY);
        cd.addListener(ACCOUNT_KEY, this);
        // Starts from the current non-forex account.
        setAccount(getCurrentAccount(cd, false).getAccountId(), false);
        this.field = PortfolioAlertFieldItem.getDefaultAlertFieldItem(account.getAccount());
        ACCOUNT_KEY.setValue(cd, account);
    }

    @Override
    protected java.util.List<AlertData> getConfiguredAlerts() {
        // Assumes the entity list holds at least one node, which refreshAccountData or
        // setOrderEntity supply.
        OrderDataNode dataNode = entityAgent.getEntityList().get(0);
        AlertData alert = dataNode.convertAsAlert();
        // The plain price is replaced by the threshold with its offset applied.
        alert.setPrice(dataNode.getAlertPriceWithOffset());
        alert.setUseInvertThreshold(field.isInvertValue());
        // The inverter may return a different object, so the result is reassigned before it is
        // wrapped.
        alert = ProfitLossAlertInverter.invertPLAlert(alert);
        return Collections.singletonList(alert);
    }

    @Override
    public void setOrderEntity(OrderDataNode oldAlert) {
        super.setOrderEntity(oldAlert);
        field = PortfolioAlertFieldItem.getItem(oldAlert.getAlertField(), oldAlert.useAlertInvertThreshold());
        setAccount(oldAlert.getAccountId(), field.isForex());
        ACCOUNT_KEY.setValue(cd, account);
        entityAgent.setEntities(Collections.singletonList(oldAlert));
        CONTEXT_KEY.setValue(cd, oldAlert);
    }

    @Override
    public void setAlertContext(AlertActionContext actionContext) {
        // Preconditions: the context must be a PortfolioAlertActionContext, and any field it
        // carries must be a portfolio field. Otherwise IllegalStateException is thrown.
        if (!(actionContext instanceof PortfolioAlertActionContext)) {
            throw new IllegalStateException();
        }
        if (actionContext.getAlertField() != null && !actionContext.getAlertField().isPortfolio()) {
            throw new IllegalStateException();
        }

        super.setAlertContext(actionContext);
        int accountId = actionContext.getAccountId();

        boolean useForex = false;
        if (actionContext.getAlertData() != null) {
            useForex = actionContext.getAlertData().getField().isForex();
        }
        // An explicit alert field overrides the forex choice taken from the alert data when both
        // are present.
        if (actionContext.getAlertField() != null) {
            useForex = actionContext.getAlertField().isForex();
        }
        // A positive id is looked up through the account agent. Otherwise the current account is
        // used. For example, id 0 with a forex field resolves getCurrentAccount(cd, true).
        setAccount(accountId > 0 ? agent.getAccount(accountId).getAccountId() : getCurrentAccount(cd, useForex).getAccountId(), useForex);

        // Falls back to the account's default condition when the context has no matching field and
        // flag.
        PortfolioAlertFieldItem newField = PortfolioAlertFieldItem.getItem(actionContext.getAlertField(), actionContext.useAlertInvertThreshold());
        if (newField != null) {
            this.field = newField;
        } else {
            this.field = PortfolioAlertFieldItem.getDefaultAlertFieldItem(account.getAccount());
        }

        // A fresh node is built before publishing the account. When alert data is present,
        // setOrderEntity then replaces that node with one made from the data.
        refreshAccountData(true);
        ACCOUNT_KEY.setValue(cd, account);

        if (actionContext.getAlertData() != null) { // this case can be used for recreation of alert
            setOrderEntity(OrderDataNode.valueOf(actionContext.getAlertData()));
        }

    }

    @Override
    public void reset() {
        refreshAccountData(true);
    }

    protected void setAccount(int accountId, boolean useForex) {
        this.account = accountComboModel.getAccountItem(accountId, useForex);
    }

    public PortfolioAlertFieldDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> strings) {
        if (this.account != null && this.account.getAccount().equals(account.getSummary()) && !hardReset) {
            refreshAccountData(false);
        }
    }

    public PortfolioAlertFieldItem getField() {
        return field;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // When the same account is fired again, the node is kept. When the account differs, the
        // model adopts it, switches to that account's default condition, and starts a new node so
        // values from the old account do not carry over.
        if (key == ACCOUNT_KEY) {
            AccountItem value = ACCOUNT_KEY.getValue(cd);
            if (account.equals(value)) {
                refreshAccountData(false);
            } else {
                this.account = value;
                this.field = PortfolioAlertFieldItem.getDefaultAlertFieldItem(account.getAccount());
                refreshAccountData(true);
            }
        }
    }

    /**
     * Changing the condition always starts a new node.
     */
    public void setField(PortfolioAlertFieldItem field) {
        this.field = field;
        refreshAccountData(true);
    }

    public AccountSummary getAccount() {
        return account.getAccount();
    }

    public EditorEntityAgent getEntityAgent() {
        return entityAgent;
    }

    /**
     * When reset is true, or no node exists yet, a new empty AlertData node is created. Otherwise
     * the first node is reused. Either way it gets the current account key and field and becomes
     * the only entity.
     */
    private void refreshAccountData(boolean reset) {
        EntityList<OrderDataNode> entityList = entityAgent.getEntityList();
        OrderDataNode orderDataNode = reset || entityList == null || entityList.isEmpty() ?
                OrderDataNode.valueOf(new AlertData()) : entityList.get(0);

        orderDataNode.setAccountKey(account.getAccount().getAccountKey());
        orderDataNode.setAlertField(field.getField());
        entityAgent.setEntities(Collections.singletonList(orderDataNode));
    }

    PortfolioAccountComboModel getAccountComboModel() {
        return accountComboModel;
    }

    /**
     * Tries three sources in turn, treating null or id -1 as having no account: the account
     * agent's current account, which ignores isForex; then the order confirmation dialog's current
     * account for that forex flag; then the first visible summary that passes isApplicable. The
     * result can still be null.
     */
    private static AccountSummary getCurrentAccount(ContextDescriptor cd, boolean isForex) {
        AccountSummary account = AccountAgent.getCurrentAccount(cd).getSummary();
        if (account == null || account.getAccountId() == -1)
            account = OrderConfirmationDialog.getCurrentAccount(cd, null, isForex);
        if (account == null || account.getAccountId() == -1) {
            account = VisibleAccountSummaryListAlwaysFireProperty.KEY.getValue(cd).stream()
                    .filter(as -> isApplicable(as, isForex))
                    .findFirst()
                    .orElse(null);
        }
        return account;
    }

    private static boolean isApplicable(AccountSummary as, boolean isForex) {
        // For example, isForex true with an account that has no assigned forex account gives
        // false. Id -1 never qualifies.
        return as.getAccountId() != -1 && isForex == as.hasAssignedForexAccount();
    }


}
