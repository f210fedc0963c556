// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.VlcPlayerState of the native
// video player's binding, which no registry serves: the media states libvlc reports.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

/**
 * A state of a media item, with the number libvlc_media_get_state returns for it.
 */
public enum VlcPlayerState {
    libvlc_Opening(1),
    libvlc_Buffering(2),
    libvlc_Playing(3),
    libvlc_Ended(6),
    libvlc_Error(7);

    private final int value;

    VlcPlayerState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
