/*
 * Defines the price sources a stop order can trigger on. Each constant carries a string id, a
 * localized display name and, for some, the matching AlertField. Lookups go by id through find, or
 * by current display name through fromLocalizedGuiName; toString returns the id.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localization.LocalizableString;

import java.util.Arrays;

public enum StopType implements KeyId<String> {
	STD("STD", Constants.STD_GUI_NAME, null),
	LAST("LAST", Constants.LAST_GUI_NAME, AlertField.LAST),
	BID("BID", Constants.BID_GUI_NAME, AlertField.BID),
	ASK("ASK", Constants.ASK_GUI_NAME, AlertField.ASK),
	MARK("MARK", Constants.MARK_GUI_NAME, AlertField.MARK),
	BID_ASK("BID/ASK", Constants.BIDASK_GUI_NAME, null);

	/**
	 * Holds five of the six constants, leaving out BID_ASK, so fromLocalizedGuiName can never
	 * return BID_ASK, while find, which searches values(), can.
	 */
	public static final StopType[] VALUES = {
		STD, LAST, BID, ASK, MARK
	};

	private final String id;
	private final transient LocalizableString guiName;
	/**
	 * Null for STD and BID_ASK, so callers of getAlertField must handle null.
	 */
	private final transient AlertField alertField;

	StopType(String id, LocalizableString guiName, AlertField alertField) {
		this.id = id;
		this.guiName = guiName;
		this.alertField = alertField;
	}

	public LocalizableString getGuiName() {
		return guiName;
	}

	public String getLocalizedGuiName() {
		return guiName.getLocalized();
	}

	public AlertField getAlertField() {
		return alertField;
	}

	public static StopType find(String id) {
		StopType value = find(id, null);
		if (value != null)
			return value;
		// Reached only when no constant's id matches; the message names this class and the missing
		// id.
		throw new EnumerableNotFoundException(StopType.class + "(" + id + ")");
	}

	public static StopType find(String id, StopType defValue) {
		// Returns defValue, possibly null, when no id matches.
		return KeyId.find(values(), id, defValue);
	}

	public static StopType reverse(StopType stopType) {
		// Swaps BID and ASK; every other value, including BID_ASK and null, is returned unchanged.
		if (stopType == ASK)
			return BID;
		if (stopType == BID)
			return ASK;
		return stopType;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	/**
	 * Returns the stop type from {@link #VALUES} with the specified localized gui name,
	 * or <code>null</code> if there is none.
	 */
	public static StopType fromLocalizedGuiName(String localizedGuiName) {
		// Matches against the name in the current locale, so the same string can match in one
		// locale and not in another.
		return Arrays.stream(VALUES)
				.filter(stopType -> stopType.getLocalizedGuiName().equals(localizedGuiName))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Enum constants are built before the enum's own static fields are set, so the names live in
	 * this nested class, whose fields are initialized on first access during construction.
	 */
	private static class Constants {
		public static final LocalizableString STD_GUI_NAME =
				new LocalizableString("commonorder.enums.StopType.Constants.StdGuiName", "STD");

		public static final LocalizableString LAST_GUI_NAME =
				new LocalizableString("commonorder.enums.StopType.Constants.LastGuiName", "LAST");

		public static final LocalizableString BID_GUI_NAME =
				new LocalizableString("commonorder.enums.StopType.Constants.BidGuiName", "BID");

		public static final LocalizableString ASK_GUI_NAME =
				new LocalizableString("commonorder.enums.StopType.Constants.AskGuiName", "ASK");

		public static final LocalizableString MARK_GUI_NAME =
				new LocalizableString("commonorder.enums.StopType.Constants.MarkGuiName", "MARK");

		public static final LocalizableString BIDASK_GUI_NAME =
				new LocalizableString("commonorder.enums.StopType.Constants.BidaskGuiName", "BID/ASK");
	}
}
