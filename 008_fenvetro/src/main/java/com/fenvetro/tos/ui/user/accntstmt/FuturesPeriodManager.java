/*
 * Loads and merges futures cash statements for a day range on top of the inherited cash balance
 * period logic. Requests go out as GET_FUTURES_CASH_STATEMENTS through the inherited
 * statementRequest. When a reply arrives, existing nodes outside the requested range are kept and
 * new statements are filtered against the inherited startDayId and endDayId. The file's own
 * addition is the complementary statement: one traded the day after the end day but executed on
 * the end day is kept with the range rather than dropped.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.FuturesStatement;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.AccountStatementDescriptor;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManagerListener;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class for processing period of futures cash balances
 */
public class FuturesPeriodManager extends CashBalancePeriodManager {
    /**
     * Passed to the superclass as the ordering for statements, shared by every instance.
     */
    private static final Comparator<Statement> FUTURES_STMT_COMPARATOR = new FuturesStatement.FuturesStatementComparator();

    public FuturesPeriodManager(@NotNull ContextDescriptor cd, @NotNull CashPeriodManagerListener listener) {
        super(cd, FUTURES_STMT_COMPARATOR, listener);
    }

    @Override
    protected void doSendRequest(int fromDayId, int toDayId, AccountSummary as, Currency currency, AccountVersion toSend) {
        // The parameter order (version, from, to, currency) is what the futures statement method
        // receives; toSend also keys the send.
        statementRequest.send(toSend, new Request(this, cd,
            AccountStatementDescriptor.GET_FUTURES_CASH_STATEMENTS,
            new Object[]{toSend, fromDayId, toDayId, currency}));
    }

    @Override
    protected boolean hasSufficientPermissions(AccountKey accountKey) {
        // A null key gets no statements at all.
        if (accountKey == null) {
            return false;
        }
        // Only NG OMS accounts need the extra feature permission; any other non-null key is
        // allowed.
        if (accountKey.isNgOmsAccount()) {
            return UserPassportProperty.isAllowed(cd, FeaturePermission.NGOMS_FUTURES_STATEMENTS);
        }
        return true;
    }

    @Override
    protected boolean usesRequestMethod(BeanMethod requestMethod) {
        // Identity comparison against the constant tells the base class which completed requests
        // this manager handles.
        return requestMethod == AccountStatementDescriptor.GET_FUTURES_CASH_STATEMENTS;
    }

    @Override
    protected void keepValues(int fromDayId, int toDayId) {
        List<StatementNode> nodes = new ArrayList<>();

        for (StatementNode node : getEntityList()) {
            int dayId = node.getStatement().getTradeDayId();
            // Bounds are inclusive; with from 10 and to 12, trade days 10 through 12 are kept.
            if (dayId >= fromDayId && dayId <= toDayId) {
                nodes.add(node);
            } else if (node.getStatement() instanceof FuturesStatement && isComplementaryDay(node.getStatement(), toDayId + 1)) {
                // include statement to complement end day
                ((FuturesStatement) node.getStatement()).setComplementary(true);
                // The flag is set on the statement object itself, so every holder of that
                // statement sees it marked.
                nodes.add(node);
            }
        }

        // The list is replaced before the listener is told, so the listener reads the trimmed
        // list.
        getEntityList().setEntities(nodes);
        listener.entityListUpdated();
    }

    private static boolean isComplementaryDay(Statement stmt, int complementaryDayId) {
        // With complementaryDayId 13, this matches trade day 13 executed on day 12.
        return stmt.getTradeDayId() == complementaryDayId && stmt.getExecutionDayId() == complementaryDayId - 1;
    }

    @Override
    protected void processExistStatements(List<Statement> result, Collection<StatementNode> nodes, int requestFromDayId,
                                          int requestToDayId) {
        for (StatementNode node : nodes) {
            final boolean isComplementaryForEndDay = isComplementaryStatementForEndDay(node.getStatement());
            final boolean newComplementaryForEndDayWillBeLoaded = requestToDayId == endDayId;
            // If the request reaches endDayId, the reply brings a fresh complementary statement,
            // so the old one is dropped to avoid a duplicate.
            if (isComplementaryForEndDay && newComplementaryForEndDayWillBeLoaded) {
                continue;
            }

            int dayId = node.getStatement().getTradeDayId();
            // Existing statements inside the requested range are dropped because the reply
            // replaces them.
            if (dayId >= requestFromDayId && dayId <= requestToDayId) {
                continue;
            }

            result.add(node.getStatement());
        }
    }

    @Override
    protected void processNewStatements(List<Statement> result, Collection<Statement> statements, int requestFromDayId,
                                        int requestToDayId) {
        for (Statement statement : statements) {
            // Skipping new complementary statements for end day if this statement is already in the list
            final boolean isComplementaryForExistStatements = (statement.getTradeDayId() > requestToDayId &&
                requestToDayId < endDayId);

            // With endDayId 20 and a request for 10..15, a new statement traded on day 16 is
            // skipped.
            if (isComplementaryForExistStatements) {
                continue;
            }

            // Outside the overall range only the end day's complementary statement survives, for
            // example trade day 21 executed on day 20 when endDayId is 20.
            if ((statement.getTradeDayId() < startDayId || statement.getTradeDayId() > endDayId)
                && !isComplementaryStatementForEndDay(statement)) {
                continue;
            }

            result.add(statement);
        }
    }

    private boolean isComplementaryStatementForEndDay(Statement statement) {
        return isComplementaryDay(statement, endDayId + 1);
    }
}
