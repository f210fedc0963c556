/*
 * User-scoped notification that a chart script was updated or removed, naming the script by its
 * uuid string along with the operationId of the change. It reports the same CHART_ENTITIES
 * category as ChartEntityMessage, so both message kinds share one category.
 */
package com.fenvetro.tos.messages.chart;

import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.UserMessageBase;

public class ChartScriptMessage extends UserMessageBase {
    public enum Type {
        SCRIPT_UPDATED,
        SCRIPT_REMOVED
    }

    private static final long serialVersionUID = 1L;

    private final String operationId;
    private final Type type;
    private final String entityUuid;

    /**
     * The script is named only by its uuid, not by a ChartEntityInfo.Key, and no argument is
     * null-checked.
     */
    public ChartScriptMessage(int userId, String operationId, Type type, String entityUuid) {
        super(userId);
        this.operationId = operationId;
        this.type = type;
        this.entityUuid = entityUuid;
    }

    public String getOperationId() {
        return operationId;
    }

    public Type getType() {
        return type;
    }

    public String getEntityUuid() {
        return entityUuid;
    }

    @Override
    public String toString() {
        return "ChartScriptMessage{" +
            "userId=" + getUserId() +
            ", operationId='" + operationId + '\'' +
            ", type=" + type +
            ", entityUuid='" + entityUuid + '\'' +
            '}';
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.CHART_ENTITIES;
    }
}
