/*
 * Minimal read view of a function record: group, hidden flag, constant parameters.
 */
package com.fenvetro.tos.thinkscript.functions;

import java.util.List;

public interface IFunctionRecord {
    public String getGroup();

    boolean isHiddenSystem();

    List<Enum<?>> getConstantParameters();
}
