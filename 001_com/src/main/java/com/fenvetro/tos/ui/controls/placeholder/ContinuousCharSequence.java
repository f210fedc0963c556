package com.fenvetro.tos.ui.controls.placeholder;

/**
 * A run of consecutive characters of an icon font, from the start character to the end character
 * inclusive; an animation shows them one after the other.
 */
public class ContinuousCharSequence {

    private final char startChar;
    private final char endChar;

    public ContinuousCharSequence(char startChar, char endChar) {
        if (endChar < startChar)
            throw new IllegalArgumentException("End character before start character");
        this.startChar = startChar;
        this.endChar = endChar;
    }

    public char getStartChar() {
        return startChar;
    }

    public char getEndChar() {
        return endChar;
    }

    /**
     * @return the number of characters in the sequence
     */
    public int getLength() {
        return endChar - startChar + 1;
    }
}
