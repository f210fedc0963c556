package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class contains information about real and derivative positions subgroups.
 *
 * <p>Real position subgroup represents particular group of transfers and/or orders. It has
 * it's name and OMS that produced it.
 * </p>
 *
 * <p>Derivative position subgroup is the position subgroup that consists of several other
 * position subgroups combined into one object.
 * </p>
 *
 * <p>Only derivative position subgroup can be composite, real position subgroup can hold only transfers and
 * orders.
 * </p>
 *
 * @see CompositePositionsSubgroup
 */
public class PositionsSubgroup implements Serializable {

    private static final long serialVersionUID = 3946234623492928173L;

    /**
     * Zero value of subgroup id means it is not initialized, it is error
     */
    public static final long ID_UNDEFINED = 0;
    /**
     * Special id means 'Unallocated' subgroup
     */
    public static final long OTHERS_ID = -1;
    /**
     * Display name of 'Unallocated' position subgroup
     */
    public static final String UNALLOCATED_NAME = "Unallocated";
    /**
     * Display representation of 'Unallocated' position subgroup
     */
    public static final PositionsSubgroup OTHERS = new PositionsSubgroup(OTHERS_ID, UNALLOCATED_NAME);

    /**
     * Kept apart from ID_UNDEFINED (0) and OTHERS_ID (-1); isDefined and isCustomSubgroup test
     * against this value.
     */
    private static final long UNDEFINED_ID = -2;
    /**
     * This name means that position subgroup is unknown/unsupported/not loaded yet
     */
    public static final String UNDEFINED_NAME = "Undefined";
    /**
     * This position subgroup used as a stub, when position subgroup is not known/unsupported/not loaded yet
     */
    public static final PositionsSubgroup UNDEFINED = new PositionsSubgroup(UNDEFINED_ID, UNDEFINED_NAME);

    /**
     * An empty code means no code; getCanonicalName then leaves out the "-code" part.
     */
    public static final String UNDEFINED_CODE = "";

    public static final int MAX_SUBGROUP_CODE_LENGTH = 4;

    public static final Comparator<PositionsSubgroup> NAME_COMPARATOR;
    public static final Comparator<PositionsSubgroup> CODE_ID_COMPARATOR;
    static {
        // Unallocated subgroups are placed after all others
        Comparator<PositionsSubgroup> unallocatedComparator = (p1, p2) -> {
            // Two unallocated subgroups, or two other subgroups, tie here and fall through to the
            // next comparator.
            if (isUnallocated(p1)) {
                return isUnallocated(p2) ? 0 : 1;
            }
            return isUnallocated(p2) ? -1 : 0;
        };
        NAME_COMPARATOR = unallocatedComparator.thenComparing(PositionsSubgroup::getName);
        // Codes are compared with the legacy "#" stripped, then by absolute id, so "#AB" and "AB"
        // sort together and ids 5 and -5 tie.
        CODE_ID_COMPARATOR = unallocatedComparator.thenComparing(p -> AddedSubgroupWrapper.resolveCode(p.getCode()))
            .thenComparingLong(p -> Math.abs(p.getSubgroupId()));
    }

    private final long subgroupId;
    private final int accountId;

    private final PositionsSubgroupInfo info;

    private final List<Long> ordersIds;
    private final List<Long> transfersIds;

    public PositionsSubgroup(long subgroupId, int accountId, @NotNull PositionsSubgroupInfo info,
                             List<Long> ordersIds, List<Long> transfersIds) {
        this.subgroupId = subgroupId;
        this.accountId = accountId;
        this.info = info;
        // Lists are wrapped, not copied, so later changes to the caller's list show through; a
        // null list becomes empty.
        this.ordersIds = ordersIds != null ? Collections.unmodifiableList(ordersIds) : Collections.emptyList();
        this.transfersIds = transfersIds != null ? Collections.unmodifiableList(transfersIds) : Collections.emptyList();
    }

    public static PositionsSubgroup createUnallocatedSubgroup(int accountId) {
        return new PositionsSubgroup(OTHERS_ID, accountId, UNALLOCATED_NAME, OrderManagementSystem.UNKNOWN,
            UNDEFINED_CODE, Collections.emptyList(), Collections.emptyList());
    }

    public PositionsSubgroup(long subgroupId, int accountId, String name, OrderManagementSystem oms,
                             List<Long> ordersIds, List<Long> transfersIds) {
        this(subgroupId, accountId, new PositionsSubgroupInfo(name, oms, UNDEFINED_CODE), ordersIds, transfersIds);
    }

    public PositionsSubgroup(long subgroupId, int accountId, String name, OrderManagementSystem oms, String code,
                             List<Long> ordersIds, List<Long> transfersIds) {
        this(subgroupId, accountId, new PositionsSubgroupInfo(name, oms, code), ordersIds, transfersIds);
    }

    /**
     * Used only for the shared OTHERS and UNDEFINED constants, which have no account (0).
     */
    private PositionsSubgroup(long subgroupId, String name) {
        this(subgroupId, 0, name, OrderManagementSystem.UNKNOWN, UNDEFINED_CODE, Collections.emptyList(),
            Collections.emptyList());
    }

    /**
     * Returns id that uniquely identifies position subgroup.
     */
    public long getSubgroupId() {
        return subgroupId;
    }

    /**
     * Flattens composite (if it is composite) position subgroup and returns all real position subgroups it contains.
     */
    public List<PositionsSubgroup> getRealSubgroups() {
        // A real subgroup flattens to itself alone.
        return Collections.singletonList(this);
    }

    /**
     * Returns ids of all real position subgroups that contained in this position subgroup.
     *
     * <p>For real position subgroup it returns it's id, for composite position subgroup it
     * returns all real subgroups ids it contains.
     * </p>
     */
    public List<Long> getRealIds() {
        return Collections.singletonList(getSubgroupId());
    }

    /**
     * Returns id of the account this position subgroup belongs to.
     *
     * <p>If accountId = 0, this position subgroup is not bound to an account.
     * </p>
     */
    public int getAccountId() {
        return accountId;
    }

    public PositionsSubgroupInfo getInfo() {
        return info;
    }

    public String getName() {
        return info.getName();
    }

    public OrderManagementSystem getOms() {
        return info.getOms();
    }

    public String getCode() {
        return info.getCode();
    }

    /**
     * Mutates the shared info object, so any subgroup built on the same info sees the new code.
     * Codes feed CODE_ID_COMPARATOR, so changing one inside a sorted collection breaks its order.
     */
    public void setCode(String code) {
        this.info.setCode(code);
    }

    public List<Long> getTransfersIds() {
        return transfersIds;
    }

    public List<Long> getOrdersIds() {
        return ordersIds;
    }

    public boolean isComposite() {
        return false;
    }

    @Override
    public String toString() {
        return "{Name = " + info.getName() + ", accountId = " + accountId + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PositionsSubgroup)) {
            return false;
        }

        PositionsSubgroup that = (PositionsSubgroup) o;

        // Identity is the subgroup id alone, ignoring account, name and content, so OTHERS equals
        // every subgroup with id -1 on any account.
        return getSubgroupId() == that.getSubgroupId();
    }

    @Override
    public int hashCode() {
        // Truncates the long id to int; this stays consistent with equals because equal ids give
        // equal hashes.
        return (int) getSubgroupId();
    }

    /**
     * @return true if {@code subgroup} is a 'Custom' subgroup, i.e. neither unallocated nor undefined
     * @see #isUnallocated(PositionsSubgroup)
     * @see #isDefined(PositionsSubgroup)
     */
    public static boolean isCustomSubgroup(PositionsSubgroup subgroup) {
        if (subgroup == null) {
            return false;
        }
        long subgroupId = subgroup.getSubgroupId();
        // Only unallocated subgroups and the undefined id (-2) are excluded, so id 0
        // (ID_UNDEFINED) still counts as custom.
        return !isUnallocated(subgroup) && subgroupId != UNDEFINED.getSubgroupId();
    }

    /**
     * @return true if {@code subgroup} is not null and is not the undefined stub
     * @see #isUnallocated(PositionsSubgroup)
     */
    public static boolean isDefined(PositionsSubgroup subgroup) {
        return (subgroup != null) && subgroup.getSubgroupId() != UNDEFINED.getSubgroupId();
    }

    /**
     * @return true if {@code subgroup} is unallocated
     * @see #isDefined(PositionsSubgroup)
     */
    public static boolean isUnallocated(PositionsSubgroup subgroup) {
        if (subgroup == null) {
            return false;
        }
        // An account-less subgroup named "Unallocated" also counts as unallocated, whatever its
        // id.
        return subgroup.getSubgroupId() == OTHERS_ID
            || (subgroup.getAccountId() == 0 && subgroup.getName().equals(UNALLOCATED_NAME));
    }

    /**
     * @param subgroup position subgroup
     * @param accountCode human-readable display name of this subgroup's account
     * @return full subgroup name prefixed with account code and subgroup code, e.g. "DEMO0099-ABC (subgroup name)",
     * or just the name if {@code subgroup} is unallocated
     */
    public static String getCanonicalName(PositionsSubgroup subgroup, String accountCode) {
        if (isUnallocated(subgroup)) {
            return subgroup.getName();
        }
        // For example, account "ACC1", code "#AB" and name "Main" give "ACC1-AB (Main)"; with an
        // empty code the result is "ACC1 (Main)".
        String subgroupCode = UNDEFINED_CODE.equals(subgroup.getCode()) ? UNDEFINED_CODE : "-" + AddedSubgroupWrapper.resolveCode(subgroup.getCode());
        return accountCode + subgroupCode + " " + getSimpleName(subgroup);
    }

    /**
     * @param subgroup position subgroup
     * @return short subgroup name wrapped in brackets, e.g. "(subgroup name)", or just the name if {@code subgroup} is unallocated
     */
    public static String getSimpleName(PositionsSubgroup subgroup) {
        if (isUnallocated(subgroup)) {
            return subgroup.getName();
        }
        return "(" + subgroup.getName() + ")";
    }

    /**
     * @return true if {@code subgroup} is a custom subgroup that belongs to a specified {@code accountId}
     */
    public static boolean isSubgroupOfAccount(PositionsSubgroup subgroup, int accountId) {
        // Returns false when either account is 0, when accountId is -1, and for unallocated or
        // undefined subgroups; otherwise the account ids are compared.
        if (subgroup == null) {
            return false;
        } else if (subgroup.getAccountId() == 0 || accountId == 0) {
            return false;
        } else if (accountId == -1) {
            return false;
        } else if (!isCustomSubgroup(subgroup)) {
            return false;
        } else {
            return subgroup.getAccountId() == accountId;
        }
    }

}
