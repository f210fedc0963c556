package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

/**
 * Adds offset-aware reading, which may throw ThinkScriptArgumentException, to the plain holder
 * contract.
 */
public interface IDataHolder extends PlainIDataHolder {

    /**
     * Takes value at specific offset
     *
     * @param index  index of element
     * @param offset offset to apply
     * @return value
     */
    double takeValue2(int index, int offset) throws ThinkScriptArgumentException;

}
