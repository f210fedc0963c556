/*
 * A numeric spinner drop-down. The QuantityUpDownModel is wrapped in an UpDownTableCellSpinner,
 * placed in a CustomSpinnerComboBoxEditor, and the combo box gets a size scheme with no gap before
 * its arrow button.
 */
package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import javax.swing.ComboBoxModel;

public class QuantitySpinnerDropDown <C, M extends SpinnerModeInterface> extends DropDownWithSpinner<Number, C, M> {

	/**
	 * One getter shared by every instance; its factory ignores the look and feel and builds a
	 * ComboBoxSizeSchemeImpl that overrides only the arrow button gap, setting it to 0.
	 */
	private static final ResourceGetter<ComboBoxSizeScheme> SIZE_SCHEME_GETTER =
			new SingleResourceGetter<>(
					(laf) -> new ComboBoxSizeSchemeImpl() {
						@Override
						public Float getArrowButtonGap() {
							return 0F;
						}
					});

	public QuantitySpinnerDropDown(ComboBoxModel<C> comboboxModel, QuantityUpDownModel model) {
		this(comboboxModel, UIName.set(new UpDownTableCellSpinner<>((AbstractUpDownSpinnerModel) model),
				"QuantitySpinnerDropDown.1"));
	}

	@SuppressWarnings("unchecked")
	public QuantitySpinnerDropDown(ComboBoxModel<C> comboboxModel, UpDownTableCellSpinner<Number, M, ?> spinner) {
		super(comboboxModel, new CustomSpinnerComboBoxEditor<>(spinner));
		// This is set after the super constructor has installed the editor; all other size values
		// come from ComboBoxSizeSchemeImpl.
		setSizeSchemeGetter(SIZE_SCHEME_GETTER);
	}

}
