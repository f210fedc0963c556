package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.PreconfiguredRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Shows the sign of the change from the 5-year average as an icon only: an up triangle in the
 * price-up color above the average, a down triangle in the price-down color below it, and nothing
 * for zero, NaN or a non-number. The value itself is in the column's tooltip.
 */
class ChangeFromAverageRenderer extends PreconfiguredRenderer {
    private final Icon upIcon = new SeahorseColoredCharacterIcon(IconFontCharacter.TRIANGLE_UP,
            new SimpleColorGetter(ColorKey.D_PRICE_UP, ColorKey.B_PRICE_UP));
    private final Icon downIcon = new SeahorseColoredCharacterIcon(IconFontCharacter.TRIANGLE_DOWN,
            new SimpleColorGetter(ColorKey.D_PRICE_DOWN, ColorKey.B_PRICE_DOWN));
    private final LabelRenderer<Object> label = UIName.set(new LabelRenderer<>(), "ChangeFromAverageRenderer.1");

    ChangeFromAverageRenderer() {
        label.setSizeSchemeGetter(FundamentalsTables.RENDERER_SIZE_SCHEME_GETTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        registerComponents(label);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        double change = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        label.setValue(change > 0 ? upIcon : change < 0 ? downIcon : null);
        return label;
    }
}
