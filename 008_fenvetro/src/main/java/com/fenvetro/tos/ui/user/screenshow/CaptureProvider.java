/*
 * Source the capturer paints frames from, sized by getCaptureSize, and reads the pointer position
 * from.
 */
package com.fenvetro.tos.ui.user.screenshow;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

interface CaptureProvider {

    Dimension getCaptureSize();

    void capture(Graphics g);

    boolean isAsyncCaptureAllowed();

    Point getMouseLocation();

}
