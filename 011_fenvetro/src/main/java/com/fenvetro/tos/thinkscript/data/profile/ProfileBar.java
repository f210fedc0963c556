/*
 * Keeps a running total: addValue adds, subtractValue removes, and the index argument is ignored.
 * MonkeyProfileBar overrides all three to count intervals instead.
 */
package com.fenvetro.tos.thinkscript.data.profile;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public class ProfileBar {
    private double value;

    public ProfileBar() {
    }

    public void addValue(int index, double value) throws ThinkScriptArgumentException {
        this.value += value;
    }

    public double getValue() {
        return value;
    }

    public void subtractValue(int index, double value) throws ThinkScriptArgumentException {
        this.value -= value;
    }
}
