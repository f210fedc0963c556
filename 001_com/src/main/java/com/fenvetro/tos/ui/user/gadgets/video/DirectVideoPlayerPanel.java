/*
 * Shows video frames inside a Swing panel: the player writes each decoded frame into an int array
 * that backs an ARGB image, and paint scales that image into an offscreen image the size of the
 * panel, adds an optional text box in the top-left corner and draws the result. setBounds computes
 * where the scaled frame sits, keeping its aspect ratio and centring it, and rebuilds the
 * offscreen image. When the player reports a new frame size, setImageSize replaces the frame image
 * and queues setBounds on the event thread so the fit follows the new size. The background colour
 * comes from the look and feel, and setBounds applies it when it builds the offscreen image.
 */
package com.fenvetro.tos.ui.user.gadgets.video;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.gadgets.video.player.BufferFormat;
import com.fenvetro.tos.ui.user.gadgets.video.player.VideoSurface;
import com.sun.jna.Memory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Video player panel that paints video frames directly to the Swing component
 * instead of using a native OS window.
 */
public class DirectVideoPlayerPanel extends JPanel implements LAFAware {

    public static final Color RECT_COLOR = new Color(0xBC4A4A);
    public static final Color OVERLAY_COLOR = new Color(0xFADFDF);
    public static final Color BORDER_COLOR = Color.WHITE;

    /**
     * Padding around the overlay text: the text starts at x = 2 (half the gap), and the box is 4
     * px wider and taller than the measured text.
     */
    public static final int OVERLAY_RECT_GAP = 4;

    private static final ResourceGetter<? extends Color> COLOR_GETTER = new SimpleColorGetter(
            ColorKey.D_101, //BG
            ColorKey.B_201 //player bg
    );

    /**
     * Used to measure overlay text before setBounds has created paintedImageGraphics: identity
     * transform, no antialiasing and no fractional metrics.
     */
    private static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, false, false);

    @NonNls
    private static final String FONT_NAME = "Arial";

    private final Font font = new Font(FONT_NAME, Font.BOLD | Font.ITALIC, 9);

    private BufferedImage videoSurfaceImage;
    /**
     * The live pixel array of videoSurfaceImage's raster, so writes into it show up in the image
     * without a copy; it must be fetched again each time the image is replaced.
     */
    private int[] rgbBuffer;
    private BufferedImage paintedImage;
    private Graphics2D paintedImageGraphics;
    private String overlay;
    private int textWidth;
    private int textHeight;
    private boolean hasOverlay;
    /**
     * Left and top offsets of the scaled frame inside the panel.
     */
    private int startVideoWidth;
    private int startVideoHeight;
    /**
     * After setBounds these hold the right and bottom edge coordinates (offset plus size), not
     * sizes, because paint passes them as drawImage's destination corner.
     */
    private int videoWidth;
    private int videoHeight;
    private Color graphicsColor;

    public DirectVideoPlayerPanel(VideoPlayer videoPlayer) {
        super(new BorderLayout());

        videoPlayer.setVideoSurface(new SwingVideoSurface());

        // A 1x1 placeholder gives setBounds a nonzero frame size to divide by before the player
        // reports the real size.
        this.videoSurfaceImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        this.videoSurfaceImage.setAccelerationPriority(1.0f);
        this.rgbBuffer = ((DataBufferInt) videoSurfaceImage.getRaster().getDataBuffer()).getData();
    }

    @Override
    public void setBounds(int x, int y, int panelWidth, int panelHeight) {
        // Zero or negative sizes skip the fit, so no empty image is built and the previous
        // offscreen image and fit stay in place.
        if (panelWidth > 0 && panelHeight > 0) {
            int videoSurfaceImageWidth = videoSurfaceImage.getWidth();
            int videoSurfaceImageHeight = videoSurfaceImage.getHeight();

            // Fit by width if the scaled height fits, else fit by height, using integer division.
            // For a 1920x1080 frame in an 800x600 panel: 800*1080/1920 = 450 <= 600, so the video
            // is 800x450 at offset (0, 75) and ends at (800, 525). In a 400x100 panel: 225 > 100,
            // so the height is 100, the width is 100*1920/1080 = 177, and the x offset is
            // (400-177)/2 = 111.
            if (panelWidth * videoSurfaceImageHeight / videoSurfaceImageWidth <= panelHeight) {
                videoHeight = panelWidth * videoSurfaceImageHeight / videoSurfaceImageWidth;
                videoWidth = panelWidth;
            } else {
                videoHeight = panelHeight;
                videoWidth = panelHeight * videoSurfaceImageWidth / videoSurfaceImageHeight;
            }
            startVideoWidth = (panelWidth - videoWidth) / 2;
            startVideoHeight = (panelHeight - videoHeight) / 2;
            videoHeight += startVideoHeight;
            videoWidth += startVideoWidth;

            // The offscreen image is rebuilt on every resize, with the frame image's type, and
            // cleared to the current background colour.
            this.paintedImage = new BufferedImage(panelWidth, panelHeight, videoSurfaceImage.getType());
            this.paintedImageGraphics = paintedImage.createGraphics();
            paintedImageGraphics.setBackground(graphicsColor);
            SeahorseUIHints.tuneGraphics(paintedImageGraphics);
            paintedImageGraphics.clearRect(0, 0, paintedImage.getWidth(), paintedImage.getHeight());
        }

        super.setBounds(x, y, panelWidth, panelHeight);
    }

    @Override
    public void paint(Graphics g) {
        // Relies on setBounds having built paintedImage. The fit is only recomputed in setBounds,
        // which setImageSize schedules when the player reports a new frame size.
        paintedImageGraphics.clearRect(0, 0, paintedImage.getWidth(), paintedImage.getHeight());
        // Scales the whole frame into the rectangle from (startVideoWidth, startVideoHeight) to
        // (videoWidth, videoHeight). The borders outside it keep the background from the clearRect
        // above.
        paintedImageGraphics.drawImage(videoSurfaceImage, startVideoWidth, startVideoHeight, videoWidth, videoHeight,
                0, 0, videoSurfaceImage.getWidth(), videoSurfaceImage.getHeight(), null);

        // Drawn after the frame so the text box sits on top of the video.
        paintOverlay();

        ((Graphics2D) g).drawImage(paintedImage, null, 0, 0);
    }

    private void paintOverlay() {
        if (!hasOverlay) {
            return;
        }
        paintedImageGraphics.setColor(RECT_COLOR);
        // With text 50 px wide and the 9 pt font, the box is 54 x 13. drawRect then outlines it
        // one pixel larger on the right and bottom edges.
        paintedImageGraphics.fillRect(0, 0, textWidth + OVERLAY_RECT_GAP, textHeight + OVERLAY_RECT_GAP);

        paintedImageGraphics.setColor(BORDER_COLOR);
        paintedImageGraphics.drawRect(0, 0, textWidth + OVERLAY_RECT_GAP, textHeight + OVERLAY_RECT_GAP);

        paintedImageGraphics.setColor(OVERLAY_COLOR);
        paintedImageGraphics.setFont(font);
        // The baseline sits at y = textHeight + 1, so the font size stands in for the ascent.
        paintedImageGraphics.drawString(overlay, OVERLAY_RECT_GAP / 2, textHeight + (OVERLAY_RECT_GAP / 4));
    }

    /**
     * A null message hides the box. A non-null one is measured once here, with the offscreen
     * graphics' render context if one exists yet, otherwise DEFAULT_FRC.
     */
    public void setOverlay(String overlay) {
        this.overlay = overlay;

        if (overlay != null) {
            hasOverlay = true;

            FontRenderContext frc = Optional.ofNullable(paintedImageGraphics)
                    .map(Graphics2D::getFontRenderContext)
                    .orElse(DEFAULT_FRC);

            // The width is truncated to whole pixels. The height is the font's point size, not the
            // measured bounds.
            textWidth = (int) font.getStringBounds(overlay, frc).getWidth();
            textHeight = font.getSize();

        } else {
            hasOverlay = false;
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Only stores the colour and repaints: the colour becomes the background the next time
        // setBounds builds the offscreen image.
        graphicsColor = LAFUtil.resolve(laf, COLOR_GETTER);
        repaint();
    }

    /**
     * Callbacks from the player: frame size changes, new frame data and overlay text, all written
     * into the enclosing panel's fields.
     */
    private class SwingVideoSurface implements VideoSurface {

        @Override
        public void setImageSize(int width, int height) {
            // A new image of the exact frame size; the pixel array is fetched again below so that
            // repaint writes into the new image.
            DirectVideoPlayerPanel.this.videoSurfaceImage = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            DirectVideoPlayerPanel.this.videoSurfaceImage.setAccelerationPriority(1.0f);
            DirectVideoPlayerPanel.this.rgbBuffer =
                    ((DataBufferInt) DirectVideoPlayerPanel.this.videoSurfaceImage.getRaster().getDataBuffer())
                            .getData();
            // Queued on the event thread with the panel's current bounds, so the fit and offscreen
            // image are recomputed for the new frame size without the panel moving.
            SwingUtilities.invokeLater(() -> DirectVideoPlayerPanel.this.setBounds(DirectVideoPlayerPanel.this.getX(),
                    DirectVideoPlayerPanel.this.getY(), DirectVideoPlayerPanel.this.getWidth(),
                    DirectVideoPlayerPanel.this.getHeight()));
        }

        @Override
        public void repaint(Memory[] nativeBuffers, BufferFormat bufferFormat) {
            // Copies width*height ints from the start of the first native buffer into rgbBuffer.
            // IntBuffer.get throws if the buffer holds fewer ints or if rgbBuffer is shorter, so
            // the format must match the size last given to setImageSize.
            nativeBuffers[0].getByteBuffer(0, nativeBuffers[0].size()).asIntBuffer().
                    get(DirectVideoPlayerPanel.this.rgbBuffer, 0, bufferFormat.getHeight() * bufferFormat.getWidth());
            // Only schedules a Swing repaint; paint reads the copied pixels later on the event
            // thread.
            DirectVideoPlayerPanel.this.repaint();
        }

        @Override
        public void setOverlay(String overlay) {
            DirectVideoPlayerPanel.this.setOverlay(overlay);
        }
    }
}
