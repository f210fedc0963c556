/*
 * Builds wrappers that place a placeholder component from the given context below a view, through
 * ViewWithTrailingIcon.wrap. The two public entry points differ only in the flag passed to the
 * placeholder, which is true for wrapWithProgress and false for wrap.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JComponent;

public final class ViewWithTrailingIconFactory {
	private ViewWithTrailingIconFactory() {}

	public static JComponent wrapWithProgress(ContextDescriptor cd, JComponent component) {
		return wrap(cd, component, true);
	}

	public static JComponent wrap(ContextDescriptor cd, JComponent component) {
		return wrap(cd, component, false);
	}

	/**
	 * Every call creates a new named placeholder, so one placeholder is never shared between
	 * wrapped views.
	 */
	private static JComponent wrap(ContextDescriptor cd, JComponent component, boolean showProgress) {
		return ViewWithTrailingIcon.wrap(component, UIName.set(new TosPlaceholderComponent(cd, showProgress), "ViewWithTrailingIconFactory.1"));
	}
}
