/*
 * A one-line Swing row with a Show checkbox, a Power label and an integer spinner that together
 * control an Approximator for a product curve. Spinner changes write the power into the current
 * approximator. The checkbox enables or disables the label and spinner. Both kinds of change
 * notify the registered ChangeListeners. fillCurveApproximator then applies the state to a curve:
 * it sets the approximator when Show is checked and removes that approximator type otherwise.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.IntegerUpDownSpinnerModel;
import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;
import com.fenvetro.toschart.productcurve.ProductCurve;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProductCurveSmoothLinePanel extends JPanel {

	/**
	 * Localized text, with the literal as the fallback.
	 */
	private final static String SHOW = LocalizerHook.getString_u("userbase.productdepth.ProductCurveSmoothLinePanel.Show",
		"Show");

	private final static String POWER = LocalizerHook.getString_u("userbase.productdepth.ProductCurveSmoothLinePanel.Power",
		"Power:");

	private final JCheckBox show;
	private final JLabel periodLabel;
	private final UpDownSpinner<Integer, SpinnerModeInterface, IntegerUpDownSpinnerModel> upDownControl;
	/**
	 * This field is not final because setApproximator can replace it. Spinner edits always go to
	 * whichever instance is current.
	 */
	private Approximator approximator;

	private final List<ChangeListener> listenerList = new LinkedList<ChangeListener>();
	/**
	 * One event object, with this panel as its source, is reused for every notification.
	 */
	private final ChangeEvent changeEvent = new ChangeEvent(this);

	public ProductCurveSmoothLinePanel(ApproximationType approximationType) {
		super(new OneLineFlowLayout(OneLineFlowLayout.Align.CENTER));

		this.approximator = approximationType.createApproximator();

		add(show = UIName.set(new JCheckBox(SHOW), "ProductCurveSmoothLinePanel.3"));

		add(periodLabel = UIName.set(new JLabel(POWER), "ProductCurveSmoothLinePanel.1"));

		// The step is 1, and the bounds and start value come from the approximator created above.
		// setApproximator later changes only the value, not these bounds.
		IntegerUpDownSpinnerModel upDownModel = new IntegerUpDownSpinnerModel(1, approximator.getMinPower(),
			approximator.getMaxPower(), approximator.getPower());
		upDownControl = UIName.set(new UpDownSpinner<Integer, SpinnerModeInterface, IntegerUpDownSpinnerModel>(upDownModel),
			"ProductCurveSmoothLinePanel.2");

		upDownControl.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				approximator.setPower(upDownControl.getValue());
				fireStateChanged();
			}
		});
		add(upDownControl);

		ShowChangeListener showChangeListener = new ShowChangeListener();
		show.addActionListener(showChangeListener);
		// Syncs enablement with the checkbox. A new JCheckBox starts unselected, so the label and
		// spinner start disabled.
		showChangeListener.enableUpDownControl();
	}

	/**
	 * A null argument keeps the current approximator but unchecks Show and disables the controls.
	 * A non-null argument replaces the approximator, checks Show and shows its power.
	 */
	public void setApproximator(Approximator approximator) {
		if (approximator != null) {
			this.approximator = approximator;
		}
		show.setSelected(approximator != null);
		periodLabel.setEnabled(approximator != null);
		upDownControl.setEnabled(approximator != null);
		if (approximator != null) {
			upDownControl.setValue(approximator.getPower());
		}
	}

	public void fillCurveApproximator(ProductCurve curve) {
		// When unchecked, the approximator is removed by its type. After setApproximator(null),
		// the next fill therefore removes the kept approximator's type from the curve.
		if (show.isSelected()) {
			curve.setApproximator(approximator);
		} else {
			curve.removeApproximator(approximator.getType());
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(listener);
	}

	/**
	 * LinkedList.remove drops only the first match, so a listener added twice still receives
	 * notifications once.
	 */
	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(listener);
	}

	private void fireStateChanged() {
		for (ChangeListener listener : listenerList) {
			listener.stateChanged(changeEvent);
		}
	}

	private class ShowChangeListener implements ActionListener {
		public void enableUpDownControl() {
			boolean enabled = show.isSelected();
			periodLabel.setEnabled(enabled);
			upDownControl.setEnabled(enabled);
		}

		public void actionPerformed(ActionEvent e) {
			// Enablement is updated before listeners are notified, so they see the final control
			// state.
			enableUpDownControl();
			fireStateChanged();
		}
	}
}
