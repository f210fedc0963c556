package com.fenvetro.tos.positionssubgroups;

import java.io.Serializable;

/**
 * POJO to identify derivative positions subgroup.
 *
 * <p>Pair accountId + subgroupId uniquely identify derivative position subgroup.
 * </p>
 *
 * <p>Subgroup id is the id of real position subgroup or 'virtual' id of combined derivative
 * position subgroup.
 * </p>
 */
public class PositionsSubgroupKey implements Serializable {

    private static final long serialVersionUID = 4787050173116687832L;

    private final long subgroupId;
    private final int accountId;

    public PositionsSubgroupKey(PositionsSubgroup subgroup) {
        this(subgroup.getSubgroupId(), subgroup.getAccountId());
    }

    public PositionsSubgroupKey(long subgroupId, int accountId) {
        this.subgroupId = subgroupId;
        this.accountId = accountId;
    }

    public long getSubgroupId() {
        return subgroupId;
    }

    public int getAccountId() {
        return accountId;
    }

    public boolean isDefinedSubgroup() {
        // Only the undefined stub id (-2) counts as undefined; ID_UNDEFINED (0) and OTHERS_ID (-1)
        // both count as defined.
        return getSubgroupId() != PositionsSubgroup.UNDEFINED.getSubgroupId();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PositionsSubgroupKey)) {
            return false;
        }

        PositionsSubgroupKey that = (PositionsSubgroupKey) o;

        // Unlike PositionsSubgroup.equals, the account is part of identity, so the same subgroup
        // id on two accounts gives two distinct keys.
        return getSubgroupId() == that.getSubgroupId() &&
               accountId == that.accountId;
    }

    @Override
    public int hashCode() {
        // The long id is truncated to int, then mixed with the account; for example, id 2 and
        // account 7 give 23*2+7 = 53.
        int result = (int) getSubgroupId();
        result = 23 * result + accountId;
        return result;
    }

    @Override
    public String toString() {
        return "PositionsSubgroupKey{" +
               "subgroupId=" + getSubgroupId() +
               ", accountId=" + accountId +
               '}';
    }
}
