package com.fenvetro.tos.ui.user.pad;

/**
 * Decodes XML symbols in the form of {@code &#ddddd;} to standard unicode format.
 */
public class XmlSymbolsDecoder {
    /**
     * INIT is outside a reference. AMP follows '&', SHARP follows "&#", and X follows "&#x".
     * DECIMAL and HEX are inside the digits.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_AMP = 1;
    private static final int STATE_SHARP = 2;
    private static final int STATE_X = 3;
    private static final int STATE_DECIMAL = 4;
    private static final int STATE_HEX = 5;

    private final String source;
    private final int length;

    private StringBuilder result;
    private int state;
    private int startIndex;
    private int currentIndex;

    public XmlSymbolsDecoder(String source) {
        this.source = source;
        this.length = source.length();
    }

    public String decode() {
        result = new StringBuilder(length);
        state = STATE_INIT;
        currentIndex = 0;

        // Each step consumes at most one code point. A state that rejects a character leaves it
        // unconsumed, so it is scanned again from INIT.
        while(currentIndex < length) {
            advance();
        }

        // keep an unfinished reference at the end of the source as is
        if (state != STATE_INIT) {
            acceptCharacters();
        }

        return result.toString();
    }

    private void advance() {
        int c = source.codePointAt(currentIndex);
        switch(state) {
            case STATE_INIT:
                // Marks where a possible reference starts, so a failed match can be copied through
                // verbatim.
                startIndex = currentIndex;
                if (c == '&') {
                    goTo(STATE_AMP);
                } else {
                    result.appendCodePoint(c);
                }
                advanceCurrent(c);
                break;
            case STATE_AMP:
                if (c == '#') {
                    goTo(STATE_SHARP);
                    advanceCurrent(c);
                } else {
                    // Not "&#": the pending "&" is emitted as is, and c is re-read in INIT.
                    acceptCharacters();
                }
                break;
            case STATE_SHARP:
                // Only a lowercase 'x' starts a hex reference, so "&#X41;" stays as text.
                if (c == 'x') {
                    goTo(STATE_X);
                    advanceCurrent(c);
                } else if (isDigit(c)) {
                    goTo(STATE_DECIMAL);
                    advanceCurrent(c);
                } else {
                    acceptCharacters();
                }
                break;
            case STATE_DECIMAL:
                if (isDigit(c)) {
                    advanceCurrent(c);
                } else if (c == ';') {
                    acceptDecimalCode();
                    // The ';' is consumed after the code point is appended, so it reaches the
                    // result only when the reference is kept as text.
                    advanceCurrent(c);
                } else {
                    acceptCharacters();
                }
                break;
            case STATE_X:
                if (isHexDigit(c)) {
                    goTo(STATE_HEX);
                    advanceCurrent(c);
                } else {
                    acceptCharacters();
                }
                break;
            case STATE_HEX:
                if (isHexDigit(c)) {
                    advanceCurrent(c);
                } else if (c == ';') {
                    acceptHexCode();
                    advanceCurrent(c);
                } else {
                    acceptCharacters();
                }
                break;
            default:
                //not expected
                throw new IllegalStateException("Unknown state");
        }
    }

    private void acceptCharacters() {
        result.append(source.subSequence(startIndex, currentIndex));
        goTo(STATE_INIT);
    }

    private void acceptDecimalCode() {
        // "+ 2" skips "&#", so "&#65;" gives 'A'. A value too large for int or above the unicode
        // maximum keeps the whole reference, ';' included, as text.
        try {
            result.appendCodePoint(Integer.parseInt(source.substring(startIndex + 2, currentIndex)));
        } catch (IllegalArgumentException e) {
            result.append(source, startIndex, currentIndex + 1);
        }
        goTo(STATE_INIT);
    }

    private void acceptHexCode() {
        // "+ 3" skips "&#x", so "&#x41;" gives 'A'.
        try {
            result.appendCodePoint(Integer.parseInt(source.substring(startIndex + 3, currentIndex), 16));
        } catch (IllegalArgumentException e) {
            result.append(source, startIndex, currentIndex + 1);
        }
        goTo(STATE_INIT);
    }

    private void advanceCurrent(int c) {
        // Steps over both halves of a surrogate pair at once.
        currentIndex += Character.charCount(c);
    }

    private void goTo(int state) {
        this.state = state;
    }

    private boolean isDigit(int codePoint) {
        return codePoint >= '0' && codePoint <= '9';
    }

    private boolean isHexDigit(int codePoint) {
        return isDigit(codePoint)
            || codePoint >= 'A' && codePoint <= 'F'
            || codePoint >= 'a' && codePoint <= 'f';
    }
}
