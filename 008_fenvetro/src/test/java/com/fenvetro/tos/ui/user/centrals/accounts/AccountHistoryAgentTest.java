/*
 * Builds an account central with stubbed account hooks and opens a child context for a view with
 * an account history agent. It then detaches that context and waits for the agent to be garbage
 * collected.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The account history agent of a view, as the view is closed and its context detached.
 */
class AccountHistoryAgentTest {

    @Test
    void agentOfClosedViewIsReleased() throws Exception {
        ContextDescriptor root = new ContextDescriptor();
        AtomicReference<ContextDescriptor> view = new AtomicReference<>();
        AtomicReference<WeakReference<AccountHistoryAgent>> agent = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // The overridden hooks return no account and ignore adjustments and transfers.
            new AccountCentral(root) {
                @Override
                protected Account getAccount(int accountId) {
                    return null;
                }

                @Override
                protected void adjustDemoAccount(AdjustDemoAccountInfo adjustDemoAccountInfo) {
                }

                @Override
                protected void makeTransfers(Collection<Transfer> transfers) {
                }
            };
            view.set(new ContextDescriptor(root));
            // Only a weak reference to the agent is kept, so the test itself does not hold the
            // agent alive.
            agent.set(new WeakReference<>(new AccountHistoryAgent(view.get())));
        });

        // Closing the view detaches its context, as the view's cleanup and a closed window do.
        SwingUtilities.invokeAndWait(() -> view.getAndSet(null).detachFromParent());
        // Runs the collector up to 50 times with 20 ms pauses, about one second at most, and stops
        // early once the agent is gone.
        for (int i = 0; i < 50 && agent.get().get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }

        assertNull(agent.get().get(), "the closed view's agent is not held by its polling timer");
    }
}
