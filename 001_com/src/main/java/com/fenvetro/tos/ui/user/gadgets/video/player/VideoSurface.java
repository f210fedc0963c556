/*
 * Receives frame buffers, image sizes and overlay requests from the player and draws them.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player;

import com.sun.jna.Memory;

public interface VideoSurface {
    void setImageSize(int width, int height);
    void repaint(Memory[] nativeBuffers, BufferFormat bufferFormat);
    void setOverlay(String widgetUuid);
}
