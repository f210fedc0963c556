/*
 * Signals that a document was unpublished; it carries only the document id held by the base
 * message.
 */
package com.fenvetro.tos.disclosures;

public class DisclosuresUnpublishedMessage extends DisclosuresMessageBase {

	private static final long serialVersionUID = 5310811508572015579L;

	public DisclosuresUnpublishedMessage(int id) {
		super(id);
	}

	@Override public String toString() {
		return "DisclosuresUnpublishedMSG(" + getDocumentId() + ")";
	}
}
