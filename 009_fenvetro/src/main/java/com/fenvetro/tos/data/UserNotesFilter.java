/*
 * Collects optional filter values for user notes: user, account, account keys, a criteria string,
 * since and till times, a result limit, an order management system and order ids. Each optional
 * value has an unset sentinel (0, null or the type's MAX_VALUE) that its isXxxSet method tests,
 * and most setters return this for chaining. The account keys also feed a lazily built, transient
 * map from account code to key, which setAccountKeys discards and the lookup methods rebuild on
 * demand.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class UserNotesFilter implements Serializable {
    private static final long serialVersionUID = 5626161682035346025L;

    private int userId;
    private int accountId;
    private Set<AccountKey> accountKeys;
    private String criteria;
    /**
     * Long.MAX_VALUE means unset for both times, so passing MAX_VALUE explicitly reads the same as
     * never setting the time.
     */
    private long sinceTime = Long.MAX_VALUE;
    private long tillTime = Long.MAX_VALUE;
    private int limit = Integer.MAX_VALUE;
    private OrderManagementSystem oms;
    private Collection<Long> orderIds;
    /**
     * Not serialized, so after deserialization it is null and getAccountCodeToAccountKeyMap
     * rebuilds it on first use.
     */
    transient Map<String, AccountKey> accountKeyMap;

    public void setOrderManagementSystem(OrderManagementSystem oms) {
        this.oms = oms;
    }

    public OrderManagementSystem getOrderManagementSystem() {
        return oms;
    }

    public int getUserId() {
        return userId;
    }

    public UserNotesFilter setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public boolean isUserIdSet() {
        return userId != 0;
    }

    public int getAccountId() {
        return accountId;
    }

    public UserNotesFilter setAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public boolean isAccountIdSet() {
        return accountId != 0;
    }

    /**
     * Valid only after setAccountKeys: while the keys are unset the field is null, and
     * Collections.unmodifiableSet throws NullPointerException.
     */
    public Set<AccountKey> getAccountKeys() {
        return Collections.unmodifiableSet(accountKeys);
    }

    /**
     * Clears the cached code map first so that later lookups reflect the new keys. The argument is
     * copied into a HashSet, which drops duplicates, and it must not be null.
     */
    public UserNotesFilter setAccountKeys(Collection<AccountKey> accountKeys) {
        accountKeyMap = null;
        this.accountKeys = new HashSet<>(accountKeys);
        return this;
    }

    public boolean isAccountKeysSet() {
        return accountKeys != null;
    }

    public Collection<Long> getOrderIds() {
        return orderIds;
    }

    /**
     * Null becomes an empty list rather than staying null, so isOrderIdsPresent is false in both
     * cases. getOrderIds returns this stored list itself.
     */
    public UserNotesFilter setOrderIds(Collection<Long> orderIds) {
        if (orderIds == null) {
            this.orderIds = Collections.emptyList();
        } else {
            this.orderIds = new ArrayList<>(orderIds);
        }
        return this;
    }

    public boolean isOrderIdsPresent() {
        return orderIds != null && !orderIds.isEmpty();
    }

    public String getCriteria() {
        return criteria;
    }

    public UserNotesFilter setCriteria(String criteria) {
        this.criteria = criteria;
        return this;
    }

    public boolean isCriteriaSet() {
        return criteria != null;
    }

    public long getSinceTime() {
        return sinceTime;
    }

    public UserNotesFilter setSinceTime(long sinceTime) {
        this.sinceTime = sinceTime;
        return this;
    }

    public boolean isSinceTimeSet() {
        return sinceTime != Long.MAX_VALUE;
    }

    public long getTillTime() {
        return tillTime;
    }

    public UserNotesFilter setTillTime(long tillTime) {
        this.tillTime = tillTime;
        return this;
    }

    public boolean isTillTimeSet() {
        return tillTime != Long.MAX_VALUE;
    }

    public int getLimit() {
        return limit;
    }

    public UserNotesFilter setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public boolean isLimitSet() {
        return limit != Integer.MAX_VALUE;
    }

    public AccountKey getAccountKeyByAccountCode(String accountCode) {
        if (!isAccountKeysSet()) {
            return null;
        }
        return getAccountCodeToAccountKeyMap().get(accountCode);
    }

    public Set<String> getAccountCodes() {
        if (!isAccountKeysSet()) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(getAccountCodeToAccountKeyMap().keySet());
    }

    /**
     * Builds the map once from the current keys, keyed by getTDAAccountCode; two keys with the
     * same code make Collectors.toMap throw IllegalStateException. Callers must check
     * isAccountKeysSet first, because accountKeys is streamed without a null check.
     */
    private Map<String, AccountKey> getAccountCodeToAccountKeyMap() {
        if (accountKeyMap == null) {
            accountKeyMap = accountKeys.stream().collect(Collectors.toMap(AccountKey::getTDAAccountCode, Function.identity()));
        }
        return Collections.unmodifiableMap(accountKeyMap);
    }
}
