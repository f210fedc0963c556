/*
 * Holds one account's version snapshot under an AccountKey: current, historic and properties
 * versions, the last and historic day ids, and an NgOms account version, all in final fields. The
 * factories build "latest" snapshots: every int version is LATEST_VERSION, and the NgOms version
 * is LATEST_NGOMS_VERSION unless one is given. isAfter and isBefore compare only the current
 * version, and only for the same account id. equals and hashCode use only the account key, so
 * snapshots of one account at different versions are equal. The OmsDependant getters read NgOms
 * values when the key reports an NgOms account, and the int fields otherwise.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.api.UsedByNGA;

import java.io.Serializable;

import static com.fenvetro.tos.data.NgOmsAccountVersion.LATEST_NGOMS_VERSION;
import static com.fenvetro.tos.data.NgOmsAccountVersion.ZERO_NGOMS_VERSION;

@UsedByNGA
public class AccountVersion implements Serializable {
    private static final long serialVersionUID = -3842557946177453590L;

    /**
     * Integer.MAX_VALUE is the highest int, so a latest snapshot is after any snapshot of the same
     * account whose current version is lower, and isLatestVersion tests only the current version
     * against this marker.
     */
    public static final int LATEST_VERSION = Integer.MAX_VALUE;

    /**
     * Keys the snapshot by both id and code, then sets all five int versions and the NgOms version
     * to their latest markers.
     */
    public static AccountVersion createLatest(int accountId, String accountCode) {
        return new AccountVersion(
            AccountKey.create(accountId, accountCode),
            LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_NGOMS_VERSION);
    }

    public static AccountVersion createLatestByKey(AccountKey ak) {
        return new AccountVersion(
                ak, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_NGOMS_VERSION);
    }

    /**
     * The key carries only the id, with a null code, so getAccountCode and toString pass that null
     * on.
     */
    public static AccountVersion createLatestById(int accountId) {
        return new AccountVersion(
            AccountKey.create(accountId, null),
            LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_NGOMS_VERSION);
    }

    /**
     * The key carries only the code, with id 0.
     */
    public static AccountVersion createLatestByCode(String accountCode) {
        return new AccountVersion(
            AccountKey.create(0, accountCode),
            LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_NGOMS_VERSION);
    }

    /**
     * The key carries only the NgOms account id. The int versions are latest, but the NgOms
     * version is the one given, so the OmsDependant getters return it when the key reports an
     * NgOms account.
     */
    public static AccountVersion createByNgOmsIdAndVersion(long ngOmsAccountId, NgOmsAccountVersion ngOmsVersion) {
        return new AccountVersion(
            AccountKey.create(0, null, null, null, ngOmsAccountId),
            LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, LATEST_VERSION, ngOmsVersion);
    }

    protected final int version;
    protected final int historicVersion;
    protected final int lastDayId;
    protected final int historicDayId;
    protected final int propertiesVersion;
    protected final NgOmsAccountVersion ngOmsAccountVersion;
    protected final AccountKey accountKey;

    /**
     * Copies every version value from av and swaps in a different key, so av must not be null.
     */
    public AccountVersion(AccountKey accountKey, AccountVersion av) {
        this(accountKey,
                av.getVersion(), av.getHistoricVersion(), av.getLastDayId(), av.getHistoricDayId(),
                av.getPropertiesVersion(), av.getNgOmsAccountVersion());
    }

    /**
     * Without an NgOms version, this falls back to ZERO_NGOMS_VERSION.
     */
    public AccountVersion(AccountKey accountKey,
            int version, int historicVersion, int lastDayId, int historicDayId, int propertiesVersion) {
        this(accountKey, version, historicVersion, lastDayId, historicDayId, propertiesVersion, ZERO_NGOMS_VERSION);
    }

    /**
     * Stores the values without checking them; isValidVersion applies the ordering rules
     * separately. A null ngOmsAccountVersion is kept as given, and getNgOmsVersion and the NgOms
     * branches of the OmsDependant getters then dereference it.
     */
    public AccountVersion(AccountKey accountKey,
        int version, int historicVersion, int lastDayId, int historicDayId, int propertiesVersion,
        NgOmsAccountVersion ngOmsAccountVersion)
    {
        this.accountKey = accountKey;
        this.version = version;
        this.historicVersion = historicVersion;
        this.lastDayId = lastDayId;
        this.historicDayId = historicDayId;
        this.propertiesVersion = propertiesVersion;
        this.ngOmsAccountVersion = ngOmsAccountVersion;
    }

    /**
     * Reads the key through getAccountKey, which subclasses can override, and reads the version
     * fields directly.
     */
    public AccountVersion(AccountVersion av) {
        this.accountKey = av.getAccountKey();
        this.version = av.version;
        this.historicVersion = av.historicVersion;
        this.lastDayId = av.lastDayId;
        this.historicDayId = av.historicDayId;
        this.propertiesVersion = av.propertiesVersion;
        this.ngOmsAccountVersion = av.ngOmsAccountVersion;
    }

    public final int getVersion() {
        return version;
    }

    public final int getHistoricVersion() {
        return historicVersion;
    }

    public int getPropertiesVersion() {
        return propertiesVersion;
    }

    public final long getNgOmsVersion() {
        return ngOmsAccountVersion.getVersion();
    }

    public final int getLastDayId() {
        return lastDayId;
    }

    public final int getHistoricDayId() {
        return historicDayId;
    }

    /**
     * Throws InvalidUsageException when the account ids differ. Otherwise it compares only the
     * current version, so the historic, day and NgOms values play no part.
     */
    public final boolean isAfter(AccountVersion av) {
        if (getAccountId() != av.getAccountId())
            throw new InvalidUsageException("object references different account");
        return version > av.version;
    }

    public final boolean isBefore(AccountVersion av) {
        if (getAccountId() != av.getAccountId())
            throw new InvalidUsageException("object references different account");
        return version < av.version;
    }

    public final boolean isLatestVersion() {
        return version == LATEST_VERSION;
    }

    @Override
    public String toString() {
        // For id 5, version 7 and code X, a non-NgOms key gives "A#5<7> X". An NgOms key with
        // NgOms version 3 gives "A#5<7><3> X".
        return "A#" + getAccountId() + "<" + version + ">" + (
            (getAccountKey().isNgOmsAccount() ? ("<" + getNgOmsVersion() + "> ") : ' ')
        ) + getAccountCode();
    }

    /**
     * Returns null when every rule holds, and otherwise the message of the first rule that fails,
     * checked in this order. For example, version 10 with historic version 12 passes the two sign
     * checks and then stops at "historic version is greater than current version". Factory-made
     * latest snapshots hold MAX_VALUE in every int field, so they pass the version and day checks.
     */
    public static String isValidVersion(AccountVersion av) {
        if (av == null) {
            return "account version is null";
        }
        if (!av.getAccountKey().isDefined()) {
            return "account version is undefined";
        }
        if (av.version < 0) {
            return "account current version is negative";
        }
        if (av.historicVersion < 0) {
            return "account historic version is negative";
        }
        if (av.historicVersion > av.version) {
            return "account historic version is greater than current version";
        }
        if (av.lastDayId <= 0) {
            return "account last day id is not positive";
        }
        if (av.historicDayId <= 0) {
            return "account historic day id is not positive";
        }
        if (av.historicDayId > av.lastDayId) {
            return "account historic day id is greater than last day id";
        }
        if (av.propertiesVersion > av.version) {
            return "account properties version is greater than current version";
        }
        return null;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public int getAccountId() {
        return getAccountKey().getAccountId();
    }

    public final NgOmsAccountVersion getNgOmsAccountVersion() {
        return ngOmsAccountVersion;
    }

    /**
     * With an NgOms key this returns the key's NgOms account id. Otherwise it returns the int
     * account id widened to long.
     */
    final public long getOmsDependantAccountId() {
        return accountKey.isNgOmsAccount() ? getAccountKey().getNgOmsAccountId() : getAccountId();
    }

    final public long getOmsDependantAccountVersion() {
        return accountKey.isNgOmsAccount() ? ngOmsAccountVersion.getVersion() : getVersion();
    }

    final public long getOmsDependantHistoricVersion() {
        return accountKey.isNgOmsAccount() ? ngOmsAccountVersion.getHistoricVersion() : getHistoricVersion();
    }

    final public int getOmsDependantHistoricDayId() {
        return accountKey.isNgOmsAccount() ? ngOmsAccountVersion.getHistoricDayId() : getHistoricDayId();
    }

    public String getAccountCode() {
        return getAccountKey().getAccountCode();
    }

    public String getForexAccount() {
        return getAccountKey().getForexAccount();
    }

    public String getTDAAccountCode() {
        return getAccountKey().getTDAAccountCode();
    }

    public String getSecureForexAccount() {
        return getAccountKey().getSecureForexAccount();
    }

    public String getSecureAccountCode() {
        return getAccountKey().getSecureAccountCode();
    }

    public String getFuturesAccount() {
        return getAccountKey().getFuturesAccount();
    }

    /**
     * Uses only the key, which matches equals, so map keys made from different versions of one
     * account collide and compare equal.
     */
    @Override
    public int hashCode() {
        return getAccountKey().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof AccountVersion)
            return getAccountKey().equals(((AccountVersion)o).getAccountKey());
        return false;
    }
}
