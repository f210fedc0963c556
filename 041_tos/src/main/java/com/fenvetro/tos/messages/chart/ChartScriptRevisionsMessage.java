/*
 * Names one chart script, by its UUID string, on behalf of one user, and reports the
 * CHART_ENTITIES category. The user id is handed to UserMessageBase and read back through
 * getUserId in toString.
 */
package com.fenvetro.tos.messages.chart;

import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.UserMessageBase;

public class ChartScriptRevisionsMessage extends UserMessageBase {

    private static final long serialVersionUID = 1;

    private final String scriptUuid;

    public ChartScriptRevisionsMessage(int userId, String scriptUuid) {
        super(userId);
        this.scriptUuid = scriptUuid;
    }

    public String getScriptUuid() {
        return scriptUuid;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.CHART_ENTITIES;
    }

    @Override
    public String toString() {
        return "ChartScriptRevisionsMessage{" +
                "userId=" + getUserId() +
                ", scriptUuid='" + scriptUuid + '\'' +
                '}';
    }
}
