/*
 * Wraps a screen-show frame and routes it by the frame's chat id to the topic "screenshows.<id>".
 * Id 0 adds no topic and leaves broadcasting to MessageBase.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.ScreenShowFrame;

import java.util.List;

public class ScreenShowMessage extends MessageBase {
    private static final long serialVersionUID = 324798476057606657L;

    private final ScreenShowFrame frame;

    public ScreenShowMessage(ScreenShowFrame frame) {
        this.frame = frame;
    }

    /**
     * The inverse of getScreenShowTopic. "screenshows.12" gives 12, while null, another prefix or
     * a non-numeric suffix such as "screenshows.x" gives 0.
     */
    public static int getScreenShowCoordinate(String topic) {
        if (topic != null && topic.startsWith("screenshows.")) {
            try {
                return Integer.parseInt(topic.substring("screenshows.".length()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public ScreenShowFrame getFrame() {
        return frame;
    }

    public int getScreenShowCoordinate() {
        // Read from the frame on each call, so a null frame makes this, the routing methods and
        // toString throw.
        return frame.getChatId();
    }

    @Override
    public void addMessageTopics(List<String> topics) {
        if (getScreenShowCoordinate() != 0) {
            topics.add(ScreenShowServiceMessage.getScreenShowTopic(getScreenShowCoordinate()));
        }
    }

    @Override
    public boolean isBroadcastMessage() {
        return getScreenShowCoordinate() == 0 && super.isBroadcastMessage();
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SCREEN_SHOW;
    }

    @Override
    public String toString() {
        return "ScreenShowMSG(" + frame.getChatId() + " U#" + frame.getUserId() + ")";
    }
}
