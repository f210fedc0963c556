package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.AccountStatementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManagerListener;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Manager for cash-balances of new oms.
 */
public class NewCashPeriodManager extends CashBalancePeriodManager {

    private static final Comparator<Statement> CASH_STMT_COMPARATOR = new Statement.CashStatementComparator();
    /**
     * Keeps a short history of sent parameters so quick resends produce no second request.
     */
    private final UniqueRequestFactory requestFactory;

    public NewCashPeriodManager(@NotNull ContextDescriptor cd, @NotNull CashPeriodManagerListener listener) {
        super(cd, CASH_STMT_COMPARATOR, listener);
        requestFactory = new UniqueRequestFactory(this, cd);
    }

    @Override
    public void onDbPriceChanged(Integer dayId) {
        if (listener.getDisplayMode(null) == CashPeriodManagerListener.DisplayMode.CASH_AND_FUTURES) {
            // Price changes are only handled in the cash and futures display mode.
            super.onDbPriceChanged(dayId);
        }
    }

    @Override
    public void requestCompleted(Request request) {
        super.requestCompleted(request);
        // Remove the completed request from history, so resends of future requests for the same params will not suppress them.
        requestFactory.remove(request);
    }

    @Override
    protected void doSendRequest(int fromDayId, int toDayId, AccountSummary as, Currency currency, AccountVersion toSend) {
        final Object[] params = {toSend, fromDayId, toDayId, currency};
        // The display mode picks the server method. CASH sends directly with this manager as
        // listener. CASH_AND_FUTURES goes through statementRequest keyed by toSend.
        switch (listener.getDisplayMode(as.getAccountKey())) {
        case CASH:
            // We suppress sending the same request if it is resent quickly.
            requestFactory.create(AccountStatementDescriptor.GET_CASH_STATEMENTS, params)
                .ifPresent(request -> request.setListener(this).send());
            break;
        case CASH_AND_FUTURES:
            // We suppress sending the same request if it is resent quickly.
            requestFactory.create(AccountStatementDescriptor.GET_STATEMENT_CURRENCY, params)
                .ifPresent(request -> statementRequest.send(toSend, request));
            break;
        // Any other display mode sends nothing.
        default: break;
        }
    }

    @Override
    protected boolean hasSufficientPermissions(AccountKey accountKey) {
        // No feature permissions are checked here.
        return true;
    }

    @Override
    protected boolean usesRequestMethod(BeanMethod requestMethod) {
        return requestMethod == AccountStatementDescriptor.GET_CASH_STATEMENTS ||
            requestMethod == AccountStatementDescriptor.GET_STATEMENT_CURRENCY;
    }

    /**
     * Uses the same showStatement rule as new statements, so suppressed statements are dropped
     * here too.
     */
    @Override
    protected void keepValues(int fromDayId, int toDayId) {
        // Retain and rebuild the statements matching the requested interval
        getEntityList().setEntities(
            getEntityList().stream()
                .filter(node -> showStatement(node.getStatement(), fromDayId, toDayId))
                .collect(Collectors.toList()));

        listener.entityListUpdated();
    }

    /**
     * Statements that showStatement accepts for the requested interval are left out here;
     * processNewStatements supplies those from the response.
     */
    @Override
    protected void processExistStatements(List<Statement> result, Collection<StatementNode> nodes, int requestFromDayId,
                                          int requestToDayId) {
        // Retain statements not matching the requested interval only
        nodes.stream()
            .filter(node -> !showStatement(node.getStatement(), requestFromDayId, requestToDayId))
            .map(StatementNode::getStatement)
            .forEach(result::add);
    }

    @Override
    protected void processNewStatements(List<Statement> result, Collection<Statement> statements, int requestFromDayId,
                                        int requestToDayId) {
        statements.stream()
            .filter(statement -> showStatement(statement, requestFromDayId, requestToDayId))
            .forEach(result::add);
    }

    /**
     * Start is checked on the trade day only. End is met by either the trade day or the execution
     * day. With start 100 and end 105, a statement traded on 106 and executed on 105 is shown; one
     * traded on 99 never is.
     */
    private static boolean showStatement(Statement statement, int startDayId, int endDayId) {
        // Show statement if it is in the interval
        boolean inPeriod = statement.getTradeDayId() >= startDayId &&
            (statement.getTradeDayId() <= endDayId || statement.getExecutionDayId() <= endDayId);

        // Don't show suppressed statements
        return inPeriod && !statement.isSuppressed();
    }
}
