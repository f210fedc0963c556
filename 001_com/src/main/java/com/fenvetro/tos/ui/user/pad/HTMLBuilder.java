/*
 * Converts a range of a Swing StyledDocument into HTML, and converts plain text into HTML. getHTML
 * walks the element tree depth first. For each element that overlaps the range, it checks the
 * element's styles against a stack of open tags: it closes tags from the first mismatch upward,
 * then opens any new ones in Attrs.VALUES order. Leaf text is escaped and a trailing newline
 * becomes a br tag. The result is wrapped in the html tags, plus pre tags when it holds two spaces
 * in a row. Each getHTML call resets the range and the stack.
 */
package com.fenvetro.tos.ui.user.pad;

import java.util.Objects;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NonNls;

@NonNls
public class HTMLBuilder {

	public static final String START_TAG = "<html id=\"scratchpad\">";
	public static final String END_TAG = "</html>";

	public static final String PRE_START = "<pre>";
	public static final String PRE_END = "</pre>";

	/**
	 * Open style tags, with the outermost at the bottom; each entry holds the style and the value
	 * its tag was opened with.
	 */
	private final Stack<Pair> stack = new Stack<>();
	private int begin_pos;
	private int end_pos;
	/**
	 * Passed to Attrs to decide whether colors produce font tags.
	 */
	private final boolean useFont;

	public HTMLBuilder(boolean useFont) {
		super();
		this.useFont = useFont;
	}

	/**
	 * An element is used when it overlaps begin..end, and leaf text is clipped to that range. The
	 * final call with null closes every tag still open. Example: a document whose text "ab" is
	 * bold, read from 0 to 2, gives the start tag, then "<b>ab</b>", then the end tag.
	 */
	String getHTML(StyledDocument document, int begin, int end) {
		begin_pos = begin;
		end_pos = end;
		stack.clear();
		StringBuilder html = new StringBuilder(START_TAG);
		convertElementToHTML(document.getDefaultRootElement(), html);
		appendHTMLAttibutes(null, html);
		html.append(END_TAG);
		return appendPRETag(html.toString());
	}

	public static String convertPlainTextToHTML(String plain_text) {
		String encoded_text = encodeCharacterReferences(plain_text);
		// The pre tags are added before the html tags, so they wrap only the text.
		encoded_text = appendPRETag(encoded_text);
		return START_TAG + encoded_text + END_TAG;
	}

	/**
	 * Escapes only '<' and '&'; a '/' at index 0 gets an empty span in front. Example: "a<b&c"
	 * becomes "a&lt;b&amp;c".
	 */
	public static String encodeCharacterReferences(String source) {
		StringBuilder out = new StringBuilder();
		char[] chars = source.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '<') {
				out.append("&lt;");
			} else if (chars[i] == '&') {
				out.append("&amp;");
			} else if (chars[i] == '/' && i == 0) {
				out.append("<span></span>/");
			} else {
				out.append(chars[i]);
			}
		}
		return out.toString();
	}

	/**
	 * Leaves the source unchanged if it already holds a pre tag or has no double space. Otherwise
	 * it puts the pre tags just inside the html tags when those are present, and at the very ends
	 * when they are not.
	 */
	private static String appendPRETag(String source) {
		if (source.contains(PRE_START)) {
			return source;
		} else if (source.contains("  ")) {
			StringBuilder result = new StringBuilder(source);
			int ndx = source.startsWith(START_TAG) ? START_TAG.length() : 0;
			result.insert(ndx, PRE_START);
			// This index is taken from result, which already includes PRE_START, so it is measured
			// on result's length.
			ndx = source.endsWith(END_TAG) ? result.length() - END_TAG.length() : result.length();
			result.insert(ndx, PRE_END);
			return result.toString();
		} else {
			return source;
		}
	}

	/**
	 * Returns null for null. Any source that does not start with "<html>" and end with "</html>"
	 * (ignoring case) comes back unchanged. Otherwise the text between tags is kept and each
	 * "<...>" is dropped; for example, "<html><b>hi</b></html>" gives "hi".
	 */
	public static String trimHTMLTags(String source) {
		String html = "<html>";
		String end_html = "</html>";
		if (source == null) {
			return null;
		} else if (source.length() < html.length() + end_html.length()
				|| !source.substring(0, html.length()).equalsIgnoreCase(html)
				|| !source.substring(source.length() - end_html.length(), source.length()).equalsIgnoreCase(end_html)) {
			return source;
		} else {
			StringBuilder result = new StringBuilder();
			int pos = 0;
			boolean trim = false;
			for (int i = 0; i < source.length(); i++) {
				char c = source.charAt(i);
				if (c == '<') {
					trim = true;
					result.append(source.substring(pos, i));
				}
				if (c == '>' && trim) {
					trim = false;
					pos = i + 1;
				}
			}
			return result.toString();
		}
	}

	private void convertElementToHTML(Element e, StringBuilder out) {
		int start = e.getStartOffset();
		int end = e.getEndOffset();
		// Children lie inside their parent's offsets, so when a parent is skipped here its
		// children are skipped too. Branch elements also pass their attributes to the tag stack.
		if (begin_pos < end && end_pos > start) {
			AttributeSet attrs = e.getAttributes();
			appendHTMLAttibutes(attrs, out);
			// A leaf holding an icon writes no text; its IMG tag comes from appendHTMLAttibutes.
			if (e.isLeaf() && StyleConstants.getIcon(attrs) == null) {
				start = Math.max(start, begin_pos);
				end = Math.min(end, end_pos);
				int len = end - start;
				if (len == 0)
					return;
				try {
					String value = e.getDocument().getText(start, len);
					// A trailing newline becomes a br tag, except at the document's final
					// position. Example: in a document of length 5, a leaf clipped to end 6 gives
					// end - 1 = 5, so no br is written.
					boolean last_br = value.charAt(len - 1) == '\n';
					if (last_br) {
						value = value.substring(0, len - 1);
					}
					if (value.length() > 0) {
						out.append(encodeCharacterReferences(value));
					}
					if (last_br && end - 1 != e.getDocument().getLength()) {
						out.append("<br>");
					}
				} catch (BadLocationException ignored) {
				}
			}
		}
		if (!e.isLeaf()) {
			for (int i = 0; i < e.getElementCount(); i++) {
				convertElementToHTML(e.getElement(i), out);
			}
		}
	}

	private void appendHTMLAttibutes(AttributeSet attr_set, StringBuilder out) {
		boolean stop = false;
		int stop_position = 0;
		// Once a pair is missing from attr_set (or attr_set is null), stop stays set and
		// stop_position stops moving, so pops take the top until the stack shrinks to that
		// position. The tags are therefore closed innermost first. Example: with stack [B, I] and
		// only italic set, the loop writes "</i></b>", and the loop below reopens I.
		while (stop_position < stack.size()) {
			Pair item = stack.get(stop_position);
			if (!stop && (attr_set == null || !attr_set.containsAttribute(item.attribute.attr_name, item.value))) {
				stop = true;
			}
			if (stop) {
				item = stack.pop();
				if (item.attribute.hasEndHTMLTag()) {
					out.append(item.attribute.endHTMLTag(useFont));
				}
			} else {
				stop_position++;
			}
		}

		for (int i = 0; i < Attrs.VALUES.length; i++) {
			// A null set only closes tags; nothing is opened.
			if (attr_set == null)
				return;
			Object attr_value = attr_set.getAttribute(Attrs.VALUES[i].attr_name);
			if (attr_value != null && !attr_value.equals(Attrs.VALUES[i].getDefaultValue())) {
				Pair item = new Pair(Attrs.VALUES[i], attr_value);
				// Skips a pair that is already open so it is not opened twice. An icon still writes its
				// IMG tag for every leaf that holds it.
				if (!stack.contains(item)) {
					stack.push(item);
					Attrs.VALUES[i].startHTMLTag(useFont, attr_set, out);
				} else if (StyleConstants.IconAttribute.equals(Attrs.VALUES[i].attr_name)) {
					Attrs.VALUES[i].startHTMLTag(useFont, attr_set, out);
				}
			}
		}
	}

	/**
	 * A style paired with the value its tag was opened with, compared by both parts so
	 * stack.contains can find an open tag.
	 */
	private static class Pair {

		private final Attrs attribute;
		private final Object value;
		private volatile int hash_code = 0;

		public Pair(Attrs attribute, Object value) {
			this.attribute = attribute;
			this.value = value;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof Pair)) {
				return false;
			}
			Pair pair = (Pair) obj;
			return Objects.equals(attribute, pair.attribute) && Objects.equals(value, pair.value);
		}

		@Override
		public int hashCode() {
			// The hash is computed on first use and cached; zero means it has not been computed
			// yet.
			if (hash_code == 0) {
				int result = 13;
				result = 29 * result + (attribute == null ? 0 : attribute.hashCode());
				result = 29 * result + (value == null ? 0 : value.hashCode());
				hash_code = result;
			}
			return hash_code;
		}
	}
}
