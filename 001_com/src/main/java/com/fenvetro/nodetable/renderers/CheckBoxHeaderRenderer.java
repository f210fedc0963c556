/*
 * Renders a table header cell as a centered check box whose checked state comes from the cell
 * value, inside a panel that carries a table header border. Each render call sets the check box,
 * lets the border adapt to the table and column, repaints, and returns the same shared panel. The
 * color scheme takes focus, disabled and icon colors from the look and feel's radio button scheme,
 * but background and foreground from the table header renderer scheme, so the box matches the
 * other header cells.
 */
package com.fenvetro.nodetable.renderers;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableHeaderBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer that shows a {@link Boolean} value as a check box.
 */
@SuppressWarnings("nls")
public class CheckBoxHeaderRenderer extends CustomPanel implements TableCellRenderer {

	/**
	 * The check box is the panel's only child and is reused for every header cell this renderer
	 * draws.
	 */
	protected final CustomCheckBox checkBox = UIName.set(new CustomCheckBox(),"CheckBoxHeaderRenderer.1");
	protected final SeahorseTableHeaderBorder headerBorder;

	public CheckBoxHeaderRenderer() {
		super(new BorderLayout());
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		add(checkBox, BorderLayout.CENTER);
		// headerBorder is kept in a field so that each render can adjust it for the current table
		// and column.
		setBorder(headerBorder = new SeahorseTableHeaderBorder());
		setColorSchemeGetter(createColorSchemeGetter());
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// value must be a non-null Boolean: null fails when unboxed to setSelected's boolean, and
		// any other type fails the cast.
		checkBox.setSelected((Boolean)value);
		headerBorder.adjust(table, column);
		repaint();
		return this;
	}

	private static ResourceGetter<RadioButtonColorScheme> createColorSchemeGetter(){
		return new SingleResourceGetter<RadioButtonColorScheme>(laf -> {
			// The radio button scheme is read once, when the getter builds the scheme, while the
			// two header colors below are looked up from the look and feel on every call.
			RadioButtonColorScheme delegate = laf.getColorScheme().getRadioButtonColorScheme();
			return new RadioButtonColorScheme() {
				@Override
				public FocusColorScheme getFocusColorScheme() {
					return delegate.getFocusColorScheme();
				}
				@Override
				public Color getDisabledForegroundColor() {
					return delegate.getDisabledForegroundColor();
				}
				@Override
				public RadioButtonIconColorScheme getIconColorScheme(ComponentState state, boolean selected) {
					return delegate.getIconColorScheme(state, selected);
				}

				public Color getBackgroundColor() {
					return laf.getColorScheme().getTableHeaderRendererColorScheme().getBackgroundColor();
				}

				public Color getForegroundColor() {
					return laf.getColorScheme().getTableHeaderRendererColorScheme().getForegroundColor();
				}
			};
		});
	}
}
