/*
 * Enumerates printf-style number patterns that scripts can name as constants of the NumberFormat
 * family. Each constant's id is its pattern string, and its script name is the family plus the
 * enum name, such as "NumberFormat.DOLLAR".
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

public enum StringFormat implements ThinkScriptEnum<String> {
    TWO_DECIMAL_PLACES("%1$.2f"),
    THREE_DECIMAL_PLACES("%1$.3f"),
    DOLLAR("$%1$,.2f");

    public static final String FAMILY = "NumberFormat";

    private final String format;

    StringFormat(String format) {
        this.format = format;
    }

    @Override
    public String getId() {
        return format;
    }

    @Override
    public String getConstantName() {
        return FAMILY + "." + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }
}
