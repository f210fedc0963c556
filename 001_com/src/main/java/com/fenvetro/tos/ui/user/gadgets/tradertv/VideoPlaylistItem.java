/*
 * Immutable playlist entry pairing an archived video with an integer duration and an integer
 * weight, all fixed at construction; neither number is checked.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public class VideoPlaylistItem {
    private final ArchivedVideoItem videoItem;
    private final int duration;
    private final int weight;

    public VideoPlaylistItem(ArchivedVideoItem videoItem, int duration, int weight) {
        this.videoItem = videoItem;
        this.duration = duration;
        this.weight = weight;
    }

    public ArchivedVideoItem getVideoItem() {
        return videoItem;
    }

    public int getDuration() {
        return duration;
    }

    public int getWeight() {
        return weight;
    }
}
