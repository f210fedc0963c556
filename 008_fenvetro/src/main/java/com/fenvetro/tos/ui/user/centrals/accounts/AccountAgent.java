/*
 * Passes account updates to the listener while the context is unmuted. While it is muted, the
 * affected positions are collected per account and replayed when the unmute event fires.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountAgent extends AbstractAccountAgent {
    /**
     * Maps each account to the union of positions affected while muted. Keys match by Account
     * equality.
     */
    private final Map<Account, Set<String>> accumulated = new HashMap<>();

    public AccountAgent(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    void processAccount(boolean hardReset, Account account, Set<String> affectedPositions) {
        // With no listener, updates are dropped and nothing is buffered.
        if (listener == null)
            return;

        if (cd.isMuted()) {
            Set<String> previouslyAffected = accumulated.get(account);
            if (previouslyAffected == null) {
                // Copies the incoming set, so that later merges don't change the caller's set.
                accumulated.put(account, new HashSet<>(affectedPositions));
            } else {
                previouslyAffected.addAll(affectedPositions);
            }
        } else {
            listener.accountChanged(hardReset, account, affectedPositions);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != ContextDescriptor.UNMUTE_KEY)
            return;

        if (listener != null) {
            for (Map.Entry<Account, Set<String>> accountSetEntry : accumulated.entrySet()) {
                // Replays always pass hardReset true, whatever flags the buffered updates had.
                listener.accountChanged(true, accountSetEntry.getKey(), accountSetEntry.getValue());
            }
        }
        // Clears the buffer even when there is no listener, so updates buffered before a listener
        // is set are lost.
        accumulated.clear();
    }
}
