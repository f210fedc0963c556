package com.fenvetro.tos.data;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.IOUtil;

import java.io.IOException;
import java.io.Serializable;

/**
 * One captured picture of a user's screen show in a chat.
 */
public class ScreenShowFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    private int userId;
    private int chatId;
    private long time;
    private long duration;
    private byte[] imageData;
    private short[] mouseData;

    /**
     * @param time when the frame was captured, in milliseconds of server time
     * @param duration how long the frame is shown, in milliseconds
     * @param imageData the encoded picture
     * @param mouseData the mouse samples taken while the frame is shown, four values each: x, y,
     * flags and the time from the frame's start
     */
    public ScreenShowFrame(int userId, int chatId, long time, long duration, byte[] imageData, short[] mouseData) {
        this.userId = userId;
        this.chatId = chatId;
        this.time = time;
        this.duration = duration;
        this.imageData = imageData;
        this.mouseData = mouseData;
    }

    /**
     * Reads a frame in the form it travels on a screen show topic: compact user id, chat id, time
     * and duration, the picture as a byte array, then the number of mouse values and each value,
     * all compact.
     *
     * @throws IllegalArgumentException when the bytes hold no frame
     */
    public static ScreenShowFrame fromByteArray(byte[] bytes) {
        try {
            ByteArrayInput in = new ByteArrayInput(bytes);
            int userId = IOUtil.readCompactInt(in);
            int chatId = IOUtil.readCompactInt(in);
            long time = IOUtil.readCompactLong(in);
            long duration = IOUtil.readCompactLong(in);
            byte[] imageData = IOUtil.readByteArray(in);
            short[] mouseData = new short[IOUtil.readCompactInt(in)];
            for (int i = 0; i < mouseData.length; i++)
                mouseData[i] = (short) IOUtil.readCompactInt(in);
            return new ScreenShowFrame(userId, chatId, time, duration, imageData, mouseData);
        } catch (IOException | NegativeArraySizeException e) {
            throw new IllegalArgumentException("Not a screen show frame", e);
        }
    }

    public int getUserId() {
        return userId;
    }

    public int getChatId() {
        return chatId;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public short[] getMouseData() {
        return mouseData;
    }
}
