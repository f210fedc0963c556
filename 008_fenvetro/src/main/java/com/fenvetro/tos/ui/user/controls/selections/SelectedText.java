package com.fenvetro.tos.ui.user.controls.selections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances of this class are immutable and thread-safe.
 */
public final class SelectedText {

	/**
	 * Creates a {@code SelectedText.Builder} that can be used to construct
	 * a new {@code SelectedText} object.
	 * @return new <code>SelectedText.Builder</code>
	 */
	public static Builder createBuilder() {
		return new Builder();
	}

	/**
	 * Shared instance for empty text. It is built from a fresh builder, so it has no text and no
	 * selections.
	 */
	public static final SelectedText NULL = new SelectedText(new Builder());

	public static class Builder {
		private final StringBuilder buf = new StringBuilder();
		private final List<Selection> selections = new ArrayList<>();

		private Builder() {}

		public SelectedText createSelectedText() {
			// Empty text always yields NULL, which also drops any selections added with empty
			// strings.
			return (buf.length() != 0) ? new SelectedText(this) : NULL;
		}

		/**
		 * Checks if string is terminated by specified token. This token can be by word or by words.
		 * I.e. "World", "Hello World" is allowed, "BigWorld" isn't
		 * @param text to check
		 * @return true if this string terminated by <code>text</code>, false otherwise
		 */
		public boolean endsWith(String text){
			// An empty token, or one longer than the buffer, cannot match.
			if (StringUtils.isEmpty(text) || (text.length() > buf.length())) return false;
			// (?s) lets . span line breaks, and the quoted token is matched literally. \b needs a
			// word boundary before it: "Hello World" ends with "World" but not with "orld".
			return buf.toString().matches("(?s)^.*\\b"+Pattern.quote(text)+"$");
		}

		public boolean isEmpty() {
			return buf.length() == 0;
		}

		/**
		 * Erases all current information from this <code>SelectedText.Builder</code>,
		 * after this it is empty.
		 * @return this <code>SelectedText.Builder</code> (to simplify creation of chain calls)
		 */
		public Builder clear() {
			// setLength(0) keeps the buffer's capacity, so a cleared builder can be reused.
			buf.setLength(0);
			selections.clear();
			return this;
		}

		/**
		 * Appends the text to the content of this <code>SelectedText.Builder</code>
		 * without selection.
		 * @param text to append.
		 * @return this <code>SelectedText.Builder</code> (to simplify creation of chain calls)
		 */
		public Builder addText(String text) {
			// A null text appends the four characters "null", as StringBuilder does.
			buf.append(text);
			return this;
		}

		/**
		 * Appends the text to the content of this <code>SelectedText.Builder</code>
		 * with the specified selection style.
		 * @param text to append.
		 * @param style for selection.
		 * @return this <code>SelectedText.Builder</code> (to simplify creation of chain calls)
		 */
		public Builder addSelectedText(String text, String style) {
			return addSelectedText(text, text.length(), style);
		}

		/**
		 * Appends the text to the content of this <code>SelectedText.Builder</code>
		 * with default selection style "style.def".
		 * @param text to append.
		 * @return this <code>SelectedText.Builder</code> (to simplify creation of chain calls)
		 */
		public Builder addSelectedText(String text) {
			return addSelectedText(text, text.length(), "style.def");
		}

		/**
		 * Appends the specified length of the text to the content of this <code>SelectedText.Builder</code>
		 * with default selection style "style.def".
		 * @param text to append.
		 * @param length of selection.
		 * @return this <code>SelectedText.Builder</code> (to simplify creation of chain calls)
		 */
		public Builder addSelectedText(String text, int length) {
			return addSelectedText(text, length, "style.def");
		}

		/**
		 * Appends the text to the content of this <code>SelectedText.Builder</code>
		 * with the specified selection length and style.
		 * @param text to append.
		 * @param length of selection.
		 * @param style for selection.
		 * @return this <code>SelectedText.Builder</code> (to simplify creation of chain calls)
		 */
		public Builder addSelectedText(String text, int length, String style) {
			// The selection starts at the current buffer length, where the text is appended. For
			// example, after "ab", adding "cd" records start 2. The length is used as given, even
			// if it differs from the text's length.
			selections.add(new Selection(buf.length(), length, style));
			buf.append(text);
			return this;
		}

	}

	private final String text;

	private final List<Selection> selections;

	private SelectedText(Builder builder) {
		this.text = builder.buf.toString();
		if (builder.selections.isEmpty()) {
			selections = Collections.emptyList();
		} else {
			// Selections are copied, so a builder that is cleared or reused later does not affect
			// this instance.
			selections = Collections.unmodifiableList(new ArrayList<>(builder.selections));
		}
	}

	public String getText() {
		return text;
	}

	public List<Selection> getSelections() {
		return selections;
	}

	public String toString() {
		return text;
	}
}
