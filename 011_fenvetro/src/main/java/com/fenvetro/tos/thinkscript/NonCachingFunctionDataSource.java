package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.data.ShifterHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import org.jetbrains.annotations.NotNull;

/**
 * Values are recomputed by doCalc on every request. The instance registers itself with the host on
 * construction.
 */
public abstract class NonCachingFunctionDataSource extends ShifterHolder implements INamedDataHolder {
	public static final Class<NonCachingFunctionDataSource> CLASS = NonCachingFunctionDataSource.class;
	private final String fieldName;

	protected NonCachingFunctionDataSource(@NotNull DataSourceHost host, ExpressionState state, @NotNull String name, String fieldName) {
		super(host, state, name);
		this.fieldName = fieldName;
		// The host receives this before subclass constructors have run.
		host.addAnyDataSource(this);
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Calculates the value for an index and offset; subclasses are expected to override it.
	 * @param index  - current bar index.
	 * @param offset - offset.
	 * @return double value for specified index and offset.
	 */
	public double doCalc(int index, int offset) {
		// The base version always throws; concrete sources must override.
		throw new UnsupportedOperationException("override expected");
	}

	/**
	 * Calculates the value directly, without caching.
	 * @param curBar  - current bar index.
	 * @param offset - offset.
	 * @param shiftedIndex - bar.
	 * @return double value for specified  index and offset.
	 */
	@Override
	protected double takeShiftedValue(int curBar, int offset, int shiftedIndex) throws ThinkScriptArgumentException {
		// shiftedIndex is not used; doCalc gets the unshifted bar and offset.
		return doCalc(curBar, offset);
	}

	@Override
	public final double takeValue(int index) throws ThinkScriptArgumentException {
		return takeValue2(index, 0);
	}

	/**
	 * Nothing is cached, so clear and reset have nothing to drop.
	 */
	@Override
	public void clear() {}

	public void reset(int nextIndex) {}
}
