package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandleSession;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;

import org.junit.jupiter.api.Test;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The client's custom quote configuration, on a context logged in to a stand-in, saves the custom
 * quotes the user imports.
 */
class ClientCustomQuotesTest {

    /** A custom quote imported without "regular hours only" is saved for all hours. */
    @Test
    void quoteWithExtendedHoursIsSavedForAllHours() throws Exception {
        TradingServerStandIn server = ClientAccountsTest.start();
        try {
            ContextDescriptor cd = ClientAccountsTest.logIn(server, "trader", "trader1");
            String formulaAndAp = ThinkScriptRequest.toString("close - open", ChartAggregationPeriod.DAY);
            onEdt(() -> {
                cd.bind(CustomQuoteConfiguration.COLUMNS_UPDATED);
                new CustomQuotesCentral(cd, null);
                CustomQuoteConfiguration.save(cd, new CustomQuoteKey(3), formulaAndAp, "Body", 0);
                return null;
            });

            CustomQuotesAnswers answers = new CustomQuotesAnswers(server);
            UserKey trader = UserKey.create(server.getData().findUser("trader").id, "trader");
            await(() -> quote(answers, trader) != null);
            assertEquals(CandleSession.DEFAULT, quote(answers, trader).getCandleSession());
        } finally {
            server.close();
        }
    }

    private static CustomQuote quote(CustomQuotesAnswers answers, UserKey user) {
        try {
            return answers.getCustomQuote(user, 3, 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
