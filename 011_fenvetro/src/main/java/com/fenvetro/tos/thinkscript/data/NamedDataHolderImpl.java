package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

/**
 * A data holder with a name. Reading with an offset reads the bar that many bars back:
 * takeValue2(bar, offset) is takeValue(bar + offset).
 */
public abstract class NamedDataHolderImpl implements INamedDataHolder {
    private final String name;

    protected NamedDataHolderImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
        return takeValue(index + offset);
    }
}
