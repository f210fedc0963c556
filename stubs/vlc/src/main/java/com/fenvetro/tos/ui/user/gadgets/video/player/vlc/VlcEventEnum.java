// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.VlcEventEnum of the native video
// player's binding, which no registry serves: the libvlc event types the player attaches to.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

/**
 * A libvlc event type, with the number libvlc_event_attach takes for it.
 */
public enum VlcEventEnum {
    /**
     * The media player has started playing.
     */
    libvlc_MediaPlayerPlaying(0x104);

    private final int value;

    VlcEventEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
