package com.fenvetro.tos.thinkscript.util;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class RangeIndependentDetector {

	private RangeIndependentDetector() {
		// no instances
	}

	/**
	 * Analyzes the given script row by row. If some row contains a rec declaration or a range-dependent
	 * function call, then its reason will be returned, otherwise return {@code null}.
	 *
	 * @param functionProvider the function provider
	 * @param unmodifiableList the script action list
	 * @return the range-dependent reason or {@code null}
	 */
	public static String getRangeDependentReason(IFunctionProvider functionProvider, ListActionRecord unmodifiableList) {
		Detector detector = new Detector(functionProvider);
		// processRecords replays the rows into the detector callbacks; reason stays null if none
		// of them fires.
		Context.processRecords(detector, unmodifiableList);
		return detector.reason;
	}

	/**
	 * Looks through all the rows and saves the last range-dependent reason found, otherwise does nothing.
	 */
	private static class Detector extends EchoContext {
		/**
		 * Overwritten on every hit, so the last rec declaration or range-dependent call in row
		 * order wins.
		 */
		private String reason;
		private IFunctionProvider functionProvider;

		private Detector(IFunctionProvider functionProvider) {
			this.functionProvider = functionProvider;
		}

		@Override
		public void onRecDeclaration(Token rec, Token identifier, Double initValue,
									 Boolean isEnum, ExpressionStateKey stateKey) {
			// Any rec declaration makes the script range-dependent, whatever its initial value or
			// enum flag.
			reason = "Rec usage";
		}

		@Override
		public void beforeFunctionCall(
			Token onObject, Token dot, Token functionNameToken, Token referencingKeyword,
			Token leftBracket, ActionKey key, boolean functionStatement
		) {
			// Names with no function record give null and are never counted as range-dependent.
			FunctionImpl record = functionProvider.getFunctionRecordIfExists(functionNameToken);
			if (record != null && !record.isRangeIndependent()) {
				reason = record.getScriptMethodName();
			}
		}
	}
}
