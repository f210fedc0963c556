/*
 * A heartbeat from a user editing a routing scheme. It carries the scheme id and the editing user.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.UserKey;

public class RoutingSchemeEditorHeartBeatMessage extends MessageBase {
    private static final long serialVersionUID = 0;

    private int scheme_id;
    private UserKey user;

    public RoutingSchemeEditorHeartBeatMessage(int scheme_id, UserKey user) {
        this.scheme_id = scheme_id;
        this.user = user;
    }

    public int getSchemeId() {
        return scheme_id;
    }

    public UserKey getUser() {
        return user;
    }

    /**
     * The heartbeat has its own category, so listeners can subscribe to it apart from other
     * routing messages.
     */
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.ROUTING_SCHEME_EDITOR_HEARTBEAT;
    }

    @Override
    public String toString() {
        return "RoutingSchemeEditorHeartBeatMessage{" +
                "scheme_id=" + scheme_id +
                ", user=" + user +
                '}';
    }
}
