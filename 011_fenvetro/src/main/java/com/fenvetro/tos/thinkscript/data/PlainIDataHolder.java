package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

/**
 *  A plain version of {@link IDataHolder} interface
 */
public interface PlainIDataHolder {
    /**
     * Reads the value at index; argument failures surface as ThinkScriptArgumentException.
     */
    double takeValue(int index) throws ThinkScriptArgumentException;
}
