/*
 * Turns a plain support message with lightweight markup into HTML, plus a CSS rule for the link
 * colour. setMessage and lookAndFeelUpdated both end in generate, which recomputes the cached
 * htmlContent and cssRule that the getters return. Until one of them has been called, both getters
 * return null. Colours start from DEFAULT_COLOR and take scheme values only after a look-and-feel
 * update.
 */
package com.fenvetro.tos.ui.user.chat.supporthours;

import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.html.HTMLUtil;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;
import com.fenvetro.tos.ui.user.util.html.HtmlGenerator;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class GlobalMessagesHtmlGenerator implements LAFAware {

    private static final String MAIN_FORMAT = "<html><body>%s</body></html>";
    private static final String CSS_FORMAT = "a {text-decoration: underline; color: %s; }";
    private static final String LINK_FORMAT = "<a href=\"%1$s\">%2$s</a>";
    /**
     * Opening marker for a coloured span, matched as literal text such as {color:red}; the leading
     * brace is escaped for the regex.
     */
    private static final String COLOR_FORMAT = "\\{color:%s}";
    private static final String FONT_FORMAT = "<font color=\"%s\">";
    private static final String END_FONT_FORMAT = "</font>";

    /**
     * Closing marker, the literal {color}, which becomes </font>.
     */
    private static final Pattern END_PATTERN = Pattern.compile("\\{color}");
    private static final Color DEFAULT_COLOR = ColorUtil.TRANSPARENT_COLOR;
    /**
     * Each link match puts group 2 into href and group 1 into the anchor text, so the second
     * captured part is the target.
     */
    private static final Function<Matcher, String> LINK_REPLACER = matcher ->
        String.format(LINK_FORMAT, matcher.group(2), matcher.group(1));

    /**
     * Only these three names are recognised, so a marker such as {color:blue} matches no pattern
     * and stays as plain text. The array is kept per instance because each entry holds a mutable
     * hex.
     */
    private final ColorFormat[] colors = {
        new ColorFormat("red", ColorKey.D_137, ColorKey.B_229),
        new ColorFormat("green", ColorKey.D_119, ColorKey.B_228),
        new ColorFormat("yellow", ColorKey.D_145, ColorKey.B_226)};

    private String message = "";
    private Color linkColor = DEFAULT_COLOR;

    private String htmlContent;
    private String cssRule;

    public void setMessage(@NotNull String message) {
        this.message = message;
        generate();
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getCssRule() {
        return cssRule;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The link colour comes from the same scheme getter BlueLinkLabel uses, so message links
        // match those labels.
        linkColor = LAFUtil.resolve(laf, BlueLinkLabel.LINK_COLOR_SCHEME_GETTER).getForegroundColor();
        for (ColorFormat color : colors) {
            color.lookAndFeelUpdated(laf);
        }
        generate();
    }

    private void generate() {
        // The steps run in a fixed order. Tag clearing comes first, so it cannot touch the anchor
        // and font tags added afterwards; then come links, opening colour markers, closing
        // markers, and finally the html/body wrapper. Example: {color:red}Closed{color} becomes
        // <html><body><font color="…">Closed</font></body></html>, with the current red hex in the
        // attribute.
        htmlContent = message;
        htmlContent = HTMLUtil.clearTags(htmlContent);

        htmlContent = HtmlGenerator.parseLinks(htmlContent, LINK_REPLACER);
        for (ColorFormat color : colors) {
            String replacement = String.format(FONT_FORMAT, color.hex);
            htmlContent = color.pattern.matcher(htmlContent).replaceAll(replacement);
        }
        htmlContent = END_PATTERN.matcher(htmlContent).replaceAll(END_FONT_FORMAT);
        htmlContent = String.format(MAIN_FORMAT, htmlContent);
        // The link colour is applied only through this rule, which the component installs in the
        // document's style sheet.
        cssRule = String.format(CSS_FORMAT, HtmlColorGetter.getHtmlColor(linkColor));
    }

    private static class ColorFormat implements LAFAware {

        private final Pattern pattern;
        private final SimpleColorGetter colorGetter;
        /**
         * Holds the hex of the transparent default until the first look-and-feel update replaces
         * it.
         */
        private String hex = HtmlColorGetter.getHtmlColor(DEFAULT_COLOR);

        public ColorFormat(String name, ColorKey dark, ColorKey light) {
            // The name is inserted into COLOR_FORMAT, so "red" yields a pattern matching the
            // literal {color:red}.
            this.pattern = Pattern.compile(String.format(COLOR_FORMAT, name));
            this.colorGetter = new SimpleColorGetter(dark, light);
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            hex = HtmlColorGetter.getHtmlColor(LAFUtil.resolve(laf, colorGetter));
        }
    }
}
