/*
 * Captures a visible component into an image, optionally tiles a watermark over it, and opens a
 * TakePictureFrame showing it near the component on screen. showFrame first checks that there is
 * something to capture, then paints the component into a buffer and creates a detached context for
 * the new frame. Finally it positions and sizes the frame to fit the monitor. createName supplies
 * the date-based name that the frame uses for saving and printing.
 */
package com.fenvetro.tos.ui.user.util.pictures;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TakePictureManager {
    public static final String TITLE = LocalizerHook.getString_u("userbase.util.pictures.TakePictureManager.Title", "Take Screenshot");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.pictures.TakePictureManager.ErrorMessage",
            "No page to take screenshot");
    /**
     * Characters removed from the suffix: colon, backslash, asterisk, question mark, double quote,
     * slash, angle brackets and vertical bar.
     */
    private static final Pattern badCharsPattern = Pattern.compile("[:\\\\*?\"/<>|]");

    private TakePictureManager() {
    }

    /**
     * Returns the current date as yyyy-MM-dd, followed by a dash and the suffix with the bad
     * characters dropped. A suffix "a/b:c" becomes "-abc", and a null suffix leaves only the date.
     */
    public static String createName(String nameSuffix) {
        StringBuilder buffer = new StringBuilder(DATE_FORMAT.format(new Date()));
        if (nameSuffix != null) {
            buffer.append('-').append(badCharsPattern.matcher(nameSuffix).replaceAll(""));
        }
        return buffer.toString();
    }

    public static void showFrame(ContextDescriptor cd, final Component source, String nameSuffix) {
        if (source == null) {
            return;
        }
        // A collapsed drop-down panel or a component not on screen has nothing to capture, so an
        // error is shown later through Threads.invokeLater and no frame opens.
        boolean notExpandedDropDown = source instanceof DropDownPanel && !((DropDownPanel) source).isExpanded();
        if (notExpandedDropDown || !source.isShowing()) {
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Dialogs.showError(source, ERROR_MESSAGE);
                }
            });

            return;
        }
        Window window = source instanceof Window ? (Window) source : SwingUtilities.getWindowAncestor(source);
        if (window == null) {
            return;
        }
        // ARGB buffer the size of the component; paintAll draws the component and its children
        // into it.
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        source.paintAll(image.getGraphics());
        if (ConnectionStrategy.isDemoServer(cd)) {
            Icon watermark = UIManager.getIcon("Watermark.Picture");
            Graphics2D g = (Graphics2D) image.getGraphics();
            int width = watermark.getIconWidth();
            int height = watermark.getIconHeight();
            int factorX = image.getWidth() / width;
            int factorY = image.getHeight() / height;
            // The loop bounds are inclusive so partial tiles cover the right and bottom edges: an
            // image 250 wide with a 100-wide icon gives factorX 2 and tiles at x 0, 100 and 200.
            for (int iX = 0; iX <= factorX; iX++) {
                for (int iY = 0; iY <= factorY; iY++) {
                    watermark.paintIcon(null, g, iX * width, iY * height);
                }
            }
        }
        cd = DetachedFrame.createDetachedContext(cd);
        if (nameSuffix == null) {
            // Without an explicit suffix, the component's name becomes part of the file name.
            nameSuffix = source.getName();
        }
        TakePictureFrame frame = UIName.set(new TakePictureFrame(cd, image, nameSuffix), "TakePictureManager.1");
        frame.setTitleParameters(TITLE, false);
        frame.pack();
        Point p = source.getLocationOnScreen();

        // Shifting by the frame's top and left insets places the frame's content area over the
        // captured component.
        Insets insets = frame.getInsets();
        if (insets != null) {
            p.y -= insets.top;
            p.x -= insets.left;
        }

        frame.setLocation(p);
        Rectangle monitorSize 
            = source.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds();
        // Caps the height at 80% of the monitor height or at the space below the frame's top,
        // whichever is less. A monitor at y 0 with height 1000 and a frame at y 900 gives min(800,
        // 100) = 100.
        int maxHeight = Math.min((int) (monitorSize.height * 0.8), monitorSize.y + monitorSize.height - frame.getY());

        int width = frame.getWidth();
        int height = frame.getHeight();
        // When the height is cut, a vertical scrollbar appears, so the width grows by the
        // scrollbar width plus a font-based margin to keep the image from being covered.
        if (frame.getHeight() > maxHeight) {
            height = maxHeight;
            width += Util.getScrollBarWidth() + LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(source), 0.1f);
        }
        // The width is then capped to the space between the frame's left edge and the monitor's
        // right edge.
        width = Math.min(width, monitorSize.x + monitorSize.width - frame.getX());
        frame.setSize(width, height);
        frame.setVisible(true);
    }

}
