/*
 * Console demo that prints bid and ask quotes for one symbol as updates arrive. run() builds the
 * connection context from the configured settings and constructs the quote central for it. It then
 * creates a quote agent whose listener prints each update and subscribes that agent to the symbol.
 * main runs this through the Threads dispatcher and then blocks by joining its own thread.
 */
package com.fenvetro.tos.ui.user.emulation;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.emulation.config.ConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.config.ConsoleConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.config.StaticConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.init.EmulationInitializationManager;

import java.util.Collections;
import java.util.Map;

import javax.naming.NamingException;

import org.jetbrains.annotations.NonNls;

/**
 * @noinspection ALL
 */
@NonNls
public class QuoteSubscriptionEmulation {
    private static final String SYMBOL = "MSFT";

    /**
     * Console prompting is the default; main replaces it with StaticConfigurationProvider before
     * calling run.
     */
    private ConfigurationProvider configurationProvider = new ConsoleConfigurationProvider();

    public static void main(String[] args) throws InterruptedException {
        Threads.invokeLater(new Runnable() {
            public void run() {
                QuoteSubscriptionEmulation example = new QuoteSubscriptionEmulation();
                example.setConfigurationProvider(new StaticConfigurationProvider());
                try {
                    example.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        });

        // Joining itself does not return, which keeps the process alive for quote callbacks.
        Thread.currentThread().join();
    }

    public void run() throws NamingException, InterruptedException {
        EmulationInitializationManager initializationManager = new EmulationInitializationManager();
        ContextDescriptor cd = initializationManager.init(configurationProvider);

        // Constructed for the same context that the agent below is bound to.
        new FullQuoteCentral(cd);

        subscribeForQuoteChanges(cd);
    }


    public void setConfigurationProvider(ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    private static void subscribeForQuoteChanges(ContextDescriptor cd) {
        FullQuoteAgent quoteAgent = new FullQuoteAgent(cd);
        // Each callback prints the update type, then for each entry the symbol with bid followed
        // by ask. %f prints six decimals, so a bid of 1.5 shows as 1.500000. The listener's first
        // argument is not used.
        quoteAgent.setListener((orderManagementSystem, updateType, updates) -> {
            System.out.printf("%nquote update of type '%s' received:%n", updateType);
            for (Map.Entry<String, FullQuote> entry : updates.entrySet()) {
                System.out.printf("\t%s: %f - %f%n",
                    entry.getKey(), entry.getValue().getBid(), entry.getValue().getAsk());
            }
        });
        // The listener is set first; the subscription then names exactly one symbol.
        quoteAgent.setSubscription(Collections.singleton(SYMBOL));
    }
}
