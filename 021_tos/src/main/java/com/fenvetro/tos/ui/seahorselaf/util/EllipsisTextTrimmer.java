/*
 * Shortens text to the longest whole-word prefix, followed by an ellipsis, that the supplied
 * predicate accepts, using a binary search over the word count.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class EllipsisTextTrimmer {

    private static final String ELLIPSIS = "\u2026";
    private static final String WORD_DELIMITER = " ";

    private final Predicate<String> fits;

    public EllipsisTextTrimmer(Predicate<String> fits) {
        this.fits = fits;
    }

    public String trim(String fullText) {
        if (fits.test(fullText))
            return fullText;
        // When even the bare ellipsis is rejected, it is still returned as the shortest possible
        // result.
        if (!fits.test(ELLIPSIS))
            return ELLIPSIS;

        List<String> words = Arrays.asList(fullText.split(WORD_DELIMITER));
        Function<Integer, String> text = (Integer count) -> String.join(WORD_DELIMITER, words.subList(0, count)) + ELLIPSIS;

        int wordCountFits = 0;
        int wordCountDoesntFit = words.size();
        // Zero words, which gives the bare ellipsis, is known to fit, and all words plus the
        // ellipsis is treated as not fitting. With five words the probes go 2, then 3 or 1, until
        // the two bounds are adjacent.
        while (wordCountFits < wordCountDoesntFit - 1) {
            int wordCount = (wordCountFits + wordCountDoesntFit) / 2;
            if (fits.test(text.apply(wordCount)))
                wordCountFits = wordCount;
            else
                wordCountDoesntFit = wordCount;
        }

        return text.apply(wordCountFits);
    }
}
