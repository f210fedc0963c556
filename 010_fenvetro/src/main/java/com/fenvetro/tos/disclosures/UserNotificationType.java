/*
 * Notification levels for a published document, each with a display name and an integer
 * significance from 0 to 2.
 */
package com.fenvetro.tos.disclosures;

public enum UserNotificationType {

	DO_NOT_NOTIFY("Do not notify", 0),
	SHOW_NOTIFICATION("Show notification", 1),
	REQUIRE_EXPLICIT_CONSENT("Require explicit consent", 2);

	private final String name;
	private final int significance;

	UserNotificationType(String name, int significance) {
		this.name = name;
		this.significance = significance;
	}

	public String getName() {
		return name;
	}

	public int getSignificance() {
		return significance;
	}

	/**
	 * Linear scan over values(); for example 1 returns SHOW_NOTIFICATION, while 3 or -1 throws
	 * IllegalArgumentException.
	 */
	public static UserNotificationType resolveBySignificance(int significance) {
		for (UserNotificationType notificationType : values()) {
			if (notificationType.getSignificance() == significance) {
				return notificationType;
			}
		}
		throw new IllegalArgumentException("There is no UserNotificationType with significance = " + significance);
	}
}
