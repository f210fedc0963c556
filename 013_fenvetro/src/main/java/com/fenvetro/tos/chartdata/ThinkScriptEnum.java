/*
 * Contract for enums exposed to ThinkScript: a typed id plus qualified constant names.
 */
package com.fenvetro.tos.chartdata;

import java.util.List;

public interface ThinkScriptEnum<I> {
    public I getId();

    public String getConstantName();

    List<String> getConstantNames();
}
