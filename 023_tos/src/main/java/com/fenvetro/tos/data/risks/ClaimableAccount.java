/*
 * Holds an immutable record that ties a user key and an account key to a review status and a
 * review note. Equality and hashing cover all four fields. Two factories build placeholder entries
 * under UserKey.UNDEFINED: one is marked UNCLAIMED and keeps the caller's note, and the other is
 * marked UNDEFINED with an empty note. The constructor normalizes the note so callers always read
 * a non-null string.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.AccountReviewStatus;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public final class ClaimableAccount implements Serializable {
    private static final long serialVersionUID = -2040377980262414000L;

    @NotNull
    private final UserKey userKey;
    @NotNull
    private final AccountKey accountKey;
    @NotNull
    private final AccountReviewStatus reviewStatus;
    private final String reviewNote;

    public ClaimableAccount(
        @NotNull UserKey userKey,
        @NotNull AccountKey accountKey,
        @NotNull AccountReviewStatus reviewStatus,
        String reviewNote)
    {
        this.userKey = userKey;
        this.accountKey = accountKey;
        this.reviewStatus = reviewStatus;
        // StringUtils.isEmpty is true for both null and "", so the stored note is never null; a
        // null argument becomes the empty string.
        this.reviewNote = StringUtils.isEmpty(reviewNote) ? "" : reviewNote;
    }

    @NotNull
    public UserKey getUserKey() {
        return userKey;
    }

    @NotNull
    public AccountKey getAccountKey() {
        return accountKey;
    }

    public String getReviewNote() {
        return reviewNote;
    }

    @NotNull
    public AccountReviewStatus getStatus() {
        return reviewStatus;
    }

    @Override
    public String toString() {
        return "AccountRisksReviewer{" +
            "userKey=<" + userKey + ">" +
            "; accountKey=<" + accountKey + ">" +
            "; reviewStatus=" + reviewStatus.name() +
            "; reviewNote=" + reviewNote +
            "}";
    }

    @NotNull
    public static ClaimableAccount createFake(@NotNull AccountKey accountKey, String note) {
        return new ClaimableAccount(UserKey.UNDEFINED, accountKey, AccountReviewStatus.UNCLAIMED, note);
    }

    @NotNull
    public static ClaimableAccount createUndefined(@NotNull AccountKey accountKey) {
        return new ClaimableAccount(UserKey.UNDEFINED, accountKey, AccountReviewStatus.UNDEFINED, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof; because the class is final, no
        // subclass instance can reach this check.
        if (o == null || getClass() != o.getClass()) return false;

        ClaimableAccount that = (ClaimableAccount) o;

        if (!getUserKey().equals(that.getUserKey())) return false;
        if (!getAccountKey().equals(that.getAccountKey())) return false;
        if (reviewStatus != that.reviewStatus) return false;
        return getReviewNote() != null ? getReviewNote().equals(that.getReviewNote()) : that.getReviewNote() == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal objects
        // always hash alike.
        int result = getUserKey().hashCode();
        result = 31 * result + getAccountKey().hashCode();
        result = 31 * result + reviewStatus.hashCode();
        result = 31 * result + (getReviewNote() != null ? getReviewNote().hashCode() : 0);
        return result;
    }
}
