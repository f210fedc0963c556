/*
 * Captures a rectangle of one screen device. The rectangle is edited in a separate window that
 * shows a half-size snapshot of the screen. SetupCaptureDesktopArea reports edits through
 * areaChanged in half-size coordinates, and these are doubled back into device coordinates.
 * getCaptureSize latches the current rectangle into nextFrameBounds, so the following capture
 * draws exactly the area whose size was reported, even if the user changes it in between.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

public class DesktopCapturer implements AreaChangedListener, CaptureProvider
{
    private static final String SETUP_CAPTURE_AREA = LocalizerHook.getString_u("userbase.screenshow.desktopcapturer.SetupCaptureArea", "Setup capture area");


    // params
    private final ContextDescriptor cd;
    private final GraphicsDevice device;

    // internals
    private final Robot robot;
    private final CaptureOptimizer captureOptimizer;
    private SetupCaptureDesktopArea setupAreaControl;
    private DetachedFrame setupAreaFrame;
    /**
     * Once CaptureOptimizer fails, this stays false for the life of the object, and every later
     * capture goes through Robot.createScreenCapture.
     */
    private boolean fastCapture = true;
    private Rectangle captureBounds;
    // this remembers area we will capture in next frame,
    // bounds can be changed when user is reconfiguring at the moment of capture.
    private Rectangle nextFrameBounds;

    public DesktopCapturer(ContextDescriptor cd, GraphicsDevice device) throws AWTException {
        this.cd = cd;
        this.device = device;
        robot = new Robot(device);
        captureOptimizer = new CaptureOptimizer(robot);
        captureBounds = device.getDefaultConfiguration().getBounds();
    }
// --------------------- Interface AreaChangedListener ---------------------

    // notification on area change (user moved/resized/reconfigured selector)
    @Override
    public void areaChanged(Rectangle newBounds) {
        captureBounds = areaControlToDevice(newBounds);
    }
// --------------------- Interface CaptureProvider ---------------------

    public Dimension getCaptureSize() {
        nextFrameBounds = captureBounds;
        return captureBounds.getSize();
    }

    // adjusts for the ratio of actual screen resolution and setup area size (2 times less)
    private Rectangle areaControlToDevice(Rectangle controlArea) {
        // Example: a device at (1920, 0) and a control area (10, 20, 300, 200) give (1940, 40,
        // 600, 400).
        Rectangle deviceBounds = device.getDefaultConfiguration().getBounds();
        return new Rectangle(deviceBounds.x + controlArea.x * 2, deviceBounds.y + controlArea.y * 2,
            controlArea.width * 2, controlArea.height * 2);
    }

    private Rectangle areaDeviceToControl(Rectangle deviceArea) {
        Rectangle deviceBounds = device.getDefaultConfiguration().getBounds();
        // Inverse of areaControlToDevice; integer division drops an odd pixel, so a width of 1921
        // becomes 960.
        return new Rectangle((deviceArea.x - deviceBounds.x) / 2, (deviceArea.y - deviceBounds.y) / 2,
            deviceArea.width / 2, deviceArea.height / 2);
    }

    public void setupCaptureArea(Component base) {
        Rectangle deviceBounds = device.getDefaultConfiguration().getBounds();
        BufferedImage desktopImage = new BufferedImage(deviceBounds.width, deviceBounds.height,
            BufferedImage.TYPE_INT_ARGB);
        // Grabs the full device before the half-size copy is made for display; this may switch off
        // the fast path.
        doCapture(desktopImage.getGraphics(), deviceBounds);
        // make the image 2 times less
        Image scaledImage = desktopImage.getScaledInstance(desktopImage.getWidth() / 2,
            desktopImage.getHeight() / 2, Image.SCALE_SMOOTH);
        // we always reuse the same frame for configuring capture area
        if (setupAreaFrame != null && setupAreaFrame.isShowing()) {
            setupAreaControl.setImage(scaledImage);
            setupAreaControl.repaint();
        } else {
            // A new window gets its own child context and starts from the current capture
            // rectangle, converted to control coordinates.
            ContextDescriptor childCd = new ContextDescriptor(cd);
            setupAreaControl = UIName.set(new SetupCaptureDesktopArea(childCd,
                areaDeviceToControl(captureBounds), this), "DesktopCapturer.1");
            setupAreaControl.setImage(scaledImage);
            setupAreaFrame = DetachedFrame.wrapAndShow(childCd, SETUP_CAPTURE_AREA, base, setupAreaControl, false);
        }
        // Restores a minimized window and raises it in both branches.
        setupAreaFrame.setState(Frame.NORMAL);
        setupAreaFrame.toFront();
    }


    public void capture(Graphics g) {
        // When getCaptureSize was not called first, the current rectangle is used; clearing the
        // latch lets the next frame pick up new bounds.
        if (nextFrameBounds == null)
            nextFrameBounds = captureBounds;
        doCapture(g, nextFrameBounds);
        nextFrameBounds = null;
    }

    public void doCapture(Graphics g, Rectangle captureBounds) {
        // The parameter shadows the field; whatever rectangle is passed is drawn at the origin of
        // g.
        if (fastCapture)
            fastCapture = captureOptimizer.capture(g, captureBounds);
        if (!fastCapture)
            g.drawImage(robot.createScreenCapture(captureBounds), 0, 0, null);
    }

    public boolean isAsyncCaptureAllowed() {
        return true;
    }

    public Point getMouseLocation() {
        PointerInfo info = MouseInfo.getPointerInfo();
        if (info != null) {
            Point loc = info.getLocation();
            // The position is relative to the capture rectangle's top-left in device coordinates
            // and is not clamped, so it can be negative or beyond the area.
            loc.translate(-captureBounds.x, -captureBounds.y);
            return loc;
        } else
            return new Point(0, 0);
    }
}
