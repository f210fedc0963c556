/*
 * Gives SimpleUserPropertyPanel a layout helper whose label column width comes from the
 * constructor, while the text input width stays fixed at 20 font-size units.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.util.Collection;

import javax.swing.GroupLayout;

public class ProfilePreferencePanel<T extends PreferenceItem> extends SimpleUserPropertyPanel<T> {

	/**
	 * Kept in font-size units; the helper converts it to pixels through the size resolver.
	 */
	private final float labelWidthFs;

	public ProfilePreferencePanel(Collection<T> managers, float labelWidthFs) {
		super(managers);
		this.labelWidthFs = labelWidthFs;
	}

	@Override
	protected PreferencesPanelLayoutFillHelper createUserPropertyFillHelper(FontSizeResolver sizeResolver, GroupLayout layout) {
		return new PreferencesPanelLayoutFillHelper(sizeResolver, layout, labelWidthFs, 20f);
	}
}
