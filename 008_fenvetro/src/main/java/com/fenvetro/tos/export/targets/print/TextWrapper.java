/*
 * Greedy word wrapping: text is split on single spaces, and empty pieces are dropped. Words are
 * appended to the current line until the next one would make it wider than the limit measured by
 * the configured WidthCalculator. setWidthCalculator must be called before wrap. A single word
 * wider than the limit still becomes its own unbroken line.
 */
package com.fenvetro.tos.export.targets.print;

import java.util.ArrayList;
import java.util.List;

public class TextWrapper {
	public static interface WidthCalculator {
		public int getWidth(PageElementType type, String text);
	}
	
	private WidthCalculator calc;
	
	public TextWrapper setWidthCalculator(WidthCalculator calc) {
		this.calc = calc;
		return this;
	}
	
	public List<String> wrap(PageElementType type, String text, int width) {
		final List<String> lines = new ArrayList<String>();
		final String[] words = text.split(" ");
		
		StringBuilder sb = new StringBuilder();
		for (String word : words) {
			if (word.length() == 0) 
				continue;
			
			String nextWord = sb + getDelim(sb, word) + word;
			int ww = calc.getWidth(type, nextWord);
			// With widths equal to character counts and a width of 10, "aa bbb cccc dd" gives "aa
			// bbb" then "cccc dd", since "aa bbb cccc" measures 11.
			if (ww > width) {  
				addLine(lines, sb);
			}
			sb.append(getDelim(sb, word)).append(word);
		}
		addLine(lines, sb);
		// Empty or all-space text yields a single space, so callers always get one line.
		if (lines.isEmpty())
			lines.add(" ");
		return lines;				
	}
	
	private String getDelim(CharSequence w1, CharSequence w2) {
		return w1.length() > 0 && w2.length() > 0 ? " " : "";
	}
	
	private void addLine(List<String> lines, StringBuilder sb) {
		if (sb.length() > 0) {
			lines.add(sb.toString());
			sb.delete(0, sb.length());
		}
	}
}
