/*
 * Builds a Swing panel of input controls from a report's parameter definitions and turns the
 * current control values into report call parameters. The constructor first fills the controls map
 * with one control per visible parameter and then lays the controls out in definition order.
 * applyParams and reportTypeChanged later read from that same map through getParamValue. List
 * parameters get a combo box whose selection changes are pushed to the list definition through
 * notify, and every other visible parameter gets a plain text field. The copy constructor rebuilds
 * controls for the same report, then carries over the combo selections from the source panel.
 */
package com.fenvetro.tos.ui.user.forex.reports;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ParamType;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.forex.htmlreports.params.ReportListParamDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.util.CollectionUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

class ReportParamPanel extends JPanel {

	/**
	 * initial start and end date params will be ignored
	 */
	private static final Set<ReportParamDescriptor<ReportDateParam>> IGNORED_PARAMS = CollectionUtils.asSet(new ReportParamDescriptor[]{ReportParamDescriptor.START_DATE, ReportParamDescriptor.END_DATE});

	/**
	 * Report whose parameter definitions drive building, layout, value collection and list
	 * notification; a copied panel shares the same instance.
	 */
	private final ReportDef report;
	/**
	 * Holds only visible parameters, so lookups for system parameters or the ignored start and end
	 * dates return null, and applyParams and createLayout skip those on null.
	 */
	private final Map<ReportParamDescriptor, JComponent> controls = new HashMap<>();

	/**
	 * Copies only combo box selections from the source panel; text field contents start empty in
	 * the new panel.
	 */
	ReportParamPanel(ReportParamPanel source) {
		this(source.report);
		// Must run after this(report) has built the controls, because it looks up the new combo
		// boxes by descriptor. A selection change here can fire the combo's item listener and so
		// notify the list definition.
		copyControlStatesFrom(source.controls);
	}
	
	ReportParamPanel(ReportDef report) {
		this.report = report;
		build();
		createLayout();
	}

	/**
	 * Insertion order into the map does not matter, since layout and applyParams iterate the
	 * report's definitions, not the map.
	 */
	private void build() {
		for (ReportParamDef param : report.getParamDefinitions()) {
			if (!isParamVisible(param)) {
				continue;
			}
			controls.put(param.getParamDescriptor(), createControl(param));
		}
	}

	/**
	 * A parameter is hidden if its type is SYSTEM or its descriptor is one of the ignored date
	 * descriptors; everything else gets a control.
	 */
	private static boolean isParamVisible(ReportParamDef param) {
		if (param.getType() == ParamType.SYSTEM) { // ignore all system params
			return false;
		}
		return !IGNORED_PARAMS.contains(param.getParamDescriptor());
	}

	/**
	 * Re-sends the current selection of every list parameter's combo box to its definition, the
	 * same value the combo's item listener would send on a selection change.
	 */
	public void reportTypeChanged() {
		report.getParamDefinitions().forEach(param -> {
			if (param.getType() == ParamType.LIST && param instanceof ReportListParamDef) {
				ReportListParamDef listParam = (ReportListParamDef) param;

				JComponent control = controls.get(listParam.getParamDescriptor());
				listParam.notify(getParamValue(control, listParam));
			}
		});
	}

	private void copyControlStatesFrom(Map<ReportParamDescriptor, JComponent> sourceMap) {
		report.getParamDefinitions().forEach(param -> {
			if (param.getType() == ParamType.LIST && param instanceof ReportListParamDef) {
				ReportListParamDef listParam = (ReportListParamDef) param;
				JComponent control = controls.get(listParam.getParamDescriptor());

				//load state from the old
				JComponent sourceControl = sourceMap.get(listParam.getParamDescriptor());
				// Copies only when both the old and the new control are combo boxes; the item
				// taken from the source model is matched against the new box's items by JComboBox.
				if (sourceControl != null && sourceControl instanceof JComboBox && control instanceof JComboBox) {
					JComboBox sourceBox = (JComboBox) sourceControl;
					JComboBox box = (JComboBox) control;
					box.setSelectedItem(sourceBox.getSelectedItem());
				}
			}
		});
	}

	/**
	 * Static, so the control depends only on the definition: a combo for LIST definitions that are
	 * ReportListParamDef, otherwise a text field.
	 */
	private static JComponent createControl(final ReportParamDef param) {
		ParamType type = param.getType();
		if (type == ParamType.LIST && param instanceof ReportListParamDef) {
			ReportListParamDef listParam = (ReportListParamDef) param;

			// The combo's items are ReportListParamDef.Item objects; the renderer set next shows
			// their labels, while getParamValue reads their values.
			final JComboBox box = (JComboBox) UIName.set(new JComboBox<>(listParam.getItems().toArray()), "ReportParamPanel.2");
			box.setRenderer(new ItemRenderer());
			box.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires DESELECTED for the old item and SELECTED for the
					// new one, so filtering on SELECTED notifies once with the new value.
					if (e.getStateChange() == ItemEvent.SELECTED && e.getSource() == box) {
						listParam.notify(getParamValue(box, param));
					}
				}
			});
			return box;
		}
		return (JComponent) UIName.set(new JTextField(), "ReportParamPanel.1");
	}

	/**
	 * Adds parameters in definition order; hidden parameters have no control and are left out of
	 * the call.
	 */
	public void applyParams(ReportCall repCall) {
		for (ReportParamDef param : report.getParamDefinitions()) {
			JComponent control = controls.get(param.getParamDescriptor());
			if (control == null) continue;
			repCall.addParam(param.getParamDescriptor(), getParamValue(control, param));
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T getParamValue(JComponent control, ReportParamDef<T> param){
		Class<T> paramClass = param.getParamDescriptor().getParamValueClass();
		
		String selectedValue;
		if (control instanceof JComboBox){
			JComboBox box = (JComboBox) control;
			ReportListParamDef.Item selected = (ReportListParamDef.Item) box.getSelectedItem();
			selectedValue = selected != null ? selected.getValue() : "";
		}
		else if (control instanceof JTextComponent){
			JTextComponent tc = (JTextComponent) control;
			selectedValue = tc.getText();			
		}
		else{
			throw new IllegalArgumentException("Unsupported control type: " + control.getClass());
		}
		
		if (paramClass == String.class){
			return (T) selectedValue;
		}
		else if (paramClass == String[].class){
			return (T) new String[]{selectedValue};
		}
		else {
			throw new IllegalArgumentException("Unsupported parameter: " + param + " for control type: " + control.getClass());
		}
	}

	public ReportDef getReport() {
		return report;
	}

	/**
	 * Each parameter becomes one grid row: label, control, then a glue cell. Because gbc is
	 * reused, weightx and gridwidth are reset at the start of every row; the glue's REMAINDER
	 * width closes the row so the next label starts a new one.
	 */
	private void createLayout() {
		setLayout(new EnhancedGridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 2, 2, 2);

		for (ReportParamDef param : report.getParamDefinitions()) {
			JComponent control = controls.get(param.getParamDescriptor());
			if (control == null) continue;

			// label
			gbc.weightx = 0;
			gbc.gridwidth = 1;
			add(UIName.set(new JLabel(" " + param.getLabel() + ":"), "ReportParamPanel.3"), gbc);

			// control
			add(control, gbc);

			// spacing
			gbc.weightx = 1;//only last control receives stretch space
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(Box.createHorizontalGlue(), gbc);
		}
	}

	/**
	 * Renders the Item's label instead of its toString; a null value (no selection) renders as an
	 * empty cell.
	 */
	private static class ItemRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ReportListParamDef.Item item = (ReportListParamDef.Item) value;
			return super.getListCellRendererComponent(list, (item != null) ? item.getLabel() : null, index, isSelected, cellHasFocus);
		}
	}

}
