/*
 * Shows one shared symbol selector in the first row of an order editor table, and plain
 * right-aligned text labels in every other row, serving as both renderer and editor. The
 * constructor builds a custom selector bound to the table. Each change to the selector is pushed
 * to the table's updateQuoteStringWrapper, and the constructor seeds the selector with the
 * starting symbol. Rendering and editing both go through getCellComponent, so row 0 gets the same
 * selector component in both modes, and getCellEditorValue reads the symbol back from that
 * selector. The nested subclasses restyle the selector's parts and end table editing once an
 * action is handled.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.util.sselector.WatchListStateProvider;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

public class SymbolSelectorRendererEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	private static final long serialVersionUID = -6047973109111178212L;

	/**
	 * Both theme variants keep the flat button scheme but take their background from the cell
	 * combo box button scheme. This makes the symbol group button match the combo cell in dark and
	 * bright themes alike.
	 */
	private static final ResourceGetter<ButtonColorScheme> SYMBOL_SELECTOR_COLOR_GETTER = new ResourceGetter<>() {
		@Override
		public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
				@Override
				public Color getBackgroundColor() {
					return laf.getColorScheme().getCellComboboxColorScheme().getButtonColorScheme().getBackgroundColor();
				}
			};
		}
		@Override
		public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
				@Override
				public Color getBackgroundColor() {
					return laf.getColorScheme().getCellComboboxColorScheme().getButtonColorScheme().getBackgroundColor();
				}
			};
		}
	};

	/**
	 * One scheme for both themes, returned by CustomSymbolSelectorComboBox as its error colors.
	 */
	public static final ResourceGetter<ComboBoxColorScheme> ERROR_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf -> laf.getColorScheme().getCustomComboBoxErrorColorScheme());

	/**
	 * Created once per instance and shared by rendering and editing, so both modes show and change
	 * the same selector state.
	 */
	private final SymbolSelector symbolSelector;

	public SymbolSelectorRendererEditor(ContextDescriptor cd, OrderEditorTable orderEditorTable, String symbol) {
		// The symbol argument must also be non-null, because symbol.equals is called on it below.
		// The table is used by the change listener and by CustomSymbolSelector.
		Objects.requireNonNull(cd, "cd");
		symbolSelector = new CustomSymbolSelector(cd, orderEditorTable);
		symbolSelector.setChangeListener(e -> orderEditorTable.updateQuoteStringWrapper(e.getSource())); // Save symbol to editor after changes
		// defaultString turns a null selector symbol into an empty string, so the comparison
		// cannot fail on null. The selector is only updated when the two differ; for example, an
		// empty symbol and a null selector symbol count as equal and nothing is set.
		if (!symbol.equals(StringUtils.defaultString(symbolSelector.getSymbol()))) {
			symbolSelector.setSymbolIfNotShowing(symbol);
		}
	}

	public final SymbolSelector getSymbolSelector() {
		return symbolSelector;
	}

	/**
	 * Row 0 gets the combined selector component. Its combo box is first configured from the
	 * quantity of the row-0 entity, but only when the table is an OrderEditorTable. Other rows get
	 * a fresh label built from value, which must be a String or null; a null value gives an empty
	 * label.
	 */
	private Component getCellComponent(JTable table, Object value, int row){
		if (row == 0) { // this is main row, need to combine our components
			SymbolSelectorComboBox symbolField = symbolSelector.getSymbolSelectorOnly();
			if (table instanceof OrderEditorTable) {
				NodeTableModel<OrderDataNode> model = ((OrderEditorTable) table).getModel();
				OrderDataNode entity = model.getEntity(row);
				OrderEntityColumnUtil.configureSymbolSelectorComboBox(symbolField, entity.getQuantity());
			}
			return symbolSelector.getSelectorComponent();
		}
		return new JLabel((String) value, SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return getCellComponent(table, value,row);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return getCellComponent(table, value,row);
	}

	/**
	 * Returns whatever symbol the selector currently holds, which can be null; the table reads
	 * this when editing stops.
	 */
	@Override
	public Object getCellEditorValue() {
		return symbolSelector.getSymbol();
	}

	/**
	 * Selector fixed to the composite validator, a floating popup, and no watch list menu. It
	 * holds the table so it can end editing.
	 */
	private static class CustomSymbolSelector extends SymbolSelector {

		private final OrderEditorTable orderEditorTable;

		public CustomSymbolSelector(ContextDescriptor cd, OrderEditorTable orderEditorTable) {
			super(cd, SymbolValidator.COMPOSITE, PopupPosition.FLOATING, true, WatchListMenuMode.NO_MENU);
			this.orderEditorTable = orderEditorTable;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			// Ending the edit after the base handling makes the table take the cell value from
			// getCellEditorValue right away.
			orderEditorTable.editingStopped(null);
		}

		@Override
		protected FlatDropDownButton createSymbolGroupButton(ContextDescriptor symbolSelectorCd) {
			FlatDropDownButton symbolGroupButton = super.createSymbolGroupButton(symbolSelectorCd);
			// Applies the cell-matching background defined in SYMBOL_SELECTOR_COLOR_GETTER.
			symbolGroupButton.setColorSchemeGetter(SYMBOL_SELECTOR_COLOR_GETTER);
			return symbolGroupButton;
		}

		@Override
		protected SymbolSelectorComboBox createSymbolSelectorCombo(ContextDescriptor cd, SymbolValidator validator, PopupPosition popupPosition,
			JPanel contentPanel, ContentPanelUpdater updater, InstrumentNamespace namespace)
		{
			// The selector itself is passed as the watch list state provider and the updater as
			// the popup listener, matching the parameters of CustomSymbolSelectorComboBox.
			return UIName.set(new CustomSymbolSelectorComboBox(cd, validator, popupPosition, this, contentPanel, updater, namespace), "SymbolSelectorRendererEditor.1");
		}

		@Override
		protected void onErrorState() {
			symbolField.setErrorState(true);
		}

	}

	/**
	 * Combo box whose only change is the error color scheme it reports.
	 */
	private static class CustomSymbolSelectorComboBox extends SymbolSelectorComboBox {

		public CustomSymbolSelectorComboBox(ContextDescriptor cd, SymbolValidator validator, PopupPosition popupPosition,
			WatchListStateProvider watchListStateProvider, JPanel contentPanel, PopupMenuListener popupMenuListener, InstrumentNamespace namespace)
		{
			super(cd, validator, popupPosition, watchListStateProvider, contentPanel, popupMenuListener, namespace);
		}

		@Override
		public ResourceGetter<? extends ComboBoxColorScheme> getErrorColorSchemeGetter() {
			return ERROR_COLOR_SCHEME_GETTER;
		}
	}
}
