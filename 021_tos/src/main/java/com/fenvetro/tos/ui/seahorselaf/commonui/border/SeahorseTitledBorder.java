/*
 * Draws a titled frame: a thin line around the component with a break in its top edge, where a
 * label shows the title. lookAndFeelUpdated computes every pixel size and the line color from
 * font-size units and the current palette, and paintBorder only reads those cached fields. So
 * lookAndFeelUpdated has to run before the first paint; until then textSize is null. The title is
 * painted by a private CustomLabel that this class sizes and paints itself.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

public class SeahorseTitledBorder extends AbstractBorder implements LAFAware {
    private static final ResourceGetter<ComponentColorScheme> TEXT_COLOR_RESOURCE_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);
    /**
     * The line getter applies opacity 0.2 to the color of whichever of its two palette keys is
     * chosen, giving a faint line.
     */
    private static final ResourceGetter<Color> LINE_COLOR_RESOURCE_GETTER =
            new SimpleOpacityColorGetter(
                    ColorKey.D_102, 0.2f,
                    ColorKey.B_202, 0.2f
            );
    /**
     * The sizes below are in font-size units; lookAndFeelUpdated converts each one to pixels, so
     * the frame scales with the font.
     */
    private static final float LINE_THICKNESS_FS = 0.1f;
    private static final float CORNER_TEXT_GAP_FS = 1.0f;
    private static final float TITLE_TEXT_GAP_FS = 0.6f;
    private static final float TOP_TEXT_GAP_FS = 1.2f;
    private static final float TOP_CONTENT_GAP_FS = 0.6f;
    private static final float LEFT_CONTENT_GAP_FS = 1.6f;
    private static final float RIGHT_CONTENT_GAP_FS = 2.0f;
    private static final float BOTTOM_CONTENT_GAP_FS = 1.7f;

    private Color lineColor;
    private Stroke lineStroke;
    private int lineThickness;
    private int halfLineThickness;
    private int cornerTextGap;
    private int titleTextGap;
    private int topTextGap;
    private int topContentGap;
    private int leftContentGap;
    private int rightContentGap;
    private int bottomContentGap;

    /**
     * These arrays are reused on every paint for the six polyline points, so painting allocates no
     * arrays.
     */
    private final int[] xPoints = new int[6];
    private final int[] yPoints = new int[6];

    private final CustomLabel renderer;
    /**
     * The label's preferred size, captured in lookAndFeelUpdated. Its height sets where the top
     * line runs, and its width sets the size of the break.
     */
    private Dimension textSize;

    public SeahorseTitledBorder(String title) {
        this.renderer = new CustomLabel(title);
        renderer.setColorSchemeGetter(TEXT_COLOR_RESOURCE_GETTER);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The top edge runs through the text's vertical middle: a 17-pixel-high label gives
        // floor(8.5) = 8.
        int topLineGap = (int) Math.floor(textSize.height / 2f);
        // The path starts at the left end of the title break and runs left, down, along the bottom
        // and up the right side. It then comes back left to the right end of the break, leaving
        // the top open under the title.
        xPoints[0] = x + cornerTextGap; //top|vertical split
        yPoints[0] = y + topLineGap;
        // The stroke is centred on the path, so shifting the left edge by half the thickness keeps
        // the whole stroke inside the component.
        xPoints[1] = x + halfLineThickness; //top|left
        yPoints[1] = yPoints[0];
        xPoints[2] = xPoints[1]; //bottom|left
        yPoints[2] = y + height - 1;
        xPoints[3] = x + width - 1; //bottom|right
        yPoints[3] = yPoints[2];
        xPoints[4] = xPoints[3]; //top|right
        yPoints[4] = yPoints[0];
        // The break is the text width plus one titleTextGap on each side. With x 0, cornerTextGap
        // 10, titleTextGap 6 and text width 50, the break runs from 10 to 72.
        xPoints[5] = xPoints[0] + textSize.width + titleTextGap * 2; //top|vertical text split
        yPoints[5] = yPoints[0];

        Graphics2D g2 = (Graphics2D) g;
        // The previous stroke is restored after drawing because later painting shares this
        // Graphics.
        Stroke oldStroke = g2.getStroke();
        g2.setColor(lineColor);
        g2.setStroke(lineStroke);
        g2.drawPolyline(xPoints, yPoints, xPoints.length);
        g2.setStroke(oldStroke);

        // The text starts one titleTextGap inside the break; in the example above it spans 16 to
        // 66, centred in the break.
        int textX = x + cornerTextGap + titleTextGap;
        // Only a horizontal offset is applied, and it is undone right after painting so that later
        // drawing on this Graphics is not shifted.
        g.translate(textX, 0);
        renderer.paint(g);
        g.translate(-textX, 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // The top inset adds the text gap to the content gap; the label height itself is not
        // added.
        insets.top = topContentGap + topTextGap;
        insets.left = leftContentGap;
        insets.right = rightContentGap;
        insets.bottom = bottomContentGap;
        return insets;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The label's UI is refreshed first so that its font, and with it its preferred size,
        // follow the new look and feel.
        LAFUtil.updateComponentTreeUI(renderer);
        textSize = renderer.getPreferredSize();
        // The label is painted directly rather than laid out by a parent, so its bounds must be
        // set by hand.
        renderer.setBounds(0, 0, textSize.width, textSize.height);
        lineColor = LAFUtil.resolve(laf, LINE_COLOR_RESOURCE_GETTER);
        FontSizeResolver fsResolver = laf.getFontSizeResolver();
        lineThickness = fsResolver.convertFontSizeToPixels(LINE_THICKNESS_FS);
        // This is integer halving: a 3-pixel line gives 1 and a 1-pixel line gives 0.
        halfLineThickness = lineThickness / 2;
        // The stroke is rebuilt because a BasicStroke's width is fixed when it is created.
        lineStroke = new BasicStroke(lineThickness);
        cornerTextGap = fsResolver.convertFontSizeToPixels(CORNER_TEXT_GAP_FS);
        titleTextGap = fsResolver.convertFontSizeToPixels(TITLE_TEXT_GAP_FS);
        topTextGap = fsResolver.convertFontSizeToPixels(TOP_TEXT_GAP_FS);
        topContentGap = fsResolver.convertFontSizeToPixels(TOP_CONTENT_GAP_FS);
        leftContentGap = fsResolver.convertFontSizeToPixels(LEFT_CONTENT_GAP_FS);
        rightContentGap = fsResolver.convertFontSizeToPixels(RIGHT_CONTENT_GAP_FS);
        bottomContentGap = fsResolver.convertFontSizeToPixels(BOTTOM_CONTENT_GAP_FS);
    }
}
