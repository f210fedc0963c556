/*
 * Holds an immutable snapshot of an account's sync settings: owner user and individual ids, the
 * auto-sync switch, an update flag and time, and comments. Instances are only made through
 * Builder, which can start empty, copy an existing snapshot, or merge in an UpdateRequest.
 * UpdateRequest carries boxed fields where null means "not supplied", so a partial update touches
 * only the fields it sets. A typical path is: copy the current data into a Builder, overlay the
 * request, change the flag or time, then call build.
 */
package com.fenvetro.tos.data.forex.synchronization;

import com.fenvetro.tos.data.AccountKey;

import java.io.Serializable;

/**
 * This class represents synchronization data of an account.
 */
public class AccountSyncData implements Serializable {
    private static final long serialVersionUID = -4465732342658732397L;

    /**
     * Public limit for comments length; the Builder and UpdateRequest shown here store comments as
     * given, without checking it.
     */
    public static final int MAX_COMMENTS_LENGTH = 240;

    private final AccountKey accountKey;
    private final int userId;
    private final int individualId;
    private final boolean autoSyncEnabled;
    private final boolean updateFlag;
    private final long updateTime;
    private final String comments;

    /**
     * Private so that Builder is the only way in; it copies the builder's current values, and
     * later builder changes do not affect the built object.
     */
    private AccountSyncData(final Builder builder) {
        this.accountKey = builder.accountKey;
        this.userId = builder.userId;
        this.individualId = builder.individualId;
        this.autoSyncEnabled = builder.autoSyncEnabled;
        this.updateFlag = builder.updateFlag;
        this.updateTime = builder.updateTime;
        this.comments = builder.comments;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    /**
     * Throws NullPointerException if the data was built without an account key.
     */
    public int getAccountId() {
        return accountKey.getAccountId();
    }

    public int getUserId() {
        return userId;
    }

    public int getIndividualId() {
        return individualId;
    }

    public boolean isAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    public boolean getUpdateFlag() {
        return updateFlag;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public String toString() {
        return "AccountSyncData{" +
                "accountKey=" + accountKey +
                ", userId=" + userId +
                ", individualId=" + individualId +
                ", autoSyncEnabled=" + autoSyncEnabled +
                ", updateFlag=" + updateFlag +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Starts with a null key, zero ids, both flags false, update time 0 and null comments until a
     * setter or loadFrom fills them in.
     */
    public static class Builder {
        private AccountKey accountKey;
        private int userId;
        private int individualId;
        private boolean autoSyncEnabled;
        private boolean updateFlag;
        private long updateTime;
        private String comments;

        public Builder() {
        }

        /**
         * Same as a new Builder followed by loadFrom(syncData), so every field starts equal to the
         * snapshot's.
         */
        public Builder(final AccountSyncData syncData) {
            loadFrom(syncData);
        }

        /**
         * Copies all seven fields directly, including the key, without passing it through
         * AccountKey.toAccountKey as setAccountKey does.
         */
        public Builder loadFrom(final AccountSyncData syncData) {
            this.accountKey = syncData.accountKey;
            this.userId = syncData.userId;
            this.individualId = syncData.individualId;
            this.autoSyncEnabled = syncData.autoSyncEnabled;
            this.updateFlag = syncData.updateFlag;
            this.updateTime = syncData.updateTime;
            this.comments = syncData.comments;
            return this;
        }

        /**
         * Merges a partial update: each request field that is null keeps the builder's value. For
         * example, if the builder has userId 7 and the request has userId null and individualId 3,
         * the result keeps userId 7 and sets individualId 3. Only the key, the two ids and the
         * auto-sync switch are read; comments, updateFlag and updateTime keep the builder's
         * values.
         */
        public Builder loadFrom(final UpdateRequest req) {
            this.accountKey = req.accountKey != null ? req.accountKey : this.accountKey;
            // The Integer is unboxed to int only after the null check, so a missing value cannot
            // throw here.
            this.userId = req.userId != null ? req.userId : this.userId;
            this.individualId = req.individualId != null ? req.individualId : this.individualId;
            this.autoSyncEnabled = req.autoSyncEnabled != null ? req.autoSyncEnabled : this.autoSyncEnabled;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new object with the builder's current
         * values.
         */
        public AccountSyncData build() {
            return new AccountSyncData(this);
        }

        /**
         * Routes the key through AccountKey.toAccountKey instead of storing the argument as it is.
         */
        public Builder setAccountKey(final AccountKey accountKey) {
            this.accountKey = AccountKey.toAccountKey(accountKey);
            return this;
        }

        public Builder setUserId(final int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setIndividualId(final int individualId) {
            this.individualId = individualId;
            return this;
        }

        public Builder setAutoSyncEnabled(final boolean autoSyncEnabled) {
            this.autoSyncEnabled = autoSyncEnabled;
            return this;
        }

        public Builder setUpdateFlag(final boolean updateFlag) {
            this.updateFlag = updateFlag;
            return this;
        }

        public Builder setUpdateTime(final long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public Builder setComments(final String comments) {
            this.comments = comments;
            return this;
        }
    }

    /**
     * Describes a partial change to an account's sync data. Every field may stay null, which means
     * "leave as is" when it is merged by Builder.loadFrom.
     */
    public static class UpdateRequest implements Serializable {
        private static final long serialVersionUID = 1702166049249253651L;

        private AccountKey accountKey;
        /**
         * Boxed types let a null value mean "not supplied", which a plain int or boolean could not
         * express.
         */
        private Integer userId;
        private Integer individualId;
        private Boolean autoSyncEnabled;
        private String comments;

        public UpdateRequest() {
        }

        public UpdateRequest(final AccountKey accountKey) {
            setAccountKey(accountKey);
        }

        public AccountKey getAccountKey() {
            return accountKey;
        }

        public UpdateRequest setAccountKey(final AccountKey accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        /**
         * Throws NullPointerException when no key was set, for example after the no-argument
         * constructor.
         */
        public int getAccountId() {
            return accountKey.getAccountId();
        }

        public Integer getUserId() {
            return userId;
        }

        public UpdateRequest setUserId(final Integer userId) {
            this.userId = userId;
            return this;
        }

        public Integer getIndividualId() {
            return individualId;
        }

        public UpdateRequest setIndividualId(final Integer individualId) {
            this.individualId = individualId;
            return this;
        }

        public Boolean getAutoSyncEnabled() {
            return autoSyncEnabled;
        }

        public UpdateRequest setAutoSyncEnabled(final Boolean autoSyncEnabled) {
            this.autoSyncEnabled = autoSyncEnabled;
            return this;
        }

        public String getComments() {
            return comments;
        }

        public UpdateRequest setComments(final String comments) {
            this.comments = comments;
            return this;
        }

        /**
         * The account key is not counted, so a request with only a key reports no changes.
         */
        public boolean hasChanges() {
            return userId != null || individualId != null || autoSyncEnabled != null || comments != null;
        }

        /**
         * Returns the first problem as a message, checking userId before individualId, or null
         * when both ids are present; autoSyncEnabled and comments may stay null.
         */
        public String validateForCreation() {
            if (userId == null) {
                return "userId is undefiend";
            }
            if (individualId == null) {
                return "individualId is undefined";
            }
            return null;
        }

        @Override
        public String toString() {
            return "UpdateRequest{" +
                    "accountKey=" + accountKey +
                    ", userId=" + userId +
                    ", individualId=" + individualId +
                    ", autoSyncEnabled=" + autoSyncEnabled +
                    ", comments=" + comments +
                    '}';
        }
    }
}
