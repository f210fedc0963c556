/*
 * Concrete rating cell for RatingValue that shows the value's localized text centered, split into
 * at most two HTML paragraphs at the last space. Static color getters hold the highlight palettes,
 * GREENEST through REDDEST, which callers choose from, plus the disabled palette every cell uses.
 * The text is rebuilt on each font change, and the gap between the two rows comes from the current
 * look and feel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.OpacityComponentColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Font;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.Nullable;

public class RatingCell extends AbstractRatingCell<RatingValue> {

    /**
     * Package-visible so code in this package can pass one of these as a cell's highlightColor.
     */
    static final OpacityComponentColorGetter GREENEST = new OpacityComponentColorGetter.Builder()
            .setBackgroundColors(ColorKey.D_136, ColorKey.B_228)
            .setForegroundColors(ColorKey.D_102, ColorKey.B_201)
            .build();

    static final OpacityComponentColorGetter GREEN = new OpacityComponentColorGetter.Builder()
            .setBackgroundColors(ColorKey.D_120, ColorKey.B_225)
            .setForegroundColors(ColorKey.D_102, ColorKey.B_202)
            .build();

    static final OpacityComponentColorGetter YELLOW = new OpacityComponentColorGetter.Builder()
            .setBackgroundColors(ColorKey.D_130, ColorKey.B_226)
            .setForegroundColors(ColorKey.D_102, ColorKey.B_202)
            .build();

    static final OpacityComponentColorGetter RED = new OpacityComponentColorGetter.Builder()
            .setBackgroundColors(ColorKey.D_124, ColorKey.B_224)
            .setForegroundColors(ColorKey.D_102, ColorKey.B_202)
            .build();

    static final OpacityComponentColorGetter REDDEST = new OpacityComponentColorGetter.Builder()
            .setBackgroundColors(ColorKey.D_160, ColorKey.B_223)
            .setForegroundColors(ColorKey.D_102, ColorKey.B_201)
            .build();

    static final OpacityComponentColorGetter DISABLED_COLOR = new OpacityComponentColorGetter.Builder()
            .setBackgroundColors(ColorKey.D_141, ColorKey.B_236)
            .setForegroundColors(ColorKey.D_151, ColorKey.B_207)
            .build();

    public RatingCell(RatingValue rating, OpacityComponentColorGetter highlightColor) {
        super(rating, highlightColor, DISABLED_COLOR);
        setHorizontalAlignment(SwingConstants.CENTER);
        setContent(rating.getLocalized());

        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
    }

    private void setContent(String content) {
        setText(String.format("<html>%s</html>", breakLine(content)));
    }

    /**
     * "Strong Buy" becomes the rows "Strong" and " Buy"; the second keeps the leading space
     * because the substring starts at the space. "Very Strong Buy" splits into "Very Strong" and "
     * Buy". "Hold" stays one paragraph, and null gives an empty body.
     */
    private String breakLine(String content) {
        if (content == null) {
            return "";
        }

        int lastIndexOfSpace = content.lastIndexOf(' ');
        String firstRow = lastIndexOfSpace == -1 ? content : content.substring(0, lastIndexOfSpace);

        // 15 is only the initial capacity; the builder grows as the markup is appended.
        StringBuilder sb = new StringBuilder(15);
        sb.append("<p style='text-align:center'>").append(firstRow).append("</p>");
        if (lastIndexOfSpace != -1) {
            // A negative top margin pulls the second row up toward the first, tightening the line
            // spacing.
            sb.append(String.format("<p style='text-align:center;margin-top:%d'>", resolveLineGap()))
                    .append(content.substring(lastIndexOfSpace, content.length()))
                    .append("</p>");
        }

        return sb.toString();
    }

    private int resolveLineGap() {
        // Negated so the margin is negative; if half a font-size unit converts to 6 pixels, the
        // margin is -6.
        return -LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), 0.5f);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // Swing can call setFont from the superclass constructor, before rating is assigned, so
        // rating may still be null here.
        if (rating != null) {
            setContent(rating.getLocalized());
        }
    }

    @Override
    public AbstractRatingCell<RatingValue> copy() {
        // The copy has the same rating and highlight palette but starts disabled like any new
        // cell, and it gets a fixed UI name.
        return UIName.set(new RatingCell(rating, highlightColor), "RatingCell.1");
    }

    @Override
    @Nullable
    protected RatingValue mapRatingByName(String name) {
        // Null for a key RatingValue does not recognize, which keeps the cell unhighlighted in
        // handleRating.
        return RatingValue.fromKey(name);
    }
}
