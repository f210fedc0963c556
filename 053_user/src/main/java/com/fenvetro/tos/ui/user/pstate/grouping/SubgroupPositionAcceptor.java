/*
 * Wraps another PositionAcceptor, ties it to a PositionsSubgroup, and forwards almost every call
 * to that delegate. Only the optional column list can differ from the delegate's: when the
 * subgroup is defined and the subclass supplies a non-null override, that override wins. The
 * encoded configuration is built from the delegate's name and the resolved columns, so an active
 * override is what gets encoded. Equality and hashing combine the subgroup id with the delegate,
 * while ordering uses the delegate alone.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.PositionBalancesFilter;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;

import org.jetbrains.annotations.NotNull;

/**
 * An acceptor implementation that proxies calls to the encapsulated acceptor.
 */
public abstract class SubgroupPositionAcceptor extends PositionAcceptor {

    protected final PositionsSubgroup subgroup;
    protected final PositionAcceptor delegate;

    // ========== Construction and Initialization ==========

    protected SubgroupPositionAcceptor(@NotNull PositionsSubgroup subgroup, @NotNull PositionAcceptor delegate) {
        // The superclass is seeded with the delegate's name, default columns and configuration
        // name, but getName and getDefaultOptionalColumns below read the delegate again rather
        // than these copies.
        super(delegate.getName(), delegate.getDefaultOptionalColumns(), delegate.getConfigurationName());
        this.subgroup = subgroup;
        this.delegate = delegate;
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    public PositionAcceptor getDelegate() {
        return delegate;
    }

    /**
     * Subclasses return the column string to use while the subgroup is defined; returning null
     * falls back to the delegate's columns.
     */
    protected abstract String getColumnsOverride();

    // ========== Delegation Code ==========

    @Override
    public String getOptionalColumns(ContextDescriptor cd) {
        // The override is consulted only for a defined subgroup, so an undefined subgroup or a
        // null override both yield the delegate's columns for cd.
        if (PositionsSubgroup.isDefined(subgroup)) {
            final String columnsOverride = getColumnsOverride();
            if (columnsOverride != null) {
                return columnsOverride;
            }
        }
        return delegate.getOptionalColumns(cd);
    }

    @Override
    public boolean accept(ContextDescriptor cd, Position position) {
        return delegate.accept(cd, position);
    }

    @Override
    public Position[] split(ContextDescriptor cd, Account account, Position position) {
        return delegate.split(cd, account, position);
    }

    @Override
    protected CharSequence encodeConfiguration(ContextDescriptor cd) {
        // Encodes a two-element escaped array; because it calls getOptionalColumns, an active
        // override is stored instead of the delegate's own columns.
        return StringConfigurationHelper.escape(new String[] {
            getName(),
            getOptionalColumns(cd)
        });
    }

    @Override
    public String getDefaultOptionalColumns() {
        return delegate.getDefaultOptionalColumns();
    }

    @Override
    public String getConfigurableColumns(ContextDescriptor cd) {
        return delegate.getConfigurableColumns(cd);
    }

    @Override
    public void setColumnsConfiguration(String columnsConfiguration) {
        delegate.setColumnsConfiguration(columnsConfiguration);
    }

    @Override
    public boolean isForex() {
        return delegate.isForex();
    }

    @Override
    public PositionBalancesFilter getSpecificGrouping(ContextDescriptor cd) {
        return delegate.getSpecificGrouping(cd);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public String getPrefix() {
        return delegate.getPrefix();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getGuiTitle() {
        return delegate.getGuiTitle();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final int compareTo(PositionAcceptor o) {
        // Final and fully delegated, so two wrappers with different subgroups but the same
        // delegate compare the same way, even though equals tells them apart.
        return delegate.compareTo(o);
    }

    @Override
    public boolean isCustom() {
        return delegate.isCustom();
    }

    @Override
    public boolean isVisibleWhenEmpty() {
        return delegate.isVisibleWhenEmpty();
    }

    @Override
    protected void inheritState(Position original, Position accepted, Position remainder) {
        delegate.inheritState(original, accepted, remainder);
    }

    @Override
    protected Position[] splitProductPosition(ContextDescriptor cd, Account account, ProductPosition position) {
        return delegate.splitProductPosition(cd, account, position);
    }

    // ========== General Code ==========

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and gives false; otherwise both the subgroup
        // id and the delegate must match.
        if (!(o instanceof SubgroupPositionAcceptor)) return false;

        SubgroupPositionAcceptor that = (SubgroupPositionAcceptor) o;
        return subgroup.getSubgroupId() == that.subgroup.getSubgroupId() && delegate.equals(that.delegate);
    }

    @Override
    public int hashCode() {
        // The cast narrows the subgroup id to int, and the result is mixed with the delegate's
        // hash by multiplying by 23; equal objects share both inputs, so their hashes match.
        int result = (int) subgroup.getSubgroupId();
        result = 23 * result + delegate.hashCode();
        return result;
    }
}
