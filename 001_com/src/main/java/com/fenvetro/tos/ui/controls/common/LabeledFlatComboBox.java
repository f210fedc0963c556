package com.fenvetro.tos.ui.controls.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.BasicComboRenderer;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.ComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LabeledFlatComboBox<E> extends FlatComboBox<E> implements CompactComponent {
	private static final float HORIZONTAL_GAP = 0.7F;

	private ListCellRenderer<? super E> baseRenderer;
	private Function<E, String> valueRenderer;
	private String keyLabelText;

	public LabeledFlatComboBox(String keyLabelText) {
		super();
		this.keyLabelText = keyLabelText;
		// Rebuilds the labeled renderer now that keyLabelText is set, keeping the current base
		// renderer.
		setRenderer(baseRenderer);
	}

	public LabeledFlatComboBox(E[] items, String keyLabelText) {
		super(items);
		this.keyLabelText = keyLabelText;
		setRenderer(baseRenderer);
	}

	public LabeledFlatComboBox(ComboBoxModel<E> model, String keyLabelText) {
		super(model);
		this.keyLabelText = keyLabelText;
		setRenderer(baseRenderer);
	}

	/**
	 * LabeledRenderer copies the key text when it is built, so a text change needs a new renderer.
	 */
	public void setKeyLabelText(String text) {
		this.keyLabelText = text;
		setRenderer(baseRenderer);
	}

	/**
	 * Formats value for normal render. Will be ignored if the custom {@link #valueRenderer} is used
	 *
	 * @param value item of the list
	 * @return value as text
	 */
	protected String getTextFromItem(E value) {
		// A value renderer, when set, takes precedence over toString. Null without one shows as an
		// empty string.
		if (valueRenderer != null) {
			return valueRenderer.apply(value);
		} else {
			return value == null ? "" : value.toString();
		}
	}

	/**
	 * Calls setRenderer() method to change key label visibility
	 *
	 * @param compact pass <code>true</code> if key label should be hidden
	 */
	@Override
	public void setCompact(boolean compact) {
		// Calls super directly so baseRenderer is kept. Compact state is not remembered: a later
		// setRenderer or setKeyLabelText brings the key label back.
		super.setRenderer(new LabeledRenderer(compact ? null : keyLabelText));
	}

	/**
	 * Sets renderer of list items. The selected value is always shown by the labeled renderer
	 *
	 * @param baseRenderer renderer
	 */
	@Override
	public void setRenderer(ListCellRenderer<? super E> baseRenderer) {
		// The base renderer draws the drop-down rows. The labeled wrapper replaces it only for the
		// closed combo's display.
		this.baseRenderer = baseRenderer;
		super.setRenderer(new LabeledRenderer(keyLabelText));
	}

	public void setValueRenderer(final Function<E, String> valueRenderer) {
		this.valueRenderer = valueRenderer;
		// since we already have value renderer - we just use
		// basic combo renderer to pass visible object through it
		setRenderer(new BasicComboRenderer() {
			@Override
			@SuppressWarnings("unchecked")
			protected Object convert(final Object value) {
				return valueRenderer.apply((E) value);
			}
		});
	}

	/**
	 * Panel with a key label and a value label, used to render the selected value of the closed
	 * combo.
	 */
	private class LabeledRenderer extends HorizontalLinePanel implements ListCellRenderer<E> {
		private final JLabel valueLabel;
		private final KeyLabel keyLabel;

		private LabeledRenderer(String keyLabelText) {
			super();
			valueLabel = UIName.set(new ValueLabel(), "LabeledFlatComboBox.2");
			setBorder(new SeahorseEmptyBorder(0, HORIZONTAL_GAP, 0, HORIZONTAL_GAP));
			keyLabel = UIName.set(new KeyLabel(keyLabelText), "LabeledFlatComboBox.1");
			add(keyLabel);
			add(valueLabel);
		}

		/**
		 * Return a component that has been configured to display the specified
		 * value. That component's <code>paint</code> method is then called to
		 * "render" the cell.  If it is necessary to compute the dimensions
		 * of a list because the list cells do not have a fixed size, this method
		 * is called to generate a component on which <code>getPreferredSize</code>
		 * can be invoked.
		 *
		 * @param list         The JList we're painting.
		 * @param value        The value returned by list.getModel().getElementAt(index).
		 * @param index        The cells index.
		 * @param isSelected   True if the specified cell was selected.
		 * @param cellHasFocus True if the specified cell has the focus.
		 * @return A component whose paint() method will render the specified value.
		 * @see javax.swing.JList
		 * @see javax.swing.ListSelectionModel
		 * @see javax.swing.ListModel
		 */
		@Override
		public Component getListCellRendererComponent(final JList<? extends E> list, final E value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			// The base renderer is always invoked. For index -1, the closed combo's own cell, its
			// result is dropped and this panel is returned.
			final Component baseComponent = baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (index == -1) {
				valueLabel.setText(getTextFromItem(value));
				return this;
			} else {
				return baseComponent;
			}
		}
	}
}
