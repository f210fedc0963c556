/*
 * An Icon that holds an image as encoded bytes plus its original and display sizes, and decodes
 * the drawable Image only when it is needed. When the decoded image is missing, paintIcon draws a
 * red "loading" box, records the component and queues the instance. A daemon thread then decodes
 * and scales the most recently used queued image and schedules a repaint of the recorded
 * components. The same thread discards decoded images from the least recently used instances once
 * total pixels pass a limit. Load failures, oversized data and removal switch to placeholder bytes
 * taken from UIManager. SVG-backed instances render the icon and re-render it when the look and
 * feel changes.
 */
package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory.ByteArrayImageInputStream;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.util.ImageUtil;
import com.fenvetro.util.IndexedSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * Pad image class.
 */
@NonNls
public class PadImage implements LAFAware, Icon {
    public static final Logging log = Logging.getLogging(PadImage.class);

    /**
     * The larger side must reach this many pixels. It is also the fallback size used when even the
     * broken placeholder fails.
     */
    private static final int MIN_SIZE = 8;
    /**
     * Encoded data longer than this many bytes is replaced by the "badSizeImage" placeholder.
     */
    private static final int MAX_LENGTH = 10 * 1024 * 1024;
    /**
     * This is the pixel budget for decoded images across all instances.
     */
    private static final long MAX_CACHED_PIXELS = 10 * 1024 * 1024;

    /**
     * Taller images are zoomed so that their display height equals this value.
     */
    private static final int MAX_DISPLAY_HEIGHT = 400;

    private SeahorseSVGIcon seahorseIcon;

    public static boolean isGoodSize(int width, int height) {
        // Example: 5x10 passes because its larger side is 10, while 7x7 fails.
        return Math.max(width, height) >= MIN_SIZE;
    }

    /**
     * One weak reference exists per instance. It is the key in both static registries, so removals
     * match it by identity, and it lets unused images be garbage-collected.
     */
    private final WeakReference<PadImage> wref = new WeakReference<>(this);
    /**
     * These are components that painted while the image was missing. They are repainted once,
     * after decoding, and then forgotten.
     */
    private final IndexedSet<?, Component> lastComponents = new IndexedSet<>();
    /**
     * Painting threads write this value and the manager thread reads it to rank instances by
     * recency.
     */
    private volatile long lastUsed;

    private byte[] data;
    private String format;
    private int originalWidth;
    private int originalHeight;
    private int width;
    private int height;
    /**
     * A null here means the image must be unpacked. The manager thread may also set it to null to
     * evict it.
     */
    private Image image;

    public PadImage(Image image) {
        load(image);
        registerImage();
    }

    public PadImage(SeahorseSVGIcon seahorseIcon) {
        this.seahorseIcon = seahorseIcon;
        paintSeahorseIcon(LAFUtil.getCurrent());
        registerImage();
    }

    public PadImage(byte[] data) {
        load(data, false);
        registerImage();
    }

    public byte[] getData() {
        return data;
    }

    public String getFormat() {
        return format;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A new size discards the decoded image, so the next paint queues a re-decode at that size.
     */
    public void zoomTo(int width, int height) {
        if (width == this.width && height == this.height) {
            return;
        }
        this.width = width;
        this.height = height;
        image = null;
    }

    public void zoomTo(double ratio) {
        // Example: 1000x600 at ratio 0.5 gives 500x300, with each side rounded to the nearest
        // pixel.
        zoomTo((int) (originalWidth * ratio + 0.5), (int) (originalHeight * ratio + 0.5));
    }

    public double getZoom() {
        // The zoom is the mean of the two axis ratios; for example 500/1000 and 300/600 give 0.5.
        return (((double) width) / originalWidth + ((double) height) / originalHeight) / 2;
    }

    public BufferedImage takeSnapshot() {
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // With no component, an image that is not yet decoded yields a snapshot of the loading box
        // and only queues the unpack.
        paintIcon(null, bufferedImage.getGraphics(), 0, 0);
        return bufferedImage;
    }

    /**
     * Draws a red border and centred text, clipped to the icon bounds, and then restores the
     * color, font and clip. A single shared label supplies the font and metrics.
     */
    private void paintText(Graphics g, int x, int y, String text) {
        if (fmLabel == null) {
            fmLabel = UIName.set(new JLabel(), "PadImage.1");
        }
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        Rectangle oldClip = g.getClipBounds();
        g.setColor(Color.red);
        g.setFont(fmLabel.getFont());
        g.clipRect(x, y, width, height);
        g.drawRect(x, y, width - 1, height - 1);
        FontMetrics fm = fmLabel.getFontMetrics(fmLabel.getFont());
        g.drawString(text, x + (width - fm.stringWidth(text)) / 2, y + (height - fm.getHeight()) / 2 + fm.getAscent());
        g.setColor(oldColor);
        g.setFont(oldFont);
        g.setClip(oldClip);
    }

    private void fireRepaint() {
        // Marking the image as recently used keeps the image that was just decoded from being
        // ranked first for eviction.
        lastUsed = System.currentTimeMillis();
        for (Iterator<Component> it = lastComponents.concurrentIterator(); it.hasNext(); ) {
            it.next().repaint();
        }
        lastComponents.clear();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        lastUsed = System.currentTimeMillis();
        // A local copy is taken because the manager thread may set the field to null at any time.
        Image image = this.image;
        if (image != null) {
            g.drawImage(image, x, y, c);
        } else {
            paintText(g, x, y, Constants.LOADING);
            if (c != null) {
                lastComponents.add(c);
            }
            requestUnpack();
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    //////////////////////////////////////// PRIVATE LOAD

    private void load(Image image) {
        // The image is stored as PNG bytes. Example: 800x1000 is taller than 400, so it zooms by
        // 0.4 to 320x400.
        if (image == null) {
            loadBroken(false);
        } else {
            try {
                originalWidth = image.getWidth(null);
                originalHeight = image.getHeight(null);
                data = toPNG(image);
                format = "png";
                if (originalHeight > MAX_DISPLAY_HEIGHT) {
                    double ratio = (double) (MAX_DISPLAY_HEIGHT) / originalHeight;
                    zoomTo(ratio);
                } else {
                    width = originalWidth;
                    height = originalHeight;
                }
                if (data.length > MAX_LENGTH) {
                    loadBadSize();
                }
            } catch (Exception e) {
                loadBroken(false);
            }
        }
    }

    /**
     * loadBroken is true only while the broken placeholder itself is being loaded. A failure at
     * that point falls back to the empty 8x8 state instead of recursing.
     */
    private void load(byte[] data, boolean loadBroken) {
        if (data == null || data.length == 0) {
            loadBroken(loadBroken);
        } else {
            try {
                ByteArrayImageInputStream baiis = new ByteArrayImageInputStream(data);
                // If no reader exists, next() throws, and the catch below switches to the broken
                // placeholder.
                ImageReader reader = ImageIO.getImageReaders(baiis).next();
                reader.setInput(baiis);
                int n = reader.getNumImages(true);
                if (n == 0) {
                    loadBroken(loadBroken);
                    return;
                }
                this.data = data;
                format = reader.getFormatName().toLowerCase();
                if (format.equals("jpeg")) {
                    format = "jpg";
                }
                originalWidth = originalHeight = 0;
                // For multi-frame data, each original side is the largest over all frames.
                for (int i = 0; i < n; i++) {
                    int width = reader.getWidth(i);
                    int height = reader.getHeight(i);
                    originalWidth = Math.max(originalWidth, width);
                    originalHeight = Math.max(originalHeight, height);
                }
                if (originalHeight > MAX_DISPLAY_HEIGHT) {
                    double ratio = (double) (MAX_DISPLAY_HEIGHT) / originalHeight;
                    zoomTo(ratio);
                } else {
                    width = originalWidth;
                    height = originalHeight;
                }
                // Single-frame formats other than png, gif or jpg are re-encoded as PNG, and the
                // size check below runs on the result.
                if (n == 1 && !(format.equals("png") || format.equals("gif") || format.equals("jpg"))) {
                    this.data = data = toPNG(reader.read(0));
                    format = "png";
                }
                if (data.length > MAX_LENGTH) {
                    loadBadSize();
                }
            } catch (Exception e) {
                loadBroken(loadBroken);
            }
        }
    }

    /**
     * With empty data, unpack returns at once, so the decoded image stays null.
     */
    private void loadBroken(boolean badlyBroken) {
        if (badlyBroken) {
            data = new byte[0];
            format = "png";
            width = originalWidth = MIN_SIZE;
            height = originalHeight = MIN_SIZE;
            image = null;
        } else {
            load((byte[]) UIManager.get("brokenImage"), true);
        }
    }

    private void loadBadSize() {
        load((byte[]) UIManager.get("badSizeImage"), false);
    }

    /**
     * The placeholder is detected by array identity. A true result tells the caller to repaint,
     * and clearing the image forces a new decode.
     */
    public boolean loadRemoved() {
        byte[] removedData = (byte[]) UIManager.get("removedImage");
        if (removedData == data) {
            return false;
        }
        load(removedData, false);
        image = null;
        return true;
    }

    /**
     * Runs on the manager thread and works on local copies of the fields. If the current image
     * already has the display size and re-encodes to the same bytes, nothing is done. If it has
     * the original size and matches, decoding is skipped and only scaling follows. Otherwise the
     * data is decoded again: single-frame data through ImageIO, multi-frame data through
     * ImageIcon.
     */
    private void unpack() {
        byte[] data = this.data;
        if (data == null || data.length == 0) {
            return;
        }
        int width = this.width;
        int height = this.height;
        Image image = this.image;
        boolean dataEquals = false;
        if (image != null) {
            try {
                dataEquals = Arrays.equals(data, toPNG(image));
            } catch (IOException e) {
                // If encoding fails, an error dialog is shown later and dataEquals stays false,
                // which forces a decode.
                Dialogs.showErrorLater(null, e.getMessage());
            }
        }

        if (image != null && image.getWidth(null) == width && image.getHeight(null) == height && dataEquals) {
            return;
        } else if (!(image != null && image.getWidth(null) == originalWidth && image.getHeight(null) == originalHeight && dataEquals)) {
            try {
                ByteArrayImageInputStream baiis = new ByteArrayImageInputStream(data);
                ImageReader reader = ImageIO.getImageReaders(baiis).next();
                reader.setInput(baiis);
                image = reader.getNumImages(true) == 1 ? reader.read(0) : new ImageIcon(data).getImage();
            } catch (Exception e) {
                // If decoding fails, the broken placeholder is loaded and the image stays null
                // until the next paint requests it.
                loadBroken(false);
                return;
            }
        }

        if (width != originalWidth || height != originalHeight) {
            Image scaled = image.getScaledInstance(width, height,
                (width >= originalWidth && height >= originalHeight) ? Image.SCALE_DEFAULT : Image.SCALE_SMOOTH);
            // A buffered source whose scaled instance is not buffered is drawn into a new ARGB
            // BufferedImage.
            if ((image instanceof BufferedImage) && !(scaled instanceof BufferedImage)) {
                image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                image.getGraphics().drawImage(scaled, 0, 0, null);
            } else {
                image = scaled;
            }
        }
        this.image = image;
    }

    private static byte[] toPNG(Image image) throws IOException {
        return ImageUtil.convertImageToByteArray(image, "PNG");
    }

    /**
     * This lock guards allRefs and hotRefs. The manager thread waits on it, and requestUnpack
     * notifies it.
     */
    private static final Object lock = new Object();
    private static final Thread manager;
    /**
     * Every instance is registered here at construction, and the manager prunes cleared
     * references. hotRefs holds the instances waiting to be unpacked.
     */
    private static final List<WeakReference<PadImage>> allRefs = new ArrayList<>();
    private static final IndexedSet<?, WeakReference<PadImage>> hotRefs = new IndexedSet<>();

    private static JLabel fmLabel;

    private void registerImage() {
        synchronized (lock) {
            allRefs.add(wref);
        }
    }

    private void requestUnpack() {
        synchronized (lock) {
            hotRefs.add(wref);
            // Wakes the manager thread from its timed wait.
            lock.notifyAll();
        }
    }

    /**
     * Sorts by lastUsed from oldest to newest, with cleared references placed last.
     */
    private static final Comparator<WeakReference<PadImage>> LAST_USED_COMPARATOR =
        Comparator.comparing(Reference::get, Comparator.nullsLast(Comparator.comparingLong(pi -> ((PadImage) pi).lastUsed)));

    // Unpacks the most recently requested image and drops cached images beyond the pixel limit.
    private static void runManager() {
        while (true) {
            try {
                PadImage image = null;
                synchronized (lock) {
                    // With nothing queued, the thread waits up to 10 seconds, so the eviction pass
                    // below also runs periodically.
                    if (hotRefs.isEmpty()) {
                        lock.wait(10000);
                    }
                    Collections.sort(allRefs, LAST_USED_COMPARATOR);
                    while (!allRefs.isEmpty() && allRefs.get(allRefs.size() - 1).get() == null) {
                        allRefs.remove(allRefs.size() - 1);
                    }
                    long pixels = 0;
                    // Walks from newest to oldest, summing decoded pixels. Example: 4M and then 6M
                    // stay within 10,485,760. A following 1000x1000 brings the sum to 11M and is
                    // evicted, and so is every older decoded image.
                    for (int i = allRefs.size(); --i >= 0; ) {
                        PadImage pi = allRefs.get(i).get();
                        Image img = pi == null ? null : pi.image;
                        if (img != null) {
                            pixels += img.getWidth(null) * img.getHeight(null);
                            if (pixels > MAX_CACHED_PIXELS) {
                                pi.image = null;
                            }
                        }
                    }
                    // Picks the queued instance with the latest lastUsed and drops collected ones;
                    // one image is unpacked per loop.
                    for (Iterator<WeakReference<PadImage>> it = hotRefs.iterator(); it.hasNext(); ) {
                        PadImage pi = it.next().get();
                        if (pi == null) {
                            it.remove();
                        } else if (image == null || pi.lastUsed > image.lastUsed) {
                            image = pi;
                        }
                    }
                    if (image != null) {
                        hotRefs.remove(image.wref);
                    }
                }
                // Decoding runs outside the lock, so painters can keep queueing requests in the
                // meantime.
                if (image != null) {
                    image.unpack();
                    Threads.invokeLater(image::fireRepaint);
                }
            } catch (Throwable t) {
                log.error("Error during Pad Image Unpacking: ", t);
            }
        }
    }

    static {
        // One manager thread per class is started on class initialization. It is a daemon, so it
        // does not keep the JVM alive, and it runs at minimum priority.
        manager = new Thread("PadImageManager") {
            @Override
            public void run() {
                runManager();
            }
        };
        manager.setDaemon(true);
        manager.setPriority(Thread.MIN_PRIORITY);
        manager.start();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Only SVG-backed instances re-render on a look-and-feel change.
        if (seahorseIcon != null) {
            paintSeahorseIcon(laf);
        }
    }

    private void paintSeahorseIcon(SeahorseLookAndFeel laf) {
        // With no look and feel, nothing is loaded and the data stays null.
        if (laf != null) {
            seahorseIcon.lookAndFeelUpdated(laf);

            // The icon is rendered at its own size, and load(Image) then stores it as PNG and sets
            // its dimensions.
            BufferedImage image = new BufferedImage(seahorseIcon.getIconWidth(), seahorseIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = image.getGraphics();
            seahorseIcon.paintIcon(null, graphics, 0, 0);
            graphics.dispose();

            load(image);
            // Drops the previous rendering so the next paint decodes the new data.
            this.image = null;
        }
    }

}
