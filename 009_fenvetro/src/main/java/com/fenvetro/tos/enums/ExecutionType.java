/*
 * Enumerates execution instruction kinds keyed by their constant names, each with a localized
 * display label, and resolves a name to a constant either strictly or with a fallback default.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 *  Execution instruction types.
 */
public enum ExecutionType implements KeyId<String> {
	FILL(Constants.FILL_GUI_NAME),
	CANCEL(Constants.CANCEL_GUI_NAME),
	STATE(Constants.STATE_GUI_NAME),
	CORRECT(Constants.CORRECT_GUI_NAME),
	;

	private final transient String guiName;

	private ExecutionType(String guiName) {
		this.guiName = guiName;
	}

	public String getGuiName() {
		return guiName;
	}

	/**
	 * Strict lookup: a null from the defaulted form means no id matched, so it is turned into
	 * EnumerableNotFoundException.
	 */
	public static ExecutionType find(String name){
		ExecutionType value = find(name, null);
		if (value != null) {
			return value;
		}
		throw new EnumerableNotFoundException(ExecutionType.class + "(" + name + ")");
	}

	public static ExecutionType find(String name, ExecutionType defValue){
		return KeyId.find(ExecutionType.values(), name, defValue);
	}

	/**
	 * The id is the constant name, e.g. "FILL", so renaming a constant changes which strings find
	 * accepts.
	 */
	public String getId() {
		return name();
	}

	/**
	 * Labels are read from LocalizerHook once, when this holder is initialised during enum
	 * construction.
	 */
	private static class Constants {
		public static final String FILL_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionType.Constants.FillGuiName", "FILL");
		public static final String CANCEL_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionType.Constants.CancelGuiName", "CANCEL");
		public static final String STATE_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionType.Constants.StateGuiName", "STATE");
		public static final String CORRECT_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionType.Constants.CorrectGuiName", "CORRECT");
	}
}
