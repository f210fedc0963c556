/*
 * Wraps either a piece of text with its HTML form, or a pad image, as content the system clipboard
 * can hold. Each constructor fixes the flavors array, and every query method checks against that
 * array. For images the pixel snapshot and the HTML form are built only when first asked for, then
 * kept in fields for later calls. A static helper trims the fragment markers from HTML read off
 * the clipboard.
 */
package com.fenvetro.tos.ui.user.pad;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.NonNls;

public class PadSelection implements Transferable {

	// ------------------------------- FLAVORS -------------------------------

	@NonNls
	public static final DataFlavor HTML_FLAVOR = new DataFlavor("text/html;class=java.io.InputStream", null);
	/**
	 * These are the JDK's shared flavor instances and HTML_FLAVOR is one static instance, so the
	 * == tests in the is... methods can match them by identity.
	 */
	public static final DataFlavor IMAGE_FLAVOR = DataFlavor.imageFlavor;
	public static final DataFlavor STRING_FLAVOR = DataFlavor.stringFlavor;
	public static final DataFlavor PLAIN_TEXT_FLAVOR = DataFlavor.plainTextFlavor;

	/**
	 * These arrays are shared by every selection and handed out as is by getTransferDataFlavors,
	 * so a change to a returned array would affect all selections.
	 */
	private static final DataFlavor[] TEXT_FLAVORS = { STRING_FLAVOR, PLAIN_TEXT_FLAVOR, HTML_FLAVOR };
	private static final DataFlavor[] HTML_AND_IMAGE_FLAVORS = { IMAGE_FLAVOR, HTML_FLAVOR };
	private static final DataFlavor[] IMAGE_FLAVORS = { IMAGE_FLAVOR };

	// -------------------------------- FIELDS -------------------------------

	private String plain_text;
	private String html_data;
	private BufferedImage buffered_image;
	private PadImage image;
	/**
	 * Set by the constructor and never changed; it alone says which kind of selection this is.
	 */
	private DataFlavor[] flavors;

	// ---------------------------- CONSTRUCTORS -----------------------------

	public PadSelection(String plain_text, String html) {
		this.plain_text = plain_text;
		html_data = html;
		flavors = TEXT_FLAVORS;
	}

	public PadSelection(PadImage image, boolean image_only) {
		this.image = image;
		// With image_only the selection offers only IMAGE_FLAVOR, which is what
		// isImageOnlylSelection tests; otherwise it also offers HTML, built from the image on
		// demand.
		flavors = image_only ? IMAGE_FLAVORS : HTML_AND_IMAGE_FLAVORS;
	}

	// -------------------------------- METHODS ------------------------------

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < flavors.length; i++) {
			// Uses equals rather than ==, so a flavor built elsewhere with the same MIME type and
			// class still matches.
			if (flavor.equals(flavors[i])) {
				return true;
			}
		}

		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Dispatches on the requested flavor alone, without checking it against this selection's
		// flavors array.
		if (flavor.equals(STRING_FLAVOR)) {
			return plain_text;
		} else if (flavor.equals(PLAIN_TEXT_FLAVOR)) {
			return new StringReader(plain_text);
		} else if (flavor.equals(HTML_FLAVOR)) {
			String html = getHTMLData();
			// HTML_FLAVOR declares an InputStream, so the string is handed over as its UTF-8
			// bytes.
			return new ByteArrayInputStream(html.getBytes("UTF-8"));
		} else if (flavor.equals(IMAGE_FLAVOR)) {
			// The snapshot is taken on the first image request and cached, so later requests
			// return the same BufferedImage.
			if (buffered_image == null) {
				buffered_image = image.takeSnapshot();
			}
			return buffered_image;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public boolean isImageOnlylSelection() {
		// True only for selections made with image_only set, since only IMAGE_FLAVORS is a
		// one-element array holding IMAGE_FLAVOR.
		return flavors.length == 1 && flavors[0] == IMAGE_FLAVOR;
	}

	public boolean isImageAndHTMLSupported() {
		boolean html = false;
		boolean image = false;
		
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i] == IMAGE_FLAVOR) {
				image = true;
			}
            
			if (flavors[i] == HTML_FLAVOR) {
				html = true;
			}
		}
		
		// Only an image selection made without image_only has both; a text selection has
		// HTML_FLAVOR but not IMAGE_FLAVOR.
		return image && html;
	}

	public boolean isTextSupported() {
		for (int i = 0; i < flavors.length; i++) {
			// PLAIN_TEXT_FLAVOR is only in TEXT_FLAVORS, so this is true only for selections built
			// from text.
			if (flavors[i] == PLAIN_TEXT_FLAVOR) {
				return true;
			}
		}
		
		return false;
	}

	public PadImage getImage() {
		return image;
	}

	public String getHTMLData() {
		// A text selection returns the HTML it was given; an HTML-and-image selection builds its
		// HTML once and keeps it in html_data.
		if (html_data == null && isImageAndHTMLSupported()) {
			makeHTMLEncodedImage();
		}

		return html_data;
	}

	public static String convertClipboardToCompatibleHTMLString(@NonNls String html) {
		// For "<!--StartFragment-->abc<!--EndFragment-->", start_index points at the "-->" that
		// closes the start marker, the + 3 below skips it, and the result is "abc".
		int start_index = html.indexOf("-->", html.indexOf("<!--StartFragment"));
		int end_index = html.lastIndexOf("<!--EndFragment");
		// If either marker cannot be found, the HTML is returned unchanged.
		if (start_index == -1 || end_index == -1) {
			return html;
		}

		return html.substring(start_index + 3, end_index);
	}

	private void makeHTMLEncodedImage() {
		@NonNls StringBuilder out = new StringBuilder("<html>");
		// The src value is the image as encoded by PadHelper, and width and height are the image's
		// own size.
		@NonNls String[][] params = { { "src", PadHelper.encodeImage(image) },
				{ "width", String.valueOf(image.getWidth()) }, { "height", String.valueOf(image.getHeight()) } };
		// Only the start tag is written, named by Attrs.IMAGE_DATA.html_tag_name, inside an html
		// element closed below.
		PadHelper.makeHTMLStartTag(out, Attrs.IMAGE_DATA.html_tag_name, params);

		out.append("</html>");
		html_data = out.toString();
	}
}
