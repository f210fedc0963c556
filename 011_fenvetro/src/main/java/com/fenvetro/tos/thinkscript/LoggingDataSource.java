/*
 * Adds optional debug tracing to a function data source. The real work lives in doCalc; calcValue
 * wraps it and, for each bar that the host's shared LoggingLogic enables, indents the log one step
 * and logs the result. needLoggingDataSource walks the script's records and reports whether any
 * declare turns logging on.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public abstract class LoggingDataSource extends FunctionDataSource {
	private final LoggingLogic loggingLogic;
	public static final String METHOD_NAME = "doCalc";

	protected LoggingDataSource(DataSourceHost host, ExpressionState state, String name, String fieldName) {
		super(host, state, name, fieldName);
		loggingLogic = host.getLoggingLogic();
	}

	/**
	 * Cache hits are logged only for enabled bars and do not change the indentation depth.
	 */
	@Override
	protected void useCachedValue(int cur_bar, double result) {
		if (loggingLogic.isEnabled(cur_bar)) {
			loggingLogic.debug(this, "[cache hit]", host.getCurrentBarIndex(), cur_bar, result);
		}
	}

	/**
	 * The logged bar is index + offset; for example, index 10 with offset -2 checks bar 8.
	 * Decreasing the depth in finally keeps the indent prefix balanced even when doCalc throws.
	 */
	@Override
	public final double calcValue(int index, int offset) {
		int cur_bar = index + offset;
		try {
			if (loggingLogic.isEnabled(cur_bar)) {
				loggingLogic.increaseDepth();
			}
			double result = doCalc(index, offset);
			if (loggingLogic.isEnabled(cur_bar)) {
				loggingLogic.debug(this, "", host.getCurrentBarIndex(), cur_bar, result);
			}
			return result;
		} finally {
			if (loggingLogic.isEnabled(cur_bar)) {
				loggingLogic.decreaseDepth();
			}
		}
	}

	@Override
	public abstract double doCalc(int index, int offset);

	public static boolean needLoggingDataSource(ListActionRecord unmodifiableList) {
		Processor processor = new Processor();
		Context.processRecords(processor, unmodifiableList);
		return processor.isLoggingNeeded;
	}

	/**
	 * Reads only declare records; the records it inherits from EchoContext need no handling here.
	 */
	private static class Processor extends EchoContext {
		public boolean isLoggingNeeded;

		@Override
		public void onDeclare(Token varName, Token value, boolean implicit) {
			// The |= means a single logging-enabling declare is enough to keep the flag true for
			// the rest of the walk.
			isLoggingNeeded |= DeclarePropertiesImpl.isLoggingEnablingDeclare(value);
		}
	}
}
