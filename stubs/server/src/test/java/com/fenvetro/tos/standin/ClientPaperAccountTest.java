package com.fenvetro.tos.standin;

import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.adjust.PositionResetActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.List;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The user of a paper account adjusts it through the client's account central, and the
 * client shows the account as adjusted at once.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientPaperAccountTest {
    private static final int PAPER = 7;

    private static TradingServerStandIn server;
    private static ContextDescriptor cd;
    private static AccountAgent agent;

    @BeforeAll
    static void logIn() throws Exception {
        server = ClientAccountsTest.start();
        cd = ClientAccountsTest.logIn(server, "paper", "paper1");
        agent = onEdt(() -> new AccountAgent(cd));
        await(() -> account() != null && account().getPosition("ABC") != null);
    }

    @AfterAll
    static void close() {
        server.close();
    }

    @Test
    @Order(1)
    void paperAccountIsOneTheUserMayAdjust() throws Exception {
        assertTrue(onEdt(() -> account().getType().isDemo()));
        assertNotNull(onEdt(() -> PositionResetActionItem.getAccount(cd, account().getAccountKey())));
    }

    @Test
    @Order(2)
    void cashAndPositionAdjustmentsChangeTheAccount() throws Exception {
        onEdt(() -> {
            AccountAgent.adjustDemoAccount(cd, new AdjustDemoAccountInfo(key(), null, 150_000d, false));
            return null;
        });
        await(() -> cash() == 150_000);
        Instrument abc = onEdt(() -> account().getPosition("ABC").getUnderlying().getInstrument());
        onEdt(() -> {
            AccountAgent.makeTransfers(cd, List.of(transfer(abc, 50, 2_500), transfer(Instrument.USD, -2_500, 0)));
            return null;
        });
        await(() -> account().getPosition("ABC").getUnderlying().getBalance() == 150);
        assertEquals(147_500, onEdt(ClientPaperAccountTest::cash), 0.001);
    }

    @Test
    @Order(3)
    void marginTypeAndResetChangeTheAccount() throws Exception {
        onEdt(() -> {
            AccountAgent.adjustDemoAccount(cd, new AdjustDemoAccountInfo(key(), AccountKind.IRA_MGN, null, false));
            return null;
        });
        await(() -> account().getKind() == AccountKind.IRA_MGN);
        onEdt(() -> {
            AccountAgent.resetAccount(cd, key());
            return null;
        });
        await(() -> account().getPosition("ABC") == null || account().getPosition("ABC").getUnderlying().getBalance() == 0);
        assertEquals(100_000, onEdt(ClientPaperAccountTest::cash), 0.001);
    }

    private static Transfer transfer(Instrument instrument, double amount, double cost) {
        return new Transfer.Builder().setAccountKey(key()).setInstrument(instrument).setAmount(amount).setCost(cost)
            .setType(TransferType.FUNDING).setDescription("Position adjustment").build();
    }

    private static AccountKey key() {
        return account().getAccountKey();
    }

    private static Account account() {
        return agent.getAccount(PAPER);
    }

    private static double cash() {
        return account().getSummary().getCashBalances().get(0).getBalance();
    }
}
