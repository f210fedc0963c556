/*
 * Defines the ThinkScript "Curve" line-style constants, each with an integer id, and names them
 * "Curve.<NAME>" for scripts.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

public enum CurveConstants implements ThinkScriptEnum<Integer> {
    FIRM(1),
    LONG_DASH(2),
    /**
     * MEDIUM_DASH has id 6, although it is declared between ids 2 and 3, so neither ordinal() nor
     * declaration order gives the id.
     */
    MEDIUM_DASH(6),
    SHORT_DASH(3),
    POINTS(4)
    ;

    public static final String FAMILY = "Curve";
    public static final String PREFIX = FAMILY + '.';

    /**
     * The id is stored already boxed, so getId returns the same Integer object each time.
     */
    private final Integer id;

    CurveConstants(int id) {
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
