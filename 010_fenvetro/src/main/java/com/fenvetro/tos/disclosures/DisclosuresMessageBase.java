/*
 * Base for disclosure messages tied to one document id, sent to a per-server topic built from a
 * fixed prefix and a server coordinate.
 */
package com.fenvetro.tos.disclosures;

import com.fenvetro.tos.messages.MessageBase;

import java.util.List;

public class DisclosuresMessageBase extends MessageBase {

	private static final long serialVersionUID = 1825585681795754919L;

	public static final String DISCLOSURES_PREFIX = "disclosures.";

	private final int documentId;
	private String serverCoordinate;

	public DisclosuresMessageBase(int documentId) {
		this.documentId = documentId;
	}

	public int getDocumentId() {
		return documentId;
	}

	public void setServerCoordinate(String serverCoordinate) {
		this.serverCoordinate = serverCoordinate;
	}

	@Override
	public void addMessageTopics(List<String> topics) {
		// The coordinate must be set before topics are collected; otherwise string concatenation
		// yields the topic "disclosures.null".
		topics.add(getDisclosuresTopic(serverCoordinate));
	}

	@Override
	public boolean isBroadcastMessage() {
		return false;
	}

	/**
	 * Example: coordinate "a1" gives "disclosures.a1".
	 */
	public static String getDisclosuresTopic(String serverCoordinate) {
		return DISCLOSURES_PREFIX + serverCoordinate;
	}

	@Override
	public String toString() {
		return "DisclosuresMessageBase{" +
				"documentId=" + documentId +
				", serverCoordinate='" + serverCoordinate + '\'' +
				'}';
	}
}
