/*
 * Control notice for a screen show in one chat, carrying a user id, encoded stream types, a
 * notification kind and a time. It routes to "screenshows.<chatId>" the same way frame messages
 * do. toDataPacket turns it into the media packet that matches its kind.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.media.data.DataPacket;
import com.fenvetro.media.data.StreamTypesChangedPacket;
import com.fenvetro.media.data.VideoStoppedPacket;
import com.fenvetro.media.data.VideoSwitchRequestedPacket;
import com.fenvetro.media.playback.model.MediaPacketType;
import com.fenvetro.tos.api.InvalidUsageException;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScreenShowServiceMessage extends MessageBase {

    private static final long serialVersionUID = 2771092737798836507L;

    private final int userId;
    private final int chatId;
    /**
     * An int produced by encodeStreamTypes. Only STREAM_TYPES_CHANGED packets and toString read
     * it.
     */
    private final int streamTypes;
    private final NotificationType type;
    private final long time;

    /**
     * Also used by ScreenShowMessage. Zero or negative ids throw InvalidUsageException, and 4
     * gives "screenshows.4".
     */
    public static String getScreenShowTopic(int chatId) {
        if (chatId <= 0) {
            throw new InvalidUsageException("undefined chat");
        }
        return "screenshows." + chatId;
    }

    public enum NotificationType {
        SCREENSHOW_STOPPED,
        SWITCH_VIEWERS,
        STREAM_TYPES_CHANGED
    }

    public ScreenShowServiceMessage(int userId, int chatId, int streamTypes, NotificationType type, long time) {
        this.userId = userId;
        this.chatId = chatId;
        this.streamTypes = streamTypes;
        this.type = type;
        this.time = time;
    }

    public int getScreenShowCoordinate() {
        return chatId;
    }

    @Override
    public void addMessageTopics(List<String> topics) {
        // A negative chat id passes this check and then throws in getScreenShowTopic.
        if (getScreenShowCoordinate() != 0) {
            topics.add(getScreenShowTopic(getScreenShowCoordinate()));
        }
    }

    @Override
    public boolean isBroadcastMessage() {
        return getScreenShowCoordinate() == 0 && super.isBroadcastMessage();
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SCREEN_SHOW;
    }

    @Override
    public String toString() {
        // A null notification type prints as "null" here instead of throwing.
        return String.format("ScreenShowSrvMSG(%d U#%d ST#%d %s at %d)", chatId, userId, streamTypes, type, time);
    }

    public int getChatId() {
        return chatId;
    }

    public int getUserId() {
        return userId;
    }

    public int getStreamTypes() {
        return streamTypes;
    }

    public NotificationType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public DataPacket toDataPacket() {
        // A null type throws NullPointerException at the switch. All three current kinds have a
        // case, so the default's null is reached only by a kind not listed.
        switch (getType()) {
            case SCREENSHOW_STOPPED:
                return new VideoStoppedPacket(getUserId());
            case SWITCH_VIEWERS:
                return new VideoSwitchRequestedPacket(getUserId());
            case STREAM_TYPES_CHANGED:
                return new StreamTypesChangedPacket(getStreamTypes());
            default:
                return null;
        }
    }

    /**
     * Converts set of stream types to int transmittable by this message.
     * @param types media packet types for current session stream
     * @return encoded stream types
     *
     * @see #getStreamTypes()
     */
    public static int encodeStreamTypes(@NotNull Collection<MediaPacketType> types) {
        // Delegating to StreamTypesChangedPacket keeps this encoding the same as the one used by
        // the packets toDataPacket builds.
        return StreamTypesChangedPacket.encodeStreamTypes(types);
    }
}
