/*
 * Publication states of a document, each paired with a display name returned by getName.
 */
package com.fenvetro.tos.disclosures;

public enum PublishingStatus {

	UNPUBLISHED("Unpublished"),
	PUBLISHED("Published"),
	PREVIOUSLY_PUBLISHED("Previously published");

	private final String name;

	PublishingStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
