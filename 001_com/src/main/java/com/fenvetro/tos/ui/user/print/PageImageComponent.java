package com.fenvetro.tos.ui.user.print;

import com.fenvetro.tos.export.targets.print.PrintExporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.List;

import javax.swing.JPanel;

/**
 * The <code>PageImageComponent</code> class displays page image.
 */

class PageImageComponent extends JPanel {

    private BufferedImage page_image;

    private PrintExporter exporter;
    private List<PageFormat> pageFormats;

    private int image_width = -1;
    private int image_height = -1;

    private int page_no = -1;

    private double scale;                   // scaling controls

    private int page_width;
    private int page_height;
    private int image_x;
    private int image_y;

    private double s_resolution_scale;

    PageImageComponent(PrintExporter exporter, List<PageFormat> pageFormats) {
        init(exporter, pageFormats);
    }

    public void init(PrintExporter exporter, List<PageFormat> pageFormats) {
        this.exporter = exporter;
        // A 1x1 placeholder so paintComponent has an image to draw before any page is set. While
        // page_no is -1, regenerate returns without replacing it.
        page_image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        this.pageFormats = pageFormats;
        page_no = -1;
        Toolkit g_toolkit = Toolkit.getDefaultToolkit();
        // Converts PageFormat units (1/72 inch) to screen pixels, so 100% shows the page at
        // physical size. For example, 96 dpi gives a factor of 1.333.
        s_resolution_scale = g_toolkit.getScreenResolution() / 72.0;
        scale = s_resolution_scale;
        // Reads page 0 for the initial sizes, so pageFormats must hold at least one format.
        setImageSize(0);
        setPageInfo(0);
    }

    /**
     * Generate the page image at the current size and scale and invalidate the component.
     */
    private void regenerate() {
        if (page_no < 0)
            return;

        setPageInfo(page_no);
        setImageSize(page_no);
        // The +1 keeps each dimension at least 1 pixel and covers the truncation. For example, a
        // width of 468 at scale 1.333 gives 623 + 1 = 624 pixels.
        page_image = new BufferedImage((int) (image_width * scale) + 1, (int) (image_height * scale) + 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) page_image.getGraphics();
        g.scale(scale, scale);
        // Given in page units, because g is already scaled.
        Rectangle image_rect = new Rectangle(0, 0, image_width + 1, image_height + 1);

        if (exporter != null) {
            g.setColor(Color.white);
            g.fillRect(0, 0, image_width + 1, image_height + 1);
            exporter.drawPagePreview(g, image_rect, page_no);
        }
        invalidate();
    }

    /**
     * Set the page to be displayed.
     */
    public void setPage(int page_no) {
        this.page_no = page_no;
        regenerate();
    }

    /**
     * Extract the page image size from the page format.
     */
    private void setImageSize(int pageNo) {
        PageFormat pageFormat = pageFormats.get(pageNo);
        image_width = (int) pageFormat.getImageableWidth();
        image_height = (int) pageFormat.getImageableHeight();
        setPreferredSize(new Dimension(image_width, image_height));
    }

    /**
     * Set the image scaling.
     */
    public void setImageScale(double scale) {
        // The argument is the user factor (1.0 = 100%). It is combined with the screen factor, and
        // getScale undoes this.
        this.scale = scale * s_resolution_scale;
        regenerate();
    }

    /**
     * The <code>paintComponent</code> method is called when the component needs to be
     * drawn to the screen.  This may be because the component has been resized or another
     * component which was on top of this one has since moved aside.  The graphics context
     * <code>g</code> has it's clip region set so that painting will only take place within
     * the newly exposed region.
     *
     * @param g Graphics  interface
     */
    protected void paintComponent(Graphics g) {
        g.setColor(Color.black);

        int p_width = (int) (page_width * scale);
        int p_height = (int) (page_height * scale);

        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.white);
        g.fillRect(0, 0, p_width, p_height);

        // Drawn at the imageable origin, converted to pixels. The image already has the scaled
        // size, so it is not stretched.
        g.drawImage(page_image, (int) (image_x * scale), (int) (image_y * scale), page_image.getWidth(), page_image.getHeight(),
                Color.white, null);
    }

    /**
     * Get the preferred size of the component.
     *
     * @see JComponent#getPreferredSize
     */
    public Dimension getPreferredSize() {
        // Covers the whole sheet, margins included, at the current scale. The scroll pane sizes
        // itself from this value.
        return new Dimension((int) (page_width * scale), (int) (page_height * scale));
    }

    /**
     * Extract the page size and the imageable origin from the page format.
     */
    private void setPageInfo(int pageNo) {
        PageFormat pf = pageFormats.get(pageNo);
        image_x = (int) pf.getImageableX();
        image_y = (int) pf.getImageableY();
        page_width = (int) pf.getWidth();
        page_height = (int) pf.getHeight();
    }

    public double getScale() {
        // Returns the user factor without the screen factor, so passing it back to setImageScale
        // keeps the zoom unchanged.
        return scale / s_resolution_scale;
    }
}
