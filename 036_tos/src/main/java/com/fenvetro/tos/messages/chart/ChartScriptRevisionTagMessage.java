/*
 * Immutable message asking for a tag change on a script revision. It carries the user id, held by
 * the base class, plus an operation id, the script and revision identifiers and the new tag. It
 * reports the CHART_ENTITIES category, and its toString prints every field.
 */
package com.fenvetro.tos.messages.chart;

import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.UserMessageBase;

/**
 * This message is sent to a service in order to change a tag of a revision
 */
public class ChartScriptRevisionTagMessage extends UserMessageBase {
	private static final long serialVersionUID = 1L;

	private final String operationId;
	private final String scriptUuid;
	private final String revisionUuid;
	private final String newTag;

	public ChartScriptRevisionTagMessage(int userId, String operationId, String scriptUuid, String revisionUuid, String newTag) {
		super(userId);
		this.operationId = operationId;
		this.scriptUuid = scriptUuid;
		this.revisionUuid = revisionUuid;
		this.newTag = newTag;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getScriptUuid() {
		return scriptUuid;
	}

	public String getRevisionUuid() {
		return revisionUuid;
	}

	public String getNewTag() {
		return newTag;
	}

	/**
	 * The category is fixed for every instance. It does not depend on any field value.
	 */
	public MessageCategory getMessageCategoryCoordinate() {
		return MessageCategory.CHART_ENTITIES;
	}

	@Override
	public String toString() {
		return "ChartScriptRevisionTagMessage{"
				+ "userId=" + getUserId()
				+ ", operationId='" + operationId + '\''
				+ ", scriptUuid='" + scriptUuid + '\''
				+ ", revisionUuid='" + revisionUuid + '\''
				+ ", newTag='" + newTag + '\''
				+ '}';
	}
}
