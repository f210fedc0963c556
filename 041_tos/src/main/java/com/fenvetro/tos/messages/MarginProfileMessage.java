/*
 * Notifies holders of one margin profile on one server. It is never broadcast, and it is delivered
 * only through a topic built from the profile id and the server coordinate.
 * MessageTopics.getMarginProfileCoordinate reads that topic back.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;

import java.util.List;

public class MarginProfileMessage extends MessageBase implements RequirePermissionCheck {

    private static final long serialVersionUID = 8551820736181299577L;

    private final int marginProfileId;
    private final String serverCoordinate;

    public MarginProfileMessage(int marginProfileId, String serverCoordinate) {
        this.marginProfileId = marginProfileId;
        this.serverCoordinate = serverCoordinate;
    }

    /**
     * Example: profile 12 on server "a" gives "marginprofiles.a.12". A profile id of 0 or less
     * throws InvalidUsageException.
     */
    public static String getMarginProfileTopic(int marginProfileId, String serverCoordinate) {
        if (marginProfileId <= 0) throw new InvalidUsageException("undefined margin profile");
        return "marginprofiles." + serverCoordinate + "." + marginProfileId;
    }

    public int getMarginProfileId() {
        return marginProfileId;
    }

    @Override
    public boolean isBroadcastMessage() {
        // This message is never broadcast, so a profile id of 0 leaves it with no topic at all.
        return false;
    }

    public void addMessageTopics(List<String> topics) {
        // Only an id of exactly 0 is skipped. A negative id still reaches getMarginProfileTopic
        // and throws there.
        if (marginProfileId != 0) {
            topics.add(getMarginProfileTopic(marginProfileId, serverCoordinate));
        }
    }

    @Override
    public String toString() {
        return "MarginProfileMSG(" + marginProfileId + ")";
    }
}
