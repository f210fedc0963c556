/*
 * Turns a raw news body into HTML for display. It swaps narrow no-break spaces for plain spaces,
 * bolds all-caps symbol tags and rewrites reference-link markup into a localized link. It then
 * strips paragraph tags inside pre blocks and hands the result to a style preprocessor. Each step
 * in process takes the previous step's output, so their order fixes what later patterns can see.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class NewsBodyPreprocessor {

    private static final String REF_LINK_TEXT = LocalizerHook.getString_u("userbase.tface.NewsBodyTextPane.RefLinkText", "Reference Link");
    @NonNls
    private static final String REF_LINK_TAG = String.format("[<a href=\"$1\">%s</a>]", REF_LINK_TEXT);

    private static final Pattern PRE_TAG_REGEX = Pattern.compile("<pre>", Pattern.CASE_INSENSITIVE);
    private static final Pattern X_PRE_TAG_REGEX = Pattern.compile("</pre>", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_TAG_REGEX = Pattern.compile("<p>", Pattern.CASE_INSENSITIVE);
    private static final Pattern X_P_TAG_REGEX = Pattern.compile("</p>", Pattern.CASE_INSENSITIVE);

    private final NewsStylePreprocessor stylePreprocessor = new NewsStylePreprocessor();

    public String process(String body) {
        body = processUnreadableSymbols(body);
        body = processSymbols(body);
        body = processLinks(body);
        body = processPreformatted(body);

        body = stylePreprocessor.process(body);

        return body;
    }

    /**
     * Replaces every U+202F narrow no-break space with an ordinary space.
     */
    private static String processUnreadableSymbols(String body) {
        return body.replace("\u202F", " ");
    }

    /**
     * Only two or more capitals, digits or dots count, so "&lt;BOBJ&gt;" becomes
     * "<b>&lt;BOBJ&gt;</b>" and "&lt;b&gt;" is left alone.
     */
    private static String processSymbols(String body) {
        // specific symbol tags (<BOBJ>, <LLEN>, etc.) should be highlighted
        return body.replaceAll("&lt;([A-Z0-9.]{2,})&gt;", "<b>&lt;$1&gt;</b>");
    }

    /**
     * Both passes rewrite to REF_LINK_TAG, with $1 as the captured URL. The anchor form must go
     * first: the bare form's lazy group stops at the first "]", so on "[Reference Link]:[<a
     * href=\"x\">y</a>]" it would capture the whole anchor as the URL. The rewritten output has no
     * ":" after its bracket, so the second pass does not match it again.
     */
    private static String processLinks(String body) {
        return body
            .replaceAll("\\[Reference Link\\]:\\[<a href=\"(.*?)\">.*?\\]", REF_LINK_TAG)
            .replaceAll("\\[Reference Link\\]:\\[(.*?)\\]", REF_LINK_TAG);
    }

    /**
     * Copies the body, keeping each <pre> and </pre> tag, but inside each pre block drops <p> and
     * turns </p> into a newline. For example, "a<pre>x</p>y</pre>b" becomes "a<pre>x\ny</pre>b". A
     * <pre> with no closing tag treats the rest of the body as its content.
     */
    private static String processPreformatted(String body) {
        Matcher preTagMatcher = PRE_TAG_REGEX.matcher(body);

        // Without any <pre> the body is returned as is, with no copy.
        if (!preTagMatcher.find()) {
            return body;
        }

        StringBuilder sb = new StringBuilder();
        Matcher xPreTagMatcher = X_PRE_TAG_REGEX.matcher(body);
        int nextSearchStart = 0;

        do {
            sb.append(body, nextSearchStart, preTagMatcher.end());

            int preContentStart = preTagMatcher.end(), preContentEnd;

            // The closing tag is searched from the content start, so a </pre> before this <pre> is
            // never paired with it.
            if (xPreTagMatcher.find(preContentStart)) {
                preContentEnd = xPreTagMatcher.start();
                nextSearchStart = xPreTagMatcher.end();
            } else {
                nextSearchStart = preContentEnd = body.length();
            }

            String preContent = body.substring(preContentStart, preContentEnd);

            preContent = P_TAG_REGEX.matcher(preContent).replaceAll("");
            preContent = X_P_TAG_REGEX.matcher(preContent).replaceAll("\n");

            sb.append(preContent);
            sb.append(body, preContentEnd, nextSearchStart);
        } while (nextSearchStart < body.length() && preTagMatcher.find(nextSearchStart));

        // Appends text after the last closing tag; it is empty when an unclosed <pre> already ran
        // to the end.
        if (nextSearchStart < body.length()) {
            sb.append(body, nextSearchStart, body.length());
        }

        return sb.toString();
    }
}
