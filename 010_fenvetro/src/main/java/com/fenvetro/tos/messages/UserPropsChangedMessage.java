/*
 * Reports a set of changed user properties as name-value pairs for one user, under the user
 * properties category. The map is copied on construction and exposed only read-only.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserPropsChangedMessage extends UserMessageBase {
    private static final long serialVersionUID = -4229103818192508226L;
    private final Map<String, String> changes;

    public UserPropsChangedMessage(int userId, Map<String, String> changes) {
        super(userId);
        // Copies the map, so later changes to the caller's map do not reach this message; a null
        // map throws NullPointerException.
        this.changes = new HashMap<>(changes);
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.USER_PROPERTIES;
    }

    public Map<String, String> getChanges() {
        // Read-only view; put or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(changes);
    }

    @Override
    public String toString() {
        // Limits how many entries the log string shows; the full size is passed as well so the
        // total is still reported.
        int limit = 10;
        String changesString = CollectionUtils.getLimitedValuesString(changes.entrySet().stream(), limit, changes.size());
        return "UserPropsChangedMessage{changesSize=[" + changes.size() + "], changes=" + changesString + "}";
    }
}
