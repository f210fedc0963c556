/*
 * Supplies the chart's undo and redo icons straight from the shared icon-font cache and holds no
 * state.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.actions.undo.laf.ActionLookAndFeel;

import javax.swing.Icon;

public class TosChartActionLookAndFeel implements ActionLookAndFeel {

	@Override
	public Icon getUndoIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.UNDO);
	}

	@Override
	public Icon getRedoIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.REDO);
	}
}
