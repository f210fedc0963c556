/*
 * Renders a cell that shows a PriceStat's position total as a colored label with a flag-shaped
 * border on its right. The label background and the flag color both follow the grouping color of
 * the totals. They are looked up in two static maps filled for BUY, SELL and MIXED, which share
 * the same color getters so that background and flag match. One panel per renderer instance is
 * reconfigured and returned for every cell.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class FillColumnRenderer extends JPanel implements TableCellRenderer {

    private static final ResourceGetter<LabelSizeScheme> POSITION_LABEL_SIZE_SCHEME =
            new FixedResourceGetter(
                    new LabelSizeSchemeImpl(
                            0.7f, 0.5f, 1.6f, 0.2f)
            );
    private static final SimpleColorGetter BUY_POSITION_GETTER =
            new SimpleColorGetter(
                    ColorKey.D_120,
                    ColorKey.B_218
            );
    private static final SimpleColorGetter SELL_POSITION_GETTER =
            new SimpleColorGetter(
                    ColorKey.D_149,
                    ColorKey.B_224
            );
    private static final SimpleColorGetter MIXED_POSITION_GETTER =
            new SimpleColorGetter(
                    ColorKey.D_143,
                    ColorKey.B_240
            );

    /**
     * Both EnumMaps are filled in the static block with the same three grouping colors only, so
     * any other color gives a null lookup.
     */
    private static final Map<GroupingColor, ResourceGetter<ComponentColorScheme>>
            BACKGROUND_COLOR_GETTERS_MAP = new EnumMap<>(GroupingColor.class);
    private static final Map<GroupingColor, Border> BORDERS_MAP;

    static {
        BACKGROUND_COLOR_GETTERS_MAP.put(
                GroupingColor.BUY,
                new SimpleBackgroundPanelResourceGetter(BUY_POSITION_GETTER)
        );
        BACKGROUND_COLOR_GETTERS_MAP.put(
                GroupingColor.SELL,
                new SimpleBackgroundPanelResourceGetter(SELL_POSITION_GETTER)
        );
        BACKGROUND_COLOR_GETTERS_MAP.put(
                GroupingColor.MIXED,
                new SimpleBackgroundPanelResourceGetter(MIXED_POSITION_GETTER)
        );

        BORDERS_MAP = new EnumMap<>(GroupingColor.class);
        // The raw ResourceGetter cast lets the SimpleColorGetter that colors the label background
        // also color the flag.
        BORDERS_MAP.put(
                GroupingColor.BUY,
                new FlagBorder((ResourceGetter) BUY_POSITION_GETTER)
        );
        BORDERS_MAP.put(
                GroupingColor.SELL,
                new FlagBorder((ResourceGetter) SELL_POSITION_GETTER)
        );
        BORDERS_MAP.put(
                GroupingColor.MIXED,
                new FlagBorder((ResourceGetter) MIXED_POSITION_GETTER)
        );
    }

    /**
     * Shared by every cell this instance renders; its focused flag is reset on each call.
     */
    protected final SeahorseTableFocusBorder focusBorder = new SeahorseTableFocusBorder();
    protected final CustomLabel positionLabel;

    /**
     * Creates the renderer.
     * @param alignment horizontal alignment of position label: {@link SwingConstants#LEADING} places it on the left,
     *                  any other value on the right.
     */
    public FillColumnRenderer(int alignment) {
        positionLabel =
                UIName.set(new CustomLabel(), "FillColumnRenderer.1");

        setBorder(focusBorder);
        setLayout(new BorderLayout());
        positionLabel.setSizeSchemeGetter(POSITION_LABEL_SIZE_SCHEME);
        add(positionLabel, alignment == SwingConstants.LEADING ? BorderLayout.WEST : BorderLayout.EAST);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {

        focusBorder.setFocused(hasFocus);
        // The value must be a PriceStat. When it has no fill totals, the label is hidden and its
        // old text, colors and border are left unchanged.
        PriceStat priceStat = (PriceStat)value;
        ActiveTraderModel.FillTotals fillTotals = priceStat.getPositionAmount();
        positionLabel.setVisible(fillTotals != null);
        if (fillTotals != null) {
            // The total is cast to long before display, so any fractional part is dropped: 12.7
            // shows as 12.
            positionLabel.setText(Long.toString((long)fillTotals.getTotal()));
            positionLabel.setColorSchemeGetter(
                    BACKGROUND_COLOR_GETTERS_MAP.get(fillTotals.getGroupingColor())
            );
            positionLabel.setBorder(
                    BORDERS_MAP.get(fillTotals.getGroupingColor())
            );
        }
        return this;
    }

    /**
     * Paints only a flag shape inside the right inset, using the width of the look-and-feel's
     * position-flag insets.
     */
    private static class FlagBorder extends SeahorseMatteBorder implements BorderWithClipBackgroundInsets {

        /**
         * The cast requires the current look-and-feel's controls size scheme to be a
         * TosControlsSizeScheme.
         */
        private static final ResourceGetter<InsetsSizeScheme> INSETS_GETTER =
                new SingleResourceGetter(laf ->
                        ((TosControlsSizeScheme)laf.getControlsSizeScheme()).getPositionFlagBorderInsets()
        );
        public FlagBorder(ResourceGetter<Color> colorGetter) {
            super(INSETS_GETTER, colorGetter);
        }


        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Uses the inherited color to fill a five-point polygon across the right inset, with a
            // notch cut from its right edge to its left edge at mid-height. Example: x 0, width
            // 50, height 20 and a right inset of 6 give the points (44,0), (50,0), (44,10),
            // (50,20) and (44,20), which form two triangles meeting at (44,10).
            g.setColor(color);
            int flagWidth = getBorderInsets(c).right;
            int endX = x + width;
            g.fillPolygon(
                    new int[] {endX - flagWidth, endX, endX - flagWidth, endX, endX - flagWidth},
                    new int[] {y, y, y + height / 2, y + height, y + height},
                    5
            );
        }

        /**
         * Writes the border insets into the given Insets, so background clipping matches the area
         * the border takes.
         */
        @Override
        public Insets getClipBackgroundInsets(Component c, Insets insets) {
            return getBorderInsets(c, insets);
        }
    }

}
