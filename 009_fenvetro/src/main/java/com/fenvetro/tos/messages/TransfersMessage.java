/*
 * Carries a batch of transfers for one account together with the account version, published on a
 * per-account transfers topic and never broadcast. The account id comes from the account version
 * and decides the topic. getTransfers hands out a read-only view, while toString asks for a
 * listing limited to ten transfer ids.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Message with batch of account's transfers.
 */
public class TransfersMessage extends MessageBase {
    private static final long serialVersionUID = -4092387338268528564L;

    /**
     * Transfers collection. Could contain all actual transfers as one batch. Collection immutability is expected.
     */
    @NotNull
    private final Collection<Transfer> transfers;

    @NotNull
    private final AccountVersion accountVersion;

    public TransfersMessage(@NotNull AccountVersion accountVersion, @NotNull Collection<Transfer> transfers) {
        this.accountVersion = accountVersion;
        this.transfers = transfers;
    }

    /**
     * Returns the topic name for transfers of the given account.
     */
    public static String getTransfersTopic(int accountId) {
        // Zero or negative ids throw InvalidUsageException; for example, id 7 gives 'transfers.7'.
        if (accountId <= 0)
            throw new InvalidUsageException("undefined account");
        return "transfers." + accountId;
    }

    public int getAccountId() {
        return accountVersion.getAccountId();
    }

    @NotNull
    public AccountVersion getAccountVersion() {
        return accountVersion;
    }

    /**
     * @return unmodifiable collection with this message transfers
     */
    @NotNull
    public Collection<Transfer> getTransfers() {
        // A view over the stored collection is created on each call: writes through it throw
        // UnsupportedOperationException, but changes made to the collection passed in still show.
        return Collections.unmodifiableCollection(transfers);
    }

    public void addMessageTopics(List<String> topics) {
        // Skipping ids of zero or below keeps getTransfersTopic from throwing, so such a message
        // gets no topic.
        if (accountVersion.getAccountId() > 0) {
            topics.add(getTransfersTopic(accountVersion.getAccountId()));
        }
    }

    @Override
    public String toString() {
        int limit = 10;
        Function<Transfer, Long> transferFunction = Transfer::getTransferId;
        String transferIdsString = CollectionUtils.getLimitedCollectionValuesString(transfers, limit, transferFunction);
        // The count covers every transfer, even when the id listing is limited.
        return "TransferMSG(" + transfers.size() + " transfers for A#" + getAccountId() + ": " + transferIdsString + ")";
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }
}
