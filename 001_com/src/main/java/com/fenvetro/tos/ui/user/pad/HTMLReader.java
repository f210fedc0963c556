/*
 * Parses an HTML string with Swing's HTMLEditorKit into a temporary HTMLDocument. It then copies
 * each leaf's text into a target StyledDocument, with styles mapped back through Attrs. appendHTML
 * adds the text at the end. insertHTML adds it at an offset and moves insertPosition forward after
 * each insert, so leaves keep their order. Parse errors are logged, and whatever was parsed is
 * still copied.
 */
package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.Base64;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Helper for reading HTML document and performing different conversions.
 */
@NonNls
public class HTMLReader {
	private static final Logging log = Logging.getLogging(HTMLReader.class);

	/**
	 * Editor kit that uses a single shared {@link ParserDelegator}.
	 */
	private static class FixedHTMLEditorKit extends HTMLEditorKit {
		private static final long serialVersionUID = -6198231604476414440L;
		/**
		 * Created on the first getParser call and then reused by every kit instance.
		 */
		private static Parser parser;

		FixedHTMLEditorKit() {}

		@Override
		protected Parser getParser() {
			if (parser == null) {
				parser = new ParserDelegator();
			}
			return parser;
		}
	};

	/**
	 * Marks append mode for insertPosition.
	 */
	private static final int END_OF_DOC_POSITION = -1;
	private final HTMLEditorKit htmlKit = new FixedHTMLEditorKit();
	private int insertPosition;

	void appendHTML(String html, StyledDocument document, AttributeSet attributes) {
		insertHTML(html, document, END_OF_DOC_POSITION, attributes);
	}

	void insertHTML(String html, StyledDocument document, int targetPos, AttributeSet attributes) {
		insertPosition = targetPos;
		HTMLDocument htmlDocument = (HTMLDocument) htmlKit.createDefaultDocument();
		// Makes the reader ignore a charset directive found in the HTML.
		htmlDocument.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		try {
			htmlKit.read(new StringReader(html), htmlDocument, 0);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} catch (BadLocationException e) {
			log.error(e.getMessage(), e);
		}
		convertElementToInternalFormat(document, htmlDocument.getDefaultRootElement(), attributes);
	}

	/**
	 * Recurses until it reaches leaves. A leaf that is only a newline is skipped, and a br leaf's
	 * text is replaced by "\n". The caller's default attributes are added first, so styles taken
	 * from the HTML override them. A BadLocationException prints a message and drops that leaf.
	 */
	void convertElementToInternalFormat(StyledDocument target, Element htmlElement, AttributeSet defaultAttributes) {
		if (htmlElement.isLeaf()) {
			int start = htmlElement.getStartOffset();
			int end = htmlElement.getEndOffset();
			int len = end - start;
			try {
				String text = htmlElement.getDocument().getText(start, len);
				if (len != 1 || text.charAt(0) != '\n') {
					if (htmlElement.getName().equalsIgnoreCase(HTML.Tag.BR.toString()))
						text = "\n";
					SimpleAttributeSet attrSet = new SimpleAttributeSet();
					if (defaultAttributes != null) {
						attrSet.addAttributes(defaultAttributes);
					}
					AttributeSet htmlAttributes = convertAttrsToInternalFormat(htmlElement.getAttributes());
					if (htmlAttributes != null) {
						attrSet.addAttributes(htmlAttributes);
					}
					if (insertPosition == END_OF_DOC_POSITION) {
						target.insertString(target.getLength(), text, attrSet);
					} else {
						target.insertString(insertPosition, text, attrSet);
						insertPosition += text.length();
					}
				}
			} catch (BadLocationException ignore) {
				System.out.println("PadHelper: parsing error");
			}
		} else {
			for (int i = 0; i < htmlElement.getElementCount(); i++) {
				convertElementToInternalFormat(target, htmlElement.getElement(i), defaultAttributes);
			}
		}
	}

	/**
	 * Returns null when no style differs from its default, so the caller adds nothing. Any style
	 * other than color or image becomes true.
	 */
	private static AttributeSet convertAttrsToInternalFormat(AttributeSet htmlAttrSet) {
		SimpleAttributeSet attrSet = null;
		for (int i = 0; i < Attrs.VALUES.length; i++) {
			Object attrValue = htmlAttrSet.getAttribute(Attrs.VALUES[i].html_attr_name);
			if (attrValue != null && !attrValue.equals(Attrs.VALUES[i].getDefaultValue())) {
				if (attrSet == null) {
					attrSet = new SimpleAttributeSet();
				}

				Object value = null;
				if (Attrs.VALUES[i] == Attrs.FOREGROUND) {
					String strValue = StringUtils.defaultString(attrValue.toString());
					Color color = PadHelper.stringToColor(strValue);
					// A value starting with '#' keeps the parsed color, while other forms go
					// through PadHelper.adaptColor.
					value = strValue.startsWith("#")
							? color
							: PadHelper.adaptColor(color);
				} else if (Attrs.VALUES[i] == Attrs.IMAGE_DATA) {
					String encodedImage = attrValue.toString();
					String tag = ";base64,";
					int ndx = encodedImage.indexOf(tag);
					// Only data after ";base64," is decoded. The image is zoomed only when both
					// width and height parse as integers, and value stays null because setIcon
					// stores the icon directly.
					if (ndx != -1) {
						PadImage image = new PadImage(Base64.DEFAULT.decode(encodedImage.substring(ndx + tag.length())));
						int width = -1;
						int height = -1;
						try {
							width = Integer.parseInt(htmlAttrSet.getAttribute(HTML.Attribute.WIDTH).toString());
							height = Integer.parseInt(htmlAttrSet.getAttribute(HTML.Attribute.HEIGHT).toString());
						} catch (Exception ignored) {
						} // do nothing
						if (width != -1 && height != -1) {
							image.zoomTo(width, height);
						}
						StyleConstants.setIcon(attrSet, image);
					}
				} else {
					value = true;
				}
				if (value != null) {
					attrSet.addAttribute(Attrs.VALUES[i].attr_name, value);
				}
			}
		}
		return attrSet;
	}
}
