/*
 * Offers two profit/loss modes to scripts, with integer ids 0 and 1 and constant names of the form
 * "ProfitLossMode." plus the enum name. RESOLVER is an EnumUtils built over this enum class.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.util.EnumUtils;

import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum ProfitLossMode implements ThinkScriptEnum<Integer> {
    EXECUTION_PRICE(0), COST_BASIS(1);
    public static final @NonNls String FAMILY = "ProfitLossMode";
    public static final EnumUtils<Integer, ProfitLossMode> RESOLVER = new EnumUtils<>(ProfitLossMode.class);

    private final int id;

    ProfitLossMode(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        // Uses name(), not the id, e.g. COST_BASIS gives "ProfitLossMode.COST_BASIS".
        return FAMILY + "." + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }
}
