/*
 * An int holder whose get throws IllegalStateException until setDefined(true) is called. set does
 * not mark the value as defined, so callers need both calls. FN_GET matches the getter's name.
 */
package com.fenvetro.tos.thinkscript.data;

public class MutableIntegerWithFlag {
    public static final String FN_GET = "get";

	private int value;
	private boolean isDefined;

	public void set(int value) {
		this.value = value;
	}

    public int get() {
        if (!isDefined) {
            throw new IllegalStateException("MutableIntegerWithFlag: value not defined");
        }
        return this.value;
    }

	public void setDefined(boolean defined) {
		isDefined = defined;
	}

	public boolean isDefined() {
		return isDefined;
	}
}
