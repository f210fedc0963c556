/*
 * Renders the fundamentals history table headers with table-header colours, left-aligned text and
 * a separator border whose colour and thickness come from the look and feel. The border is rebuilt
 * when a bottom-border getter is set, which adds a bottom gap equal to the separator thickness.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.renderers.CustomLabelTextCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseSeparatorDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class HistoricalHeaderRenderer extends CustomLabelTextCellRenderer {
    /**
     * Resolves the separator line thickness from the segment separator size scheme of the given
     * look and feel.
     */
    public static final ResourceGetter<Float> BORDER_THIKNESS_GETTER = new SingleResourceGetter((SeahorseLookAndFeel laf) -> {
        SeparatorSizeScheme sizeScheme = LAFUtil.resolve(laf, SeahorseSeparatorDefaults.SEGMENT_SEPARATOR_SIZE_SCHEME_GETTER);
        return sizeScheme.getSeparatorLineThickness();
    });
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER = new SingleResourceGetter((SeahorseLookAndFeel laf) ->
            laf.getColorScheme().getSegmentSeparatorColorScheme().getForegroundColor());

    /**
     * Only whether this is null is read: a non-null value turns on the bottom gap, whose size
     * still comes from BORDER_THIKNESS_GETTER.
     */
    private ResourceGetter<Float> bottomBorderThiknessGetter;

    public HistoricalHeaderRenderer() {
        setSizeSchemeGetter(FundamentalsTables.RENDERER_SIZE_SCHEME_GETTER);
        // use the table header background and foreground colors
        setColorSchemeGetter(SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER);

        setBorder(createBorder());
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public void setBottomBorderThikness(ResourceGetter<Float> bottomBorderThiknessGetter) {
        this.bottomBorderThiknessGetter = bottomBorderThiknessGetter;
        // Replaces the border so that its insets follow the new getter.
        setBorder(createBorder());
    }

    private Border createBorder() {
        // Insets are computed inside a resource getter, so the thickness is resolved against the
        // look and feel rather than fixed here. With thickness 1 and no bottom getter the insets
        // are 0, 0, 0, 1; with a bottom getter they become 0, 0, 1, 1.
        Border separatorBorder = new SeahorseMatteBorder(new SingleResourceGetter((SeahorseLookAndFeel laf) -> {
            float thickness = LAFUtil.resolve(laf, BORDER_THIKNESS_GETTER);
            float bottomGap = bottomBorderThiknessGetter == null ? 0f : thickness;
            return new InsetsSizeSchemeImpl(0, 0, bottomGap, thickness);
        }),
                BORDER_COLOR_GETTER);
        // The inner empty border from BorderFactory adds no padding.
        return new SeahorseCompoundBorder(separatorBorder, BorderFactory.createEmptyBorder());
    }
}
