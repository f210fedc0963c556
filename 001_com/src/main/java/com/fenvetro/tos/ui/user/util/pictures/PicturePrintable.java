/*
 * Prints one image on a single page, scaled to fit the imageable area, with an optional centred
 * title line above it. The scale is worked out in printer pixels from the print service's default
 * resolution, with 72 DPI as the fallback.
 */
package com.fenvetro.tos.ui.user.util.pictures;

import com.fenvetro.tos.ui.user.util.PrintManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.UIManager;

class PicturePrintable implements Pageable, Printable {

	private final Image image;
	private final String name;

	public PicturePrintable(Image image, String name) {
		this.image = image;
		this.name = name;
	}

	public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
		// Holds [horizontal, vertical] DPI.
		int[] resolution = getResolution();
		int horizontal_resolution = resolution[0];
		int vertical_resolution = resolution[1];

		Graphics2D g2 = (Graphics2D) graphics;

		g2.translate(format.getImageableX(), format.getImageableY());
		int font_height = 0;
		if (name != null) {
			g2.setColor(Color.BLACK);
			g2.setFont(UIManager.getFont("Panel.font"));
			// The title height plus a 2-unit gap is shifted down and taken off the height left for
			// the image.
			font_height = g2.getFontMetrics().getHeight() + 2;
			int string_width = g2.getFontMetrics().stringWidth(name);
			g2.drawString(name, (int) (format.getImageableWidth() - string_width) / 2,
					1 + g2.getFontMetrics().getAscent());
			g2.translate(0, font_height);
		}

		boolean is_portrait = format.getOrientation() == PageFormat.PORTRAIT;

		double ih = image.getHeight(null);
		double iw = image.getWidth(null);
		double pw = format.getImageableWidth();
		double ph = format.getImageableHeight() - font_height;

		AffineTransform t = g2.getTransform();
		// Fits the width when the image is relatively wider than the page, and the height
		// otherwise. Example: for a 1000x500 image on a 500x700 page, 700000 > 250000, so the
		// width is fitted and coeff = printer pixels across 500 units / 1000.
		double coeff = iw * ph > pw * ih ?
						postscript2pixels(pw, is_portrait ? horizontal_resolution : vertical_resolution) / iw :
						postscript2pixels(ph, is_portrait ? vertical_resolution : horizontal_resolution) / ih;

		// Keeps the signs of the current scale and shear, which follow page rotation, but replaces
		// their size with coeff. One image pixel then spans coeff device units, and the
		// translation is kept.
		double m00 = Math.signum(t.getScaleX()) * coeff;
		double m01 = Math.signum(t.getShearX()) * coeff;
		double m02 = t.getTranslateX();
		double m10 = Math.signum(t.getShearY()) * coeff;
		double m11 = Math.signum(t.getScaleY()) * coeff;
		double m12 = t.getTranslateY();

		// The AffineTransform constructor takes m00, m10, m01, m11, m02, m12 in that order.
		g2.setTransform(new AffineTransform(m00, m10, m01, m11, m02, m12));

		g2.drawImage(image, 0, 0, null);
		// 0 is Printable.PAGE_EXISTS, returned for any page index.
		return 0;
	}

	private int[] getResolution() {
		int[] result = new int[] {72, 72};
		PrintService service = PrintManager.getPrinterJob(this, name).getPrintService();
		if (service != null) {
			PrinterResolution resolution = (PrinterResolution) service.getDefaultAttributeValue(PrinterResolution.class);
			if (resolution != null)
				return resolution.getResolution(PrinterResolution.DPI);
		}
		return result;
	}

	private static double postscript2pixels(double length_in_postscript_units, int resolutionDPI) {
		// There are 72 PostScript units per inch. For example, 468 units at 600 DPI gives 3900
		// pixels.
		return length_in_postscript_units / 72.0 * resolutionDPI;
	}

	/**
	 * A single page, and getPrintable returns this same object for any index.
	 */
	public int getNumberOfPages() {
		return 1;
	}

	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return PrintManager.getPageFormat();
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}
}
