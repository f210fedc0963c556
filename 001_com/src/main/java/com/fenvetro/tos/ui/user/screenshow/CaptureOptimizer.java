/*
 * Fast path for screen capture. Through reflection it takes the Robot's private peer and, only
 * when that peer is the Windows one, calls its getRGBPixels to fill the int array that backs a
 * cached image, then draws that image. The peer, the method and the image are kept across calls.
 * capture returns false when the fast path is unavailable or anything throws, and the caller then
 * uses another way.
 */
package com.fenvetro.tos.ui.user.screenshow;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.peer.RobotPeer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NonNls;

public class CaptureOptimizer {
    @NonNls
    private static final String WROBOTPEER_CLASS_NAME = "sun.awt.windows.WRobotPeer";
    /**
     * Packs 24-bit RGB into each int with no alpha, matching the three band masks given to the
     * raster.
     */
    private static final DirectColorModel COLOR_MODEL = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
    private final Robot robot;
    private BufferedImage captured_image;
    private RobotPeer peer;
    private Method getrgbpixels_method;

    public CaptureOptimizer(Robot robot) {
        this.robot = robot;
    }

    public boolean capture(Graphics g, Rectangle bounds) {
        try {
            if (peer == null) {
                Field peer_field = robot.getClass().getDeclaredField("peer");
                peer_field.setAccessible(true);
                peer = (RobotPeer)peer_field.get(robot);
            }
            if (!peer.getClass().getName().equals(WROBOTPEER_CLASS_NAME))
                return false;
            if (getrgbpixels_method == null) {
                getrgbpixels_method = peer.getClass().getDeclaredMethod("getRGBPixels",
                        int.class, int.class, int.class, int.class, int[].class);
            }
            // The image is rebuilt only when the pixel count or a dimension changes; 640 by 480
            // needs a 307200-int buffer with a row stride of 640.
            int captured_pixels = bounds.width * bounds.height;
            if (captured_image == null || captured_image.getRaster().getDataBuffer().getSize() != captured_pixels
                    || captured_image.getWidth() != bounds.width || captured_image.getHeight() != bounds.height) {
                DataBufferInt buffer = new DataBufferInt(new int[captured_pixels], captured_pixels);
                int[] bandmasks = new int[] { COLOR_MODEL.getRedMask(), COLOR_MODEL.getGreenMask(), COLOR_MODEL.getBlueMask() };
                WritableRaster raster = Raster.createPackedRaster(buffer, bounds.width, bounds.height,
                        bounds.width, bandmasks, null);
                captured_image = new BufferedImage(COLOR_MODEL, raster, false, null);
            }
            // This is the image's own backing array, so the pixels the peer writes show up in
            // captured_image without a copy.
            int[] data_buffer = ((DataBufferInt)captured_image.getRaster().getDataBuffer()).getData();
            getrgbpixels_method.setAccessible(true);
            getrgbpixels_method.invoke(peer, bounds.x, bounds.y, bounds.width, bounds.height, data_buffer);
            g.drawImage(captured_image, 0, 0, null);
            return true;
        } catch (Throwable e) {
            // Dropping the image forces a fresh buffer on the next attempt; the cached peer and
            // method are kept.
            captured_image = null;
            return false;
        }
    }
}
