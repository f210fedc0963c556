/*
 * Defines the ThinkScript "EarningTime" constants, each with an integer id and a separately stored
 * script name used by getConstantName. RESOLVER is the EnumUtils lookup for getting from an id
 * back to a constant.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.util.EnumUtils;

import java.util.List;

public enum EarningTime implements ThinkScriptEnum<Integer> {
    ANY(0, "ANY"),
    BEFORE_MARKET(1, "BEFORE_MARKET"),
    AFTER_MARKET(2, "AFTER_MARKET"),
    ;

    public static final EnumUtils<Integer, EarningTime> RESOLVER = new EnumUtils<>(EarningTime.class);

    public static final String FAMILY = "EarningTime";
    public static final String PREFIX = FAMILY + '.';

    private final int id;
    /**
     * This field hides Enum.name() only by name; getConstantName reads the field, so the script
     * name follows the string passed to the constructor. For BEFORE_MARKET that gives
     * "EarningTime.BEFORE_MARKET".
     */
    private final String name;

    EarningTime(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        return PREFIX + name;
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }
}
