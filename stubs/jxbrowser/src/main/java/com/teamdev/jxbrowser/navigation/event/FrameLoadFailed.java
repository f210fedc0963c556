// Stand-in for com.teamdev.jxbrowser.navigation.event.FrameLoadFailed of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

/**
 * A frame has failed to load an address.
 */
public final class FrameLoadFailed implements NavigationEvent {

    private final Frame frame;
    private final String url;
    private final String error;

    public FrameLoadFailed(Frame frame, String url, String error) {
        this.frame = frame;
        this.url = url;
        this.error = error;
    }

    public Frame frame() {
        return frame;
    }

    public String url() {
        return url;
    }

    /**
     * Why the load failed.
     */
    public String error() {
        return error;
    }
}
