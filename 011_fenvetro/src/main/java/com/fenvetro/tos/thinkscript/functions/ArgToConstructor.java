/*
 * Pairs an argument position with a default value; the one-argument constructor leaves the default
 * null.
 */
package com.fenvetro.tos.thinkscript.functions;

public class ArgToConstructor {

	private final int index;
	private final Object defaultValue;

	public ArgToConstructor(int index, Object defaultValue) {
		this.index = index;
		this.defaultValue = defaultValue;
	}

	public ArgToConstructor(int index) {
		this(index, null);
	}

	public int getIndex() {
		return index;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

}
