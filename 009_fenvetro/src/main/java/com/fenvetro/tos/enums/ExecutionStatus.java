/*
 * Enumerates execution states whose id is the constant name itself and whose display text comes
 * from the localizer. The one-argument find throws for an unknown name, and the two-argument find
 * returns a caller-supplied default instead. Both forms hand the matching to KeyId.find.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum ExecutionStatus implements KeyId<String> {
	NEW(Constants.NEW_GUI_NAME),
	VALID(Constants.VALID_GUI_NAME),
	CANCELED(Constants.CANCELED_GUI_NAME),
	INCOMPLETE(Constants.INCOMPLETE_GUI_NAME),
	PENDING(Constants.PENDING_GUI_NAME),
	INVALID(Constants.INVALID_GUI_NAME),
	;

	/**
	 * Enum serialization writes only the constant name, so the transient marker changes nothing;
	 * the label is fixed once the constant is constructed.
	 */
	private final transient String guiName;

	private ExecutionStatus(String guiName) {
		this.guiName = guiName;
	}

	public String getGuiName() {
		return guiName;
	}

	@Override
	public String getId() {
		return name();
	}

	/**
	 * Passes null as the default, so a null result can only mean no match; that case becomes
	 * EnumerableNotFoundException, whose message combines the class and the requested name.
	 */
	public static ExecutionStatus find(String name) {
		ExecutionStatus value = find(name, null);
		if (value != null) {
			return value;
		}
		throw new EnumerableNotFoundException(ExecutionStatus.class + "(" + name + ")");
	}

	public static ExecutionStatus find(String name, ExecutionStatus defValue) {
		return KeyId.find(values(), name, defValue);
	}

	/**
	 * These strings are fetched once, when this holder initialises during construction of the
	 * first constant, and the values returned then are kept for the life of the class.
	 */
	private static class Constants {
		public static final String NEW_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionStatus.Constants.NewGuiName", "NEW");
		public static final String VALID_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionStatus.Constants.ValidGuiName", "VALID");
		public static final String CANCELED_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionStatus.Constants.CanceledGuiName", "CANCELED");
		public static final String INCOMPLETE_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionStatus.Constants.IncompleteGuiName", "INCOMPLETE");
		public static final String PENDING_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionStatus.Constants.PendingGuiName", "PENDING");
		public static final String INVALID_GUI_NAME = LocalizerHook.getString_u("commonorder.enums.ExecutionStatus.Constants.InvalidGuiName", "INVALID");
	}
}
