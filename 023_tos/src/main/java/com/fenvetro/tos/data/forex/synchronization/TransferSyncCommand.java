/*
 * Holds one immutable record of a transfer sync request: the transfer id, its account, a
 * SyncCommandType, the SyncStatus, create and complete times, and a comment. It can be built from
 * raw values or straight from a Transfer, in which case the command type is derived from the
 * transfer's status. TIME_COMPARATOR orders commands from oldest to newest by create time.
 */
package com.fenvetro.tos.data.forex.synchronization;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.SyncCommandType;
import com.fenvetro.tos.enums.SyncStatus;
import com.fenvetro.tos.enums.TransferStatus;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class represents transfer synchronization request.
 */
public class TransferSyncCommand implements SyncCommand, Serializable {
    private static final long serialVersionUID = 8165898459417028187L;

    /**
     * Compares createTime only, oldest first. For example, commands created at 100 and 40 compare
     * as 1, so the one at 40 comes first; other fields never break ties.
     */
    public static final Comparator<TransferSyncCommand> TIME_COMPARATOR = new Comparator<TransferSyncCommand>() {
        @Override
        public int compare(final TransferSyncCommand o1, final TransferSyncCommand o2) {
            return o1.getCreateTime() < o2.getCreateTime() ? -1 : (o1.getCreateTime() == o2.getCreateTime() ? 0 : 1);
        }
    };

    private final long transferId;
    private final AccountKey accountKey;
    private final SyncCommandType type;
    private final SyncStatus status;
    private final long createTime;
    private final long completeTime;
    private final String comment;

    /**
     * Stores all arguments unchecked; a null accountKey makes getAccountId throw later.
     */
    public TransferSyncCommand(final long transferId, final AccountKey accountKey, final SyncCommandType type,
                               final SyncStatus status, final long createTime, final long completeTime,
                               final String comment) {
        this.transferId = transferId;
        this.accountKey = accountKey;
        this.type = type;
        this.status = status;
        this.createTime = createTime;
        this.completeTime = completeTime;
        this.comment = comment;
    }

    /**
     * Takes the id and key from the transfer and picks the type from its status. A transfer whose
     * status is INVALID becomes CANCEL, and every other status, including null, becomes MAKE.
     */
    public TransferSyncCommand(final Transfer transfer, final SyncStatus status, final long createTime,
                               final long completeTime, final String comment) {
        // Uses a reference comparison against the enum constant, so no equals call is made on a
        // possibly null status.
        this(transfer.getTransferId(), transfer.getAccountKey(),
                transfer.getStatus() != TransferStatus.INVALID ? SyncCommandType.MAKE : SyncCommandType.CANCEL,
                status, createTime, completeTime, comment);
    }

    public long getTransferId() {
        return transferId;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    /**
     * Delegates to the key and throws NullPointerException when it is null.
     */
    public int getAccountId() {
        return accountKey.getAccountId();
    }

    public SyncCommandType getType() {
        return type;
    }

    @Override
    public SyncStatus getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        // Shows the id, key, type and status; times and comment are not included.
        return "TransferSyncCommand{" +
                "transferId=" + transferId +
                ", accountKey=" + accountKey +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
