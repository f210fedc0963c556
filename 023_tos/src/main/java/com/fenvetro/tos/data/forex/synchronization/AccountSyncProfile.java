/*
 * Gathers everything known about one account's synchronization into one mutable bean: its key, the
 * current AccountSyncData, its account sync commands, the related user profiles and the account's
 * external data. Each part has a plain getter and setter with no checks, so any field may be null
 * until a caller fills it. The lists are stored and returned as the same references that were
 * passed in.
 */
package com.fenvetro.tos.data.forex.synchronization;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.forex.AccountExternalData;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents the profile of the account synchronization:
 * synchronization data, synchronization commands, user profiles and external data of the account.
 */
public class AccountSyncProfile implements Serializable {
    private static final long serialVersionUID = 524665032174453557L;

    private AccountKey accountKey;
    private AccountSyncData syncData;
    private List<AccountSyncCommand> syncCommands;
    private List<UserProfile> userProfiles;
    private AccountExternalData externalData;

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(final AccountKey accountKey) {
        this.accountKey = accountKey;
    }

    public AccountSyncData getSyncData() {
        return syncData;
    }

    public void setSyncData(final AccountSyncData syncData) {
        this.syncData = syncData;
    }

    public List<AccountSyncCommand> getSyncCommands() {
        return syncCommands;
    }

    public void setSyncCommands(final List<AccountSyncCommand> syncCommands) {
        this.syncCommands = syncCommands;
    }

    public List<UserProfile> getUserProfiles() {
        return userProfiles;
    }

    public void setUserProfiles(final List<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }

    public AccountExternalData getExternalData() {
        return externalData;
    }

    public void setExternalData(final AccountExternalData externalData) {
        this.externalData = externalData;
    }

    @Override
    public String toString() {
        // Prints only the sizes of the two lists, or "null" when a list is unset, so a profile
        // with three commands shows "syncCommands=[3]" without dumping every element.
        return "AccountSyncProfile{" +
                "accountKey=" + accountKey +
                ", syncData=" + syncData +
                ", syncCommands=[" + (syncCommands == null ? "null" : syncCommands.size()) +
                "], userProfiles=[" + (userProfiles == null ? "null" : userProfiles.size()) +
                "], externalData=" + externalData +
                '}';
    }
}
