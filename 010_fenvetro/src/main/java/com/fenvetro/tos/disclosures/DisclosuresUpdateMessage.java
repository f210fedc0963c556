package com.fenvetro.tos.disclosures;

/**
 * Message which will be sent on creation or editing of document.
 */
public class DisclosuresUpdateMessage extends DisclosuresMessageBase{

	private static final long serialVersionUID = 79832544142313954L;

	public DisclosuresUpdateMessage(int documentId) {
		super(documentId);
	}

	/**
	 * Omits the server coordinate that the base class toString prints.
	 */
	@Override
	public String toString() {
		return "DisclosuresUpdateMessage{" +
				"documentId=" + getDocumentId() +
				'}';
	}
}
