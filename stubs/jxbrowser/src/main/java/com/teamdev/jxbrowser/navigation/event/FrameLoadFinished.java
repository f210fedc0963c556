// Stand-in for com.teamdev.jxbrowser.navigation.event.FrameLoadFinished of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

/**
 * A frame has finished loading an address.
 */
public final class FrameLoadFinished implements NavigationEvent {

    private final Frame frame;
    private final String url;

    public FrameLoadFinished(Frame frame, String url) {
        this.frame = frame;
        this.url = url;
    }

    public Frame frame() {
        return frame;
    }

    public String url() {
        return url;
    }
}
