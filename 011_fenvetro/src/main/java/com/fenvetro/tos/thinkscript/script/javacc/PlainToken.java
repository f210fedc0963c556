/*
 * Holds a token's text and a lowercase copy computed once at construction. It also offers a helper
 * that strips quotes from a token, returning a new token for quoted text and the same token
 * otherwise.
 */
package com.fenvetro.tos.thinkscript.script.javacc;

import com.fenvetro.tos.thinkscript.IdentifierUtils;

import org.jetbrains.annotations.NotNull;

public class PlainToken {
    public final String image;
    private final String lowerCaseImage;

    public PlainToken() {
        this(null);
    }

    public PlainToken(String image) {
        this.image = image;
        // A null image stays null in both fields, so getLowerCaseImage returns null rather than
        // throwing.
        this.lowerCaseImage = image == null ? null : image.toLowerCase();
    }

    public String getLowerCaseImage() {
        return lowerCaseImage;
    }

    public static PlainToken removeQuotes(@NotNull PlainToken token) {
        String image = token.image;
        // The length check keeps images under two characters, which cannot hold an opening and a
        // closing quote, away from IdentifierUtils.
        if (image != null && image.length() >= 2 && IdentifierUtils.isQuoted(image)) {
            String value = IdentifierUtils.removeQuotes(image);
            return new PlainToken(value);
        } else {
            return token;
        }
    }
}
