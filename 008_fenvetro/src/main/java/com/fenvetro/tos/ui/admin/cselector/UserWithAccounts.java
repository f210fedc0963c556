/*
 * Mutable holder pairing a user's profile and passport with that user's account summaries; no
 * field is initialized, so each getter returns null until its setter runs.
 */
package com.fenvetro.tos.ui.admin.cselector;

import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserProfile;

import java.util.Collection;

public class UserWithAccounts {

    private UserProfile profile;
    private Collection<UserAccountSummary> accounts;
    private UserPassport passport;

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public Collection<UserAccountSummary> getAccounts() {
        return accounts;
    }

    /**
     * Stores the caller's collection itself, so later changes to it show through getAccounts.
     */
    public void setAccounts(Collection<UserAccountSummary> accounts) {
        this.accounts = accounts;
    }

    public UserPassport getPassport() {
        return passport;
    }

    public void setPassport(UserPassport passport) {
        this.passport = passport;
    }
}
