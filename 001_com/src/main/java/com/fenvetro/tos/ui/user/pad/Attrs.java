/*
 * Each instance describes one supported text style by tying a Swing style key to the matching HTML
 * or CSS attribute key and an HTML tag name, and it writes that style's start and end tags.
 * HTMLBuilder walks VALUES to turn document styles into tags, and HTMLReader walks the same array
 * to map parsed HTML attributes back to style keys. getDefaultValue gives the value that counts as
 * unstyled, so a run holding it gets no tag. FOREGROUND writes its font tag only when the caller
 * asks for it.
 */
package com.fenvetro.tos.ui.user.pad;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.jetbrains.annotations.NonNls;

@NonNls
public class Attrs {
	public static final String CHAT_USER = "chat_user";
	public static final String CHAT_ID = "chat_id";
	public static final String CHAT_MESSAGE = "chat_message";
	public static final String USER_DEVICE = "chat_device";

	/**
	 * Swing style key. HTMLBuilder reads it from an element's attributes, and HTMLReader writes it
	 * into the target document.
	 */
	final Object attr_name;
	/**
	 * Key that HTMLReader looks up in the attributes of a parsed HTML element.
	 */
	final Object html_attr_name;
	// intercommunication with html tags
	final String html_tag_name;
	/**
	 * False only for IMAGE_DATA, so an IMG tag is never closed.
	 */
	final boolean has_end_tag;

	static Attrs BOLD = new Attrs(StyleConstants.Bold, CSS.Attribute.FONT_WEIGHT, HTML.Tag.B.toString(), true);
	static Attrs ITALIC = new Attrs(StyleConstants.Italic, CSS.Attribute.FONT_STYLE, HTML.Tag.I.toString(), true);
	static Attrs UNDERLINE = new Attrs(StyleConstants.Underline, CSS.Attribute.TEXT_DECORATION, HTML.Tag.U.toString(), true);
	static Attrs FOREGROUND = new Attrs(StyleConstants.ColorConstants.Foreground, CSS.Attribute.COLOR, HTML.Tag.FONT.toString(), true);
	static Attrs IMAGE_DATA = new Attrs(StyleConstants.IconAttribute, HTML.Attribute.SRC, HTML.Tag.IMG.toString(), false);

	/**
	 * Tags are opened in this order, so when several styles start together BOLD ends up outermost
	 * and IMAGE_DATA innermost.
	 */
	public static final Attrs[] VALUES = new Attrs[]{
			BOLD,
			ITALIC,
			UNDERLINE,
			FOREGROUND,
			IMAGE_DATA
	};

	/**
	 * The constructor is private, so only the five constants exist, and the identity checks below
	 * can tell them apart.
	 */
	private Attrs(Object attr_name, Object html_attr_name, String html_tag_name, boolean has_end_tag) {
		this.attr_name = attr_name;
		this.html_attr_name = html_attr_name;
		this.html_tag_name = html_tag_name;
		this.has_end_tag = has_end_tag;
	}

	/**
	 * Any value other than this one makes the builder open a tag and the reader add the attribute;
	 * for FOREGROUND the default comes from PadHelper.getDefaultColor.
	 */
	public Object getDefaultValue() {
		if (this == BOLD) {
			return false;
		} else if (this == ITALIC) {
			return false;
		} else if (this == UNDERLINE) {
			return false;
		} else if (this == FOREGROUND) {
			return PadHelper.getDefaultColor();
		} else if (this == IMAGE_DATA) {
			return false;
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * FOREGROUND writes nothing when addFontTag is false; otherwise its tag gets the style's Color
	 * as a hex string. IMAGE_DATA casts the icon to PadImage and writes src, width and height.
	 * Every other style passes null values and gets a bare tag.
	 */
	public void startHTMLTag(boolean addFontTag, AttributeSet attr_set, StringBuilder out) {
		String[][] values = null;
		if (this == FOREGROUND) {
			if (!addFontTag)
				return;
			values = new String[][]{{"color", PadHelper.colorToHexString((Color) attr_set.getAttribute(attr_name))}};
		} else if (this == IMAGE_DATA) {
			PadImage image = (PadImage) StyleConstants.getIcon(attr_set);
			values = new String[][]{
					{"src", PadHelper.encodeImage(image)},
					{"width", String.valueOf(image.getWidth())},
					{"height", String.valueOf(image.getHeight())}
			};
		}
		PadHelper.makeHTMLStartTag(out, html_tag_name, values);
	}

	public boolean hasEndHTMLTag() {
		return has_end_tag;
	}

	public String endHTMLTag(boolean addFontTag) {
		// Returns an empty string for FOREGROUND without addFontTag, which matches startHTMLTag
		// writing nothing in that case, so tags stay balanced.
		return this == FOREGROUND && !addFontTag ? "" : "</" + html_tag_name + ">";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Attrs)) {
			return false;
		}
		Attrs attrs = (Attrs) obj;
		// Compares only the three keys and leaves has_end_tag out; HTMLBuilder's Pair relies on
		// this equality.
		return attrs.attr_name.equals(attr_name) && attrs.html_attr_name.equals(html_attr_name) && attrs.html_tag_name.equals(html_tag_name);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal instances hash alike.
		int result = 13;
		result = 29 * result + attr_name.hashCode();
		result = 29 * result + html_attr_name.hashCode();
		result = 29 * result + html_tag_name.hashCode();
		return result;
	}
}
