/*
 * Draws a horizontal divider strip with one toggle button near its left end. It paints a stepped
 * border that runs along the bottom edge and up around the button. The border is a stack of bands,
 * one per color, and each band is a polygon between two offset outlines. Colors and band thickness
 * are set only by lookAndFeelUpdated, and paintBorder draws nothing until then. Action listeners
 * registered here go to the button, and its icon reflects the expanded state.
 */
package com.fenvetro.tos.ui.user.util.slide.divider;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class DividerPanel extends CustomPanel implements LAFAware {

    public static final ResourceGetter<Color> OUTER_BORDER_COLOR_SCHEME =
        (ResourceGetter) new SimpleColorGetter(ColorKey.D_101, ColorKey.B_201);

    public static final ResourceGetter<Color> INNER_BORDER_COLOR_SCHEME =
        (ResourceGetter) new SimpleColorGetter(ColorKey.D_103, ColorKey.B_231);

    public static final ResourceGetter<ButtonColorScheme> BUTTON_COLOR_SCHEME_GETTER =
        new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
                // The dark variant keeps the look and feel's button scheme but replaces its
                // background with a fixed palette color; the bright variant uses the scheme
                // unchanged.
                return new DarkButtonColorScheme(laf.getColorPalette(),
                    laf.getColorScheme().getButtonColorScheme()) {
                    @Override
                    public Color getBackgroundColor() {
                        return colorPalette.getColor(ColorKey.D_151);
                    }
                };
            }

            @Override
            public ButtonColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
                return laf.getColorScheme().getButtonColorScheme();
            }
        };

    private static final Icon COLLAPSE_ICON = TosIconFactory.getVerticalCollapseIcon();
    private static final Icon EXPAND_ICON = TosIconFactory.getVerticalExpandIcon();

    private final JButton controlButton;
    private Color[] colors;
    /**
     * Band width in pixels. It stays zero until lookAndFeelUpdated sets it.
     */
    private int thickness;

    public DividerPanel() {
        super(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0f, 0f));
        add(SeahorseBox.createHorizontalStrut(7f));
        // Calls the superclass directly because the overridden setBorder ignores every call, so
        // this empty top inset cannot be replaced later.
        super.setBorder(new SeahorseEmptyBorder(0.4f, 0, 0, 0));
        add(controlButton = createControlButton());
        // Starts in the collapsed look, showing the expand icon.
        updateDividerIcon(false);
    }

    /**
     * Creates the divider button; subclasses may override it.
     * @return Divider Button
     */
    protected JButton createControlButton() {
        // Turning off focus means clicking the button does not move keyboard focus away from other
        // components.
        CustomButton button = UIName.set(new CustomButton(), "DividerPanel.1");
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setFocusable(false);
        button.setSizeSchemeGetter(new FixedResourceGetter<ButtonSizeScheme>(
            new ControlButtonSizeScheme()));
        button.setColorSchemeGetter(BUTTON_COLOR_SCHEME_GETTER);
        return button;
    }

    public void updateDividerIcon(final boolean expanded) {
        // The icon names what a click will do: collapse when expanded, expand when collapsed.
        controlButton.setIcon(expanded ? COLLAPSE_ICON : EXPAND_ICON);
    }

    public void addActionListener(final ActionListener listener) {
        controlButton.addActionListener(listener);
    }

    public void removeActionListener(final ActionListener listener) {
        controlButton.removeActionListener(listener);
    }

    /**
     * Ignored on purpose, so the constructor's border stays in place; the visible edge comes from
     * paintBorder.
     */
    @Override
    public void setBorder(final Border border) {
    }

    @Override
    protected void paintBorder(final Graphics g) {
        if (colors == null) {
            return;
        }

        // There is one outline more than there are colors, because each band lies between two
        // neighbouring outlines.
        int linesNum = colors.length + 1;
        int[][] xs = new int[linesNum][];
        int[][] ys = new int[linesNum][];

        int buttonX = controlButton.getX();
        int buttonWidth = controlButton.getWidth();
        // Outline 0 has six points. It runs along the bottom edge from the left, up the button's
        // left side, across its top, down its right side and on to the right edge.
        xs[0] = new int[]{0, buttonX, buttonX, buttonX + buttonWidth, buttonX + buttonWidth, getWidth()};

        int h = getHeight();
        int buttonHeight = controlButton.getHeight();
        ys[0] = new int[]{h, h, h - buttonHeight, h - buttonHeight, h, h};

        // Each next outline moves outward by thickness: points beside the button shift left or
        // right, and every point moves up. With h = 20, the button at x 7 with width 26 and height
        // 15, and thickness 1, outline 0 is x {0,7,7,33,33,W} and y {20,20,5,5,20,20}, and outline
        // 1 is x {0,6,6,34,34,W} and y {19,19,4,4,19,19}.
        for (int i = 1; i < linesNum; i++) {
            xs[i] = new int[6];
            xs[i][0] = xs[i - 1][0];
            xs[i][1] = xs[i - 1][1] - thickness;
            xs[i][2] = xs[i][1];
            xs[i][3] = xs[i - 1][3] + thickness;
            xs[i][4] = xs[i][3];
            xs[i][5] = xs[i - 1][5];
            ys[i] = new int[6];
            ys[i][0] = ys[i - 1][0] - thickness;
            ys[i][1] = ys[i][0];
            ys[i][2] = ys[i - 1][2] - thickness;
            ys[i][3] = ys[i][2];
            ys[i][4] = ys[i - 1][4] - thickness;
            ys[i][5] = ys[i][4];
        }

        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            // Outline i followed by outline i+1 reversed forms a closed 12-point ring. Without the
            // reversal, the edge from the last point of one outline to the first point of the next
            // would cut across the band.
            int[] xss = union(xs[i], reverse(xs[i + 1]));
            int[] yss = union(ys[i], reverse(ys[i + 1]));
            g.fillPolygon(xss, yss, 12);
        }
    }

    private static int[] union(final int[] xs, final int[] ys) {
        int[] res = new int[xs.length + ys.length];
        System.arraycopy(xs, 0, res, 0, xs.length);
        System.arraycopy(ys, 0, res, xs.length, ys.length);
        return res;
    }

    /**
     * Returns a reversed copy and leaves the input array untouched.
     */
    private static int[] reverse(final int... xs) {
        int[] res = new int[xs.length];
        for (int i = 0; i < xs.length; i++) {
            res[i] = xs[xs.length - 1 - i];
        }
        return res;
    }

    @Override
    public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
        // Thickness is a tenth of the font size in pixels, so the bands scale with the font.
        thickness = LAFUtil.convertFontSizeToPixels(laf, 0.1f);
        // Order matters: index 0 is the inner band next to the edge and the button, and index 1 is
        // the outer band above it.
        colors = new Color[]{
            LAFUtil.resolve(laf, INNER_BORDER_COLOR_SCHEME),
            LAFUtil.resolve(laf, OUTER_BORDER_COLOR_SCHEME)
            };
    }

    /**
     * Fixed button metrics in the size scheme's own units, with rounding and the focus arc turned
     * off.
     */
    private static final class ControlButtonSizeScheme implements ButtonSizeScheme {

        @Override
        public float getButtonLeftGap() {
            return 0.7f;
        }

        @Override
        public float getButtonRightGap() {
            return 0.7f;
        }

        public Float getButtonWidth() {
            return 2.6f;
        }

        @Override
        public Float getButtonHeight() {
            return 1.5f;
        }

        public Float getFocusArcMultiplier() {
            return 0f;
        }

        public Rounding getRounding() {
            return Rounding.NONE;
        }

        public boolean isClipFocusBackground() {
            return false;
        }

        public float getIconTextGap() {
            return 0.4f;
        }
    }
}
