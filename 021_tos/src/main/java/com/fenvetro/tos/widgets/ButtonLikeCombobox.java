/*
 * A flat drop-down button that acts like a combo box, building its popup menu from a callback each
 * time an action begins. The Down and Space keys run the same click path a mouse click uses.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

@Deprecated
public class ButtonLikeCombobox extends FlatDropDownButton {

	/**
	 * When null, preparePopupMenu sets no popup menu.
	 */
	private Callback callback;

	// ==================== constructors ====================

	public ButtonLikeCombobox(String text, Callback callback) {
		this(text);
		setPopupCallback(callback);
	}

	public ButtonLikeCombobox(String text) {
		this();
		setText(text);
	}

	public ButtonLikeCombobox() {
		// Down and Space call doClick, so the keyboard opens the popup through the normal click
		// handling.
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_SPACE) {
					showPopup();
				}
			}
		});
	}

	// ==================== protected methods ====================

	@Override
	protected void beforeAction() {
		// Rebuilding here means the menu reflects the callback's current result on every use
		// rather than a cached one.
		preparePopupMenu();
	}

	// ==================== private methods ====================

	private void preparePopupMenu() {
		setPopupMenu(callback == null ?
						null :
						callback.prepareJPopupMenu());
	}

	// ==================== public methods ====================

	public void showPopup() {
		doClick();
	}

	public void setPopupCallback(Callback callback) {
		this.callback = callback;
	}

	public static interface Callback {

		JPopupMenu prepareJPopupMenu();
	}
}
