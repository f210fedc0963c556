/*
 * Upper-case text field for symbols, backed by a SymbolSelectorStyledDocument and its own UI class
 * ID. When dropDefaultNamespace is set, setText runs the input through
 * FutureUtil.dropDefaultNamespace, and getText returns Util.canonizeSymbol of any non-blank text.
 * Otherwise text passes through unchanged.
 */
package com.fenvetro.tos.ui.controls.common;

import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorStyledDocument;
import com.fenvetro.tos.util.FutureUtil;

import org.jetbrains.annotations.NonNls;

public class SymbolTextField extends JUpperCaseTextField {

	@NonNls
	private static final String UI_CLASS_ID = "SymbolSelectorTextFieldUI";

	private final boolean dropDefaultNamespace;

	public SymbolTextField() {
		this(0);
	}

	public SymbolTextField(int cols) {
		this(cols, false);
	}

	public SymbolTextField(boolean dropDefaultNamespace) {
		this(0, dropDefaultNamespace);
	}

	/**
	 * Zero columns, passed by the shorter constructors, leaves the width to the field's preferred
	 * size from its content.
	 */
	public SymbolTextField(final int cols, boolean dropDefaultNamespace) {
		this.dropDefaultNamespace = dropDefaultNamespace;
		setDocument(new SymbolSelectorStyledDocument(LAFUtil.getCurrent(this)));
		initUpperCaseTextField(this);
		setColumns(cols);
	}

	@Override
	public String getUIClassID() {
		return UI_CLASS_ID;
	}

	@Override
	public String getText() {
		String text = super.getText();
		// Blank or whitespace-only text is returned as is, without canonizing.
		if (dropDefaultNamespace && !text.isBlank()) {
			return Util.canonizeSymbol(text);
		} else {
			return text;
		}
	}

	@Override
	public void setText(String text) {
		if (dropDefaultNamespace) {
			text = FutureUtil.dropDefaultNamespace(text);
		}
		super.setText(text);
	}
}
