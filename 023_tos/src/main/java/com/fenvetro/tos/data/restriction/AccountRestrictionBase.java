/*
 * Holds the audit fields shared by account restrictions: a numeric id, the owning account, and who
 * created and closed it, when and from which address. A restriction counts as open while its close
 * time is zero, and hasOpenRestrictions scans a collection with that test. ID_COMPARATOR orders
 * restrictions by id and, being serializable, can be kept by sorted sets that are themselves
 * serialized.
 */
package com.fenvetro.tos.data.restriction;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

public abstract class AccountRestrictionBase implements Serializable {
    private static final long serialVersionUID = -8003810581030267273L;

    public static final long ID_UNDEFINED = 0L;
    public static final int MAX_ADDRESS_LENGTH = 20;

    public static final Comparator<AccountRestrictionBase> ID_COMPARATOR = new IdComparator();

    /**
     * Stays ID_UNDEFINED (zero) until setId assigns a real id.
     */
    protected long id = ID_UNDEFINED;
    protected AccountKey accountKey;

    protected long createTime;
    protected UserKey createUserKey;
    protected String createAddress;

    protected long closeTime;
    protected UserKey closeUserKey;
    protected String closeAddress;

    /**
     * Leaves every field at its default: id undefined, account and user keys null, times zero, so
     * the instance starts open.
     */
    protected AccountRestrictionBase() {
    }

    /**
     * Stamps the create time from TradingTime and sets both user keys to UNDEFINED; closeTime
     * stays zero, so the new restriction is open.
     */
    protected AccountRestrictionBase(AccountKey accountKey) {
        this.accountKey = accountKey;
        createTime = TradingTime.getMillis();
        createUserKey = UserKey.UNDEFINED;
        closeUserKey = UserKey.UNDEFINED;
    }

    //*********************************************************************//
    //                       Getters and Setters
    //*********************************************************************//

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(AccountKey accountKey) {
        this.accountKey = accountKey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public UserKey getCreateUserKey() {
        return createUserKey;
    }

    public void setCreateUserKey(UserKey createUserKey) {
        // Passes the key through UserKey.toUserKey before storing it, while setCloseUserKey stores
        // its argument as given.
        this.createUserKey = UserKey.toUserKey(createUserKey);
    }

    public String getCreateAddress() {
        return createAddress;
    }

    public void setCreateAddress(String createAddress) {
        this.createAddress = createAddress;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * Zero is the only open value; any other close time, even a negative one, marks the
     * restriction closed.
     */
    public boolean isOpen() {
        return closeTime == 0L;
    }

    public UserKey getCloseUserKey() {
        return closeUserKey;
    }

    public void setCloseUserKey(UserKey closeUserKey) {
        this.closeUserKey = closeUserKey;
    }

    public String getCloseAddress() {
        return closeAddress;
    }

    public void setCloseAddress(@Nullable String closeAddress) {
        this.closeAddress = closeAddress;
    }

    //*********************************************************************//
    //                        Public methods
    //*********************************************************************//

    public static boolean hasOpenRestrictions(Collection<? extends AccountRestrictionBase> restrictions) {
        // Returns at the first open entry; an empty collection yields false.
        for (AccountRestrictionBase restriction : restrictions) {
            if (restriction.isOpen()) {
                return true;
            }
        }
        return false;
    }

    private static class IdComparator implements Serializable, Comparator<AccountRestrictionBase> {
        private static final long serialVersionUID = 7228855859573831135L;

        @Override
        public int compare(AccountRestrictionBase r1, AccountRestrictionBase r2) {
            // The same instance short-cuts to equal; Long.compare avoids the overflow a
            // subtraction could hit, so ids 5 and 9 give a negative result.
            if (r1 == r2) {
                return 0;
            }
            return Long.compare(r1.getId(), r2.getId());
        }
    }
}
