package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Convenient error balloon tip controller for {@link CustomComboBox} with {@link CustomComboBox#setEditable(boolean) editable}.
 * <p>
 * The balloon tip is placed relative to the combo box and adjusts its coordinates while specified components
 * ({@link #owner}, {@link #focusOwner}, root's window) are moving or resizing.
 * <p>
 * Showing the balloon tip sets the {@link CustomComboBox#setErrorState(boolean) error state} of the combo box,
 * hiding it resets the state.
 * <p>
 * Balloon tip will hide when some keyboard key except of Enter is typed or the selected item changes.
 */
public class ComboBoxErrorBalloonTipController extends BalloonTipController {

	private final CustomComboBox comboBox;
	private Set<JComponent> focusables;
	private Set<JComponent> exceptComponents;

	private final FocusListener focusListener = new EditorFocusListener();

	private final ItemListener itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if (showing) {
				hide();
			}
		}
	};

	private final AncestorListener ancestorListener = new AncestorListener() {
		public void ancestorAdded(AncestorEvent event) {
		}

		// Removing the combo box from its hierarchy disposes the controller; a new controller is
		// then needed to show the tip.
		public void ancestorRemoved(AncestorEvent event) {
			dispose();
		}

		public void ancestorMoved(AncestorEvent event) {
		}
	};

	private final KeyAdapter keyAdapter = new EditorKeyAdapter();

	public ComboBoxErrorBalloonTipController(ErrorBalloonTip tip, CustomComboBox owner, boolean autofix) {
		// The editor component must be a JComponent; it becomes the focus owner that the base
		// controller checks before showing.
		super(tip, owner, (JComponent)owner.getEditor().getEditorComponent(), autofix);
		comboBox = owner;
		focusables = new HashSet<JComponent>();
		exceptComponents = new HashSet<JComponent>();
		// Focus moving into the editor from an added focusable component does not hide the tip.
		exceptComponents.add((JComponent)comboBox.getEditor().getEditorComponent());
		focusOwner.addKeyListener(keyAdapter);
		comboBox.addItemListener(itemListener);
		comboBox.addAncestorListener(ancestorListener);
		// Added to the editor alone, not its descendants; see installFocusListeners.
		focusOwner.addFocusListener(focusListener);
	}

	/**
	 * The base constructor calls this before this class's fields are set, so focusListener is
	 * still null here; registration happens in the constructor instead.
	 */
	@Override
	protected void installFocusListeners() {
		/* NOTE: empty method because we need to handle the focus gained separately */
	}

	@Override
	protected void uninstallFocusListeners() {
		focusOwner.removeFocusListener(focusListener);
		for (JComponent component : focusables) {
			component.removeFocusListener(focusListener);
		}
	}

	@Override
	public void show(int pos) {
		// Only this overload refuses to show after dispose.
		if (isDisposed) {
			throw new IllegalStateException(
				"Controller is disposed. Must create new controller for showing tip.");
		}
		super.show(pos);
		// Set even when super.show did not display the window, for example while the editor lacks
		// focus.
		comboBox.setErrorState(true);
	}

	/**
	 * Implementation note:<br/>
	 * <b>Warning:</b> Calling this method after {@link #dispose()} will be set
	 * {@link CustomComboBox#setErrorState(boolean) errorState} to <b>false</b> on the combo box.
	 */
	public void hide() {
		super.hide();
		comboBox.setErrorState(false);
	}

	public void dispose() {
		super.dispose();
		comboBox.setErrorState(false);
		focusables.clear();
		exceptComponents.clear();
	}

	protected void uninstallListeners() {
		super.uninstallListeners();
		comboBox.removeAncestorListener(ancestorListener);
		focusOwner.removeKeyListener(keyAdapter);
		comboBox.removeItemListener(itemListener);
	}

	/**
	 * Focus leaving this component also hides the tip, and focus gained there shows it again.
	 */
	public void addFocusableComponent(JComponent component) {
		component.addFocusListener(focusListener);
		focusables.add(component);
	}

	public void addExceptComponent(JComponent component) {
		exceptComponents.add(component);
	}

	public class EditorFocusListener extends FocusAdapter {

		public void focusLost(FocusEvent e) {
			if (isDisposed) {
				return;
			}
			for (JComponent component : exceptComponents) {
				if (component == e.getOppositeComponent()) {
					return; // prevent hiding tip if focus is moved between components of one logical part,
					// such as text field and one of buttons in it
				}
			}
			// Temporary loss, for example to a popup, keeps showing true so focusGained restores
			// the tip.
			if (e.isTemporary()) {
				// only hide the window, keeping the showing state for the focus return
				wnd.setVisible(false);
			} else {
				hide();
			}
		}

		public void focusGained(FocusEvent e) {
			if (isDisposed) {
				return;
			}
			if (showing) {
				// The tip is always restored on the RIGHT side, not at lastPos.
				show(SwingConstants.RIGHT);
			}
		}
	}

	public class EditorKeyAdapter extends KeyAdapter {

		public void keyTyped(KeyEvent e) {
			if (isDisposed) {
				return;
			}
			// Enter leaves the tip in place; any other typed key hides it.
			if (e.getKeyChar() != KeyEvent.VK_ENTER) {
				if (showing) {
					hide();
				}
			}
		}
	}
}
