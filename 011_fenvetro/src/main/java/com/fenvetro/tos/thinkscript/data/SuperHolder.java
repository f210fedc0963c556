/*
 * Stores one script variable's bar values in a FastValueHolderSH seeded with the initial value,
 * and maps each write and partial reset through the expression state's shifter to a secondary
 * index. While the shifter reports itself invalid, writes and partial resets do nothing. Reads go
 * through the inherited shifting path.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.DataSourceHost;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FastValueHolder;
import com.fenvetro.tos.thinkscript.FastValueHolderSH;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import org.jetbrains.annotations.NotNull;

public final class SuperHolder extends ShifterHolder implements IData {
    private final FastValueHolder data;

    public SuperHolder(@NotNull DataSourceHost dataSourceHost, ExpressionState state, double v,  @NotNull String name) {
        super(dataSourceHost, state, name);
        this.data = new FastValueHolderSH(v);
    }

    public void assignValue(int curBar, double v) {
        if (state.shifter.isInvalid())
            return;
        // A result of Integer.MIN_VALUE means the bar has no secondary index, so the value is
        // dropped instead of stored.
        int assignIndex = state.shifter.getSecondaryIndex(curBar);
        if (assignIndex != Integer.MIN_VALUE)
            data.assignValue(assignIndex, v);
    }

    @Override
    public void assignValue2(int curBar, int offset, double v) {
        if (state.shifter.isInvalid())
            return;
        int assignIndex = state.shifter.getSecondaryIndex(curBar, offset);
        if (assignIndex != Integer.MIN_VALUE) {
            data.assignValue(assignIndex, v);
        }
    }

    /**
     * Reads by count alone; the from and to arguments are not consulted.
     */
    @Override
    protected double takeShiftedValue(int from, int to, int count) {
        return data.takeValue(count);
    }

    public void clear() {
        reset();
    }

    public String toString() {
        return name;
    }

    public void reset() {
        data.reset();
    }

    public void reset(int from) {
        if (state.shifter.isInvalid())
            return;
        // A start bar without a secondary index falls back to wiping the whole holder.
        int assignIndex = state.shifter.getSecondaryIndex(from);
        if (assignIndex != Integer.MIN_VALUE) {
            data.reset(assignIndex);
        } else {
            data.reset();
        }
    }

    /**
     * Same as takeValue2 with a zero offset.
     */
    public double takeValue(int count) throws ThinkScriptArgumentException {
        return takeValue2(count, 0);
    }
}
