/*
 * Defines the ThinkScript crossing-direction constants, each with an integer id. Note that the
 * script family is "CrossingDirection", not the enum's own name, so ABOVE becomes
 * "CrossingDirection.ABOVE".
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

public enum CrossoverDirection implements ThinkScriptEnum<Integer> {
    /**
     * Ids are not in declaration order (ABOVE is 1, BELOW 0, ANY 2), so ordinal() cannot replace
     * getId().
     */
    ABOVE(1),
    BELOW(0),
    ANY(2)
    ;

    public static final String FAMILY = "CrossingDirection";
    public static final String PREFIX = FAMILY + '.';

    private final int id;

    CrossoverDirection(int id) {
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
