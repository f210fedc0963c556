package com.fenvetro.tos.standin;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.forex.ForexCashBalanceModel;
import com.fenvetro.tos.ui.user.accntstmt.forex.ForexStatementEntity;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.util.TimeDef;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Date;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 20: the account statement of the account with a forex account, as the client's own models
 * show it from a stand-in started here.
 */
class ClientAccountStatementTest {
    private static final int INDIVIDUAL = 1;

    private static TradingServerStandIn server;
    private static ContextDescriptor cd;
    private static AccountAgent agent;

    @BeforeAll
    static void logIn() throws Exception {
        server = ClientAccountsTest.start();
        cd = ClientAccountsTest.logIn(server, "trader", "trader1");
        agent = onEdt(() -> new AccountAgent(cd));
        await(() -> account() != null && account().getOptionBP() > 0);
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The Account Summary's stock buying power is the option buying power times the account's stock factor. */
    @Test
    void stockBuyingPowerIsTheAccountsOwn() throws Exception {
        double[] bp = onEdt(() -> new double[] {account().getStockBP(),
            account().getOptionBP() * account().getSummary().getStockBPFactor()});
        assertTrue(bp[0] > 0, "Stock BP " + bp[0]);
        assertEquals(bp[1], bp[0], 0.001);
    }

    /**
     * A period that starts before the forex statements do has none of them (not the rows of the
     * period before), and the next valid period has its own again.
     */
    @Test
    void forexPeriodBeforeTheStatementsHasNoRows() throws Exception {
        ArrayEntityList<ForexStatementEntity> rows = new ArrayEntityList<>();
        boolean[] invalid = new boolean[1];
        Date today = new Date(TimeDef.SERVER.today().day_start);
        ForexCashBalanceModel model = onEdt(() -> {
            CurrentAccountProperty.KEY.setAccountKey(cd, account().getAccountKey());
            ForexCashBalanceModel m = new ForexCashBalanceModel(cd, rows, new ForexCashBalanceModel.Listener() {
                @Override
                public void availabilityChanged(boolean available) {
                }

                @Override
                public void periodChanged(boolean periodInvalid) {
                    invalid[0] = periodInvalid;
                }

                @Override
                public void requestFailed(@NotNull Throwable error) {
                }
            });
            m.setAccount(account());
            m.setPeriod(today, today);
            return m;
        });
        await(() -> rows.size() == 1);

        onEdt(() -> {
            model.setPeriod(new Date(TimeDef.SERVER.getByYmd(20080101).day_start),
                new Date(TimeDef.SERVER.getByYmd(20090104).day_start));
            return null;
        });
        assertTrue(onEdt(() -> invalid[0] && rows.size() == 0));

        onEdt(() -> {
            model.setPeriod(today, today);
            return null;
        });
        await(() -> !invalid[0] && rows.size() == 1);
    }

    private static Account account() {
        return agent.getAccount(INDIVIDUAL);
    }
}
