/*
 * Shows a label's text in an error balloon, using the balloon's content colour and a preferred
 * size computed once from the text. The constructor sizes the label from its text and font before
 * any layout happens. Text with newlines keeps one line per newline-separated segment; other text
 * is word-wrapped to a width of at least 27 template characters, or to the widest word if that is
 * wider.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class BalloonMultilineLabel extends MultilineLabel {

    /**
     * Keeps the normal label colours, but takes the foreground from the error balloon's content
     * foreground so the text matches the balloon.
     */
    private static final ResourceGetter<ComponentColorScheme> LABEL_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf ->
        new LabelColorSchemeAdapter(laf.getColorScheme()) {
            @Override public Color getForegroundColor() {
                return LAFUtil.resolve(laf, ErrorBalloonTip.COLOR_SCHEME_GETTER).getContentForeground();
            }
        });

    private static final String NEW_LINE = "\n";
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
    private static final Pattern NEW_LINE_PATTERN = Pattern.compile(NEW_LINE);

    /**
     * Text shorter than this is left on one line.
     */
    private static final int MIN_TEXT_LENGTH = 40;
    private static final int MIN_LINE_LENGTH = 27;
    private static final String TEMPLATE_SYMBOL = "X";
    /**
     * A string of 27 template characters whose measured width sets the smallest wrap width.
     */
    private static final String LINE_TEMPLATE = String.join("", Collections.nCopies(MIN_LINE_LENGTH, TEMPLATE_SYMBOL));

    public BalloonMultilineLabel(String text) {
        super(text);
        setLabelSize();
        setAlignmentY(.5f);
        setComponentColorSchemeGetter(LABEL_COLOR_SCHEME_GETTER);
    }

    /**
     * Example: maxWidth 200, wsWidth 5, word widths 100, 90, 50. The second word fits
     * (100+90+5=195). The third does not (195+50+5=250), so a second line starts at width 55. The
     * result is 195 wide and two font heights tall.
     */
    private void setLabelSize() {
        String text = getText();
        if (text.length() < MIN_TEXT_LENGTH) {
            setLineWrap(false);
            return;
        }
        FontMetrics fm = getFontMetrics(getFont());
        List<Integer> widths = wordsWidths(text, fm);
        int maxWidth = Math.max(fm.stringWidth(LINE_TEMPLATE), Collections.max(widths));
        int wsWidth = fm.stringWidth(" ");
        int countLines = 1;
        int width = widths.get(0);
        int realMaxWidth = width;
        // With explicit newlines every segment starts its own line and wrapping by width is
        // skipped.
        boolean explicitLines = text.contains(NEW_LINE);
        for (int i = 1, n = widths.size(); i < n; i++) {
            int w = widths.get(i);
            if (explicitLines || width + w + wsWidth > maxWidth) {
                realMaxWidth = Math.max(realMaxWidth, width);
                width = 0;
                countLines++;
            }
            width += w + wsWidth;
        }
        // The last line's width is never folded into realMaxWidth inside the loop, so it is
        // included here.
        setPreferredSize(new Dimension(Math.max(realMaxWidth, width), countLines * fm.getHeight()));
    }

    @NotNull
    private static List<Integer> wordsWidths(@NotNull String message, @NotNull FontMetrics fm) {
        // Splits on newlines if there are any, otherwise on each whitespace character; empty
        // pieces from repeated separators are dropped.
        Pattern pattern = message.contains(NEW_LINE) ? NEW_LINE_PATTERN : WHITESPACE_PATTERN;
        return Stream.of(pattern.split(message))
            .filter(line -> !line.isEmpty())
            .map(fm::stringWidth)
            .collect(Collectors.toList());
    }
}
