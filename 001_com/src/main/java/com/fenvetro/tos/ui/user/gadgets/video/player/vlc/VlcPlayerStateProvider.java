/*
 * Declares an integer state query, implemented by VlcVideoPlayer from its current media.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

interface VlcPlayerStateProvider {
    int getState();
}
