/*
 * Static utility that gives a ThinkScriptEnum's getConstantNames as a one-element, immutable list
 * holding its getConstantName result.
 */
package com.fenvetro.tos.chartdata;

import java.util.Collections;
import java.util.List;

public class ThinkScriptEnumHelper {
    private ThinkScriptEnumHelper() {}

    public static List<String> getConstantNames(ThinkScriptEnum<?> thinkScriptEnum) {
        return Collections.singletonList(thinkScriptEnum.getConstantName());
    }
}
