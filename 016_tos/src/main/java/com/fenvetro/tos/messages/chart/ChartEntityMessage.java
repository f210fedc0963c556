/*
 * User-scoped notification about a chart entity change. It carries the user id kept by
 * UserMessageBase, the operationId of the change, one of four change kinds and the affected
 * ChartEntityInfo.Key, and it reports the CHART_ENTITIES category.
 */
package com.fenvetro.tos.messages.chart;

import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.UserMessageBase;

public class ChartEntityMessage extends UserMessageBase {
    public enum Type {
        SET_UPDATED,
        SET_REMOVED,
        DEFAULT_UPDATED,
        DEFAULT_REMOVED
    }

    private static final long serialVersionUID = 1L;

    private final String operationId;
    private final Type type;
    private final ChartEntityInfo.Key entityKey;

    /**
     * No argument is null-checked, so a null operationId, type or key is stored as given and
     * prints as null in toString.
     */
    public ChartEntityMessage(int userId, String operationId, Type type, ChartEntityInfo.Key entityKey) {
        super(userId);
        this.operationId = operationId;
        this.type = type;
        this.entityKey = entityKey;
    }

    public String getOperationId() {
        return operationId;
    }

    public Type getType() {
        return type;
    }

    public ChartEntityInfo.Key getEntityKey() {
        return entityKey;
    }

    @Override
    public String toString() {
        return "ChartEntityMessage{" +
            "userId=" + getUserId() +
            ", operationId='" + operationId + '\'' +
            ", type=" + type +
            ", entityKey=" + entityKey +
            '}';
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.CHART_ENTITIES;
    }
}
