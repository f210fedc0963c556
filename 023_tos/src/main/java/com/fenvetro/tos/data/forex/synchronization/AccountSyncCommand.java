/*
 * Holds one immutable record of an account sync request: which account, whether it is an export or
 * an import, its SyncStatus, when it was created and completed, and a free-text comment. All
 * fields are set once in the constructor and exposed through getters. TIME_COMPARATOR lets callers
 * order a batch of commands from oldest to newest, and the nested CommandType maps each type to
 * and from a string code.
 */
package com.fenvetro.tos.data.forex.synchronization;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.SyncStatus;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class represents account synchronization request.
 */
public class AccountSyncCommand implements SyncCommand, Serializable {
    private static final long serialVersionUID = 3149059383711204506L;

    /**
     * Orders commands by createTime, oldest first. For example, create times 5 and 9 give -1, so
     * the command created at 5 sorts ahead; equal times give 0.
     */
    public static final Comparator<AccountSyncCommand> TIME_COMPARATOR = new Comparator<AccountSyncCommand>() {
        @Override
        public int compare(final AccountSyncCommand o1, final AccountSyncCommand o2) {
            return o1.getCreateTime() < o2.getCreateTime() ? -1 : (o1.getCreateTime() == o2.getCreateTime() ? 0 : 1);
        }
    };

    private final AccountKey accountKey;
    private final CommandType type;
    private final SyncStatus status;
    private final long createTime;
    private final long completeTime;
    private final String comment;

    /**
     * Stores every argument as given, with no checks; accountKey may be null here, but
     * getAccountId then fails.
     */
    public AccountSyncCommand(final AccountKey accountKey, final CommandType type, final SyncStatus status,
                              final long createTime, final long completeTime, final String comment) {
        this.accountKey = accountKey;
        this.type = type;
        this.status = status;
        this.createTime = createTime;
        this.completeTime = completeTime;
        this.comment = comment;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    /**
     * Delegates to the key, so it throws NullPointerException when the command was built with a
     * null accountKey.
     */
    public int getAccountId() {
        return accountKey.getAccountId();
    }

    public CommandType getType() {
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
        // Lists only the key, type and status; times and comment are left out of the text.
        return "AccountSyncCommand{" +
                "accountKey=" + accountKey +
                ", type=" + type +
                ", status=" + status +
                '}';
    }

    /**
     * Defines account sync command type.
     */
    public enum CommandType {
        EXPORT,
        IMPORT;

        /**
         * The code is the constant name, so EXPORT maps to "EXPORT" and findByCode turns it back
         * into EXPORT.
         */
        public String getCode() {
            return name();
        }

        /**
         * Uses Enum.valueOf, so matching is case-sensitive: "export" or any unknown code throws
         * IllegalArgumentException, and null throws NullPointerException.
         */
        public static CommandType findByCode(final String code) {
            return valueOf(code);
        }
    }
}
