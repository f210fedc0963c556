/*
 * A DetachedFrame for a parent context whose root pane DetachedFrameUtils then marks with the
 * child frame type.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public class ChildFrame extends DetachedFrame {

    public ChildFrame(ContextDescriptor parentCD) {
        super(parentCD);
        DetachedFrameUtils.setChildFrameType(getRootPane());
    }
}
