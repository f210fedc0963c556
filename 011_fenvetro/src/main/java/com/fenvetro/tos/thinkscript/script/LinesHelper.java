/*
 * Converts between javacc token positions (1-based lines and columns) and character offsets in
 * text. The constructor scans the text once and records the start offset of each line, numbered
 * from 0, in two TreeMaps that hold the same pairs in opposite directions. Token-based lookups
 * return -1 for a null token or an unknown line, and getOriginalText returns null when the indices
 * are out of range.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * This class is thread safe
 */
public class LinesHelper {

    private final TreeMap<Integer, Integer> lineNumber2offset = new TreeMap<Integer, Integer>();
    private final TreeMap<Integer, Integer> offset2lineNumber = new TreeMap<Integer, Integer>();

    public final String text;

    public LinesHelper(String text) {
        this.text = text;
        prepareLineOffsets(text);
    }
    /*
     * return the index refers to ordinal position of the character in string to be the next after the last one in token.
     */
    public int getEndIndex(Token keyword) {
        if(keyword == null) {
            return -1;
        }
        Integer lineOffset = lineNumber2offset.get(keyword.getEndLine() - 1);
        if(lineOffset == null) {
            return -1;
        }
        return (int)lineOffset + keyword.getEndColumn();
    }

    /*
     * return the index refers to ordinal position of the character in string to be the first in token.
     */
    public int getBeginIndex(Token keyword) {
        if(keyword == null) {
            return -1;
        }
        Integer lineOffset = lineNumber2offset.get(keyword.getBeginLine() - 1);
        if(lineOffset == null) {
            return -1;
        }
        return (int)lineOffset + keyword.getBeginColumn() - 1;
    }

    public String getOriginalText(Token token) {
        return getOriginalText(getBeginIndex(token), getEndIndex(token));
    }

    public String getOriginalText(int beginIndex, int endIndex) {
        // A -1 index or begin greater than end makes substring throw, which is turned into null.
        try {
            /*
            TODO VERY IMPORTANT we need an assertion to be sure that the text contains
            equal original substring. Not only inside original script, but test
            If you would like to ask where this method is used, ask from which tokens we get values for beginIndex ...
             */
            return text.substring(beginIndex, endIndex);
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    private void prepareLineOffsets(String text) {
        int lineNumber = 0;
        int length = text.length();
        int position = 0;
        while (position >= 0) {
            offset2lineNumber.put(position, lineNumber);
            lineNumber2offset.put(lineNumber++, position);
            position = findPositionOfNextLine(text, position, length);
        }
    }

    private static int findPositionOfNextLine(String text, int position, int length) {
        while (position != length) {
            final char ch = text.charAt(position);
            switch (ch) {
                case '\n':
                    return position + 1;
                // "\r\n" counts as one break and a lone "\r" also ends a line; the returned
                // position is the first character of the next line.
                case '\r':
                    position++;
                    if (position < length && text.charAt(position) == '\n')
                        position++;
                    return position;
                default:
                    position++;
            }
        }
        return -1;
    }

    /**
     * Begin column becomes 1-based; the exclusive end offset's 0-based column equals the 1-based
     * column of the last character, so it is kept as is.
     */
    public VirtualToken getToken(int from, int to) {
        final TextPosition fromPos = getPositionByOffset(from);
        final TextPosition toPos = getPositionByOffset(to);
        return new VirtualToken(
                text.substring(from, to),
                0,
                fromPos.column + 1,
                toPos.column,
                fromPos.line + 1,
                toPos.line + 1);
    }

    public TextPosition getPositionByOffset(int offset) {
        SortedMap<Integer, Integer> m = offset2lineNumber.tailMap(offset);
        Integer line;
        if (m.isEmpty()) {
            line = lineNumber2offset.lastKey();
        } else {
            final Integer offsetOfLine = m.firstKey();
            line = offset2lineNumber.get(offsetOfLine);
            if (offsetOfLine > offset) {
                line--;
            }
        }
        final Integer lineStartOffset = lineNumber2offset.get(line);
        return new TextPosition(line, offset - lineStartOffset);
    }

    public static class TextPosition {
        private final int line;
        private final int column;

        public TextPosition(int line, int column) {
            this.line = line;
            this.column = column;
        }

        public int getLine() {
            return line;
        }

        public int getColumn() {
            return column;
        }
    }

    public String getSubText(Token from, Token to) {
        final int begin = getEndIndex(from);
        final int end = getBeginIndex(to);
        // Checks that the text at the computed begin of to really starts with its image before
        // cutting; the result excludes both tokens.
        if(!text.substring(end).startsWith(to.image)) {
            throw new IllegalStateException("Text mismatch");
        }
        return text.substring(begin, end);
    }

    public String getSubTextIncludingTokens(Token fromToken, Token toToken) {
        final int begin = getBeginIndex(fromToken);
        final int end = getEndIndex(toToken);
        // Includes both tokens, and yields null instead of throwing when either index is invalid.
        return getOriginalText(begin, end);
    }

    public Map<Integer, Integer> getLineNumber2offsetForUnitTest() {
        // Returns the live map rather than a copy.
        return lineNumber2offset;
    }
}
