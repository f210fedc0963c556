/*
 * Defines the ThinkScript "Alert" constants, each backed by an integer id that getId boxes to
 * Integer. getConstantName builds the script name "Alert.<NAME>", and RESOLVER, an EnumUtils over
 * this class, is the lookup for getting from a value back to a constant.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.util.EnumUtils;

import java.util.List;

public enum AlertType implements ThinkScriptEnum<Integer> {

    /**
     * Ids do not follow declaration order (BAR is 2, ONCE 0, TICK 1), so ordinal() cannot stand in
     * for getId().
     */
    BAR(2),
    ONCE(0),
    TICK(1);

    public static final EnumUtils<Integer, AlertType> RESOLVER =
            new EnumUtils<Integer, AlertType>(AlertType.class);

    public static final String FAMILY = "Alert";
    public static final String PREFIX = FAMILY + '.';

    private final int id;

    AlertType(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        return PREFIX + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

}
