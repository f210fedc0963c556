/*
 * Renders a table cell as its value text or as an N/A marker, using two labels that are built once
 * and reused for every cell. Strings and Numbers other than NaN go to the value label; null, NaN
 * and every other type go to the N/A label. Size and alignment setters reach both labels, but the
 * color setter reaches only the value label, so N/A keeps its fixed color.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.PreconfiguredRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class FundamentalsValueRenderer extends PreconfiguredRenderer {

	/**
	 * Colors of the N/A label, set once in the constructor and never replaced.
	 */
	private static final ResourceGetter<ComponentColorScheme> NA_COLOR_GETTER =
		new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

	private final LabelRenderer<?> valueLabel;
	private final LabelRenderer<?> naLabel;

	public FundamentalsValueRenderer() {
		valueLabel = UIName.set(new LabelRenderer(), "FundamentalsCellRenderer.1");
		// Only the value label is added as a child; both labels are registered below.
		add(valueLabel);

		naLabel = UIName.set(new LabelRenderer(), "FundamentalsCellRenderer.2");
		naLabel.setColorSchemeGetter(NA_COLOR_GETTER);

		registerComponents(new Component[]{valueLabel, naLabel});
	}

	@Override
	public JLabel getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof String) {
			valueLabel.setText((String) value);
			return valueLabel;
		} else if (value instanceof Number && !Double.isNaN(((Number)value).doubleValue())) {
			// toString does no formatting, so Double 1.0E7 prints as "1.0E7".
			valueLabel.setText(value.toString());
			return valueLabel;
		} else {
			naLabel.setText(Numeric.N_A);
			return naLabel;
		}
	}

	public void setSizeSchemeGetter(ResourceGetter<LabelSizeScheme> sizeSchemeGetter) {
		valueLabel.setSizeSchemeGetter(sizeSchemeGetter);
		naLabel.setSizeSchemeGetter(sizeSchemeGetter);
	}

	/**
	 * The N/A label is left out on purpose so its own color stays in place.
	 */
	public void setColorSchemeGetter(ResourceGetter<ComponentColorScheme> colorSchemeGetter) {
		valueLabel.setColorSchemeGetter(colorSchemeGetter);
	}

	public void setHorizontalAlignment(int alignment) {
		valueLabel.setHorizontalAlignment(alignment);
		naLabel.setHorizontalAlignment(alignment);
	}
}
