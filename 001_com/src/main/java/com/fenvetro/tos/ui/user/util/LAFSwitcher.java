/*
 * Reacts to global key presses with Ctrl, Alt and Shift all held to change the look and feel at
 * runtime. Page Up and Page Down step through colour themes, plus and minus step through scale
 * schemes, 0 and 9 jump to SMALL and XXL, and Home reapplies the settings from the config files.
 * Each such press first reloads the property files and stores any changed value through the
 * options manager. It then calls StartupUtils.updateLAF with the theme, the scale and the other
 * current options.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.login.StartupUtils;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

public class LAFSwitcher implements AWTEventListener {

	private final AbstractStartOptionsManager cfg;
	
	public LAFSwitcher(AbstractStartOptionsManager cfg) {
		this.cfg = cfg;
	}
	
	public void eventDispatched(AWTEvent event) {
		if (event instanceof KeyEvent) {
			KeyEvent e = (KeyEvent) event;
			// Any other key event type, a key release, or a missing modifier returns before
			// anything is reloaded.
			if (e.getID() != KeyEvent.KEY_PRESSED || !e.isControlDown() || !e.isAltDown() || !e.isShiftDown()) {
				return;
			}
			TosLookAndFeelCreator newLafColor = null;
			ScaleScheme newScaleScheme = null;
            if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				cfg.loadPropertyFiles();
				newLafColor = getNextLafColor();
            } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
				cfg.loadPropertyFiles();
                newLafColor = getPrefLafColor();
            } else if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD) {
				cfg.loadPropertyFiles();
				newScaleScheme = getNextLafSize();
            } else if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
				cfg.loadPropertyFiles();
				newScaleScheme = getPrevLafSize();
            } else if (e.getKeyCode() == KeyEvent.VK_0) {
                cfg.loadPropertyFiles();
                newScaleScheme = ScaleScheme.SMALL;
            } else if (e.getKeyCode() == KeyEvent.VK_9) {
                cfg.loadPropertyFiles();
                newScaleScheme = ScaleScheme.XXL;
            } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
				cfg.loadPropertyFiles();
				//allow update LAF and scale with values from config files
            } else {
				// Other keys with all three modifiers still reload the property files but apply
				// nothing.
				cfg.loadPropertyFiles();
                return;
            }
			// A value the key did not change is read from the just-reloaded config; only a changed
			// value is written and stored, so Home stores nothing.
			if (newLafColor == null) {
				newLafColor = cfg.getLAF();
			} else {
				cfg.setLafClassName(newLafColor.getLafKey());
				cfg.store();
			}
			if (newScaleScheme == null) {
				newScaleScheme = cfg.getLafSize();
			} else {
				cfg.setLafSize(newScaleScheme);
				cfg.store();
			}
			StartupUtils.updateLAF(newLafColor, cfg.getLafControlsSizeScheme(), newScaleScheme, cfg.isLafUseSystemFont(), cfg.isEnglishLanguage());			
		}
	}

	/**
	 * Wraps around: from ordinal 0 it returns the last ScaleScheme value, otherwise the previous
	 * one.
	 */
	private ScaleScheme getPrevLafSize() {
		ScaleScheme lafSize = cfg.getLafSize();
		ScaleScheme[] values = ScaleScheme.values();
		if (lafSize.ordinal() == 0) {
			return values[values.length - 1];
		} else {
			return values[lafSize.ordinal() - 1];
		}
	}

	private ScaleScheme getNextLafSize() {
		ScaleScheme lafSize = cfg.getLafSize();
		ScaleScheme[] values = ScaleScheme.values();
		// The modulo wraps the last value to the first; with four values, ordinal 3 gives (3 + 1)
		// % 4 = 0.
		return values[(lafSize.ordinal() + 1) % values.length];
	}

	/**
	 * Reverses getNextLafColor over the three regular themes. The high-contrast themes share one
	 * toggle for both directions.
	 */
	private TosLookAndFeelCreator getPrefLafColor() {
		TosLookAndFeelCreator lafColor = cfg.getLAF();
		if (lafColor == TosLookAndFeelManager.BRIGHT) {
			return TosLookAndFeelManager.OLD_TOS;
		} else if (lafColor == TosLookAndFeelManager.DARK) {
			return TosLookAndFeelManager.BRIGHT;
		} else if (lafColor == TosLookAndFeelManager.OLD_TOS) {
			return TosLookAndFeelManager.DARK;
		} else 
			return getNextHCTheme(lafColor);
	}

	private TosLookAndFeelCreator getNextLafColor() {
		TosLookAndFeelCreator lafColor = cfg.getLAF();
		if (lafColor == TosLookAndFeelManager.BRIGHT) {
			return TosLookAndFeelManager.DARK;
		} else if (lafColor == TosLookAndFeelManager.DARK) {
			return TosLookAndFeelManager.OLD_TOS;
		} else if (lafColor == TosLookAndFeelManager.OLD_TOS) {
			return TosLookAndFeelManager.BRIGHT;
		} else 
			return getNextHCTheme(lafColor);
	}

	/**
	 * Toggles between the two high-contrast themes. Any creator other than HIGH_CONTRAST_BRIGHT,
	 * including an unexpected one, maps to HIGH_CONTRAST_BRIGHT.
	 */
	private static TosLookAndFeelCreator getNextHCTheme(TosLookAndFeelCreator lafColor) {
		if (lafColor == TosLookAndFeelManager.HIGH_CONTRAST_BRIGHT) {
			return TosLookAndFeelManager.HIGH_CONTRAST_DARK;
		} else
			return TosLookAndFeelManager.HIGH_CONTRAST_BRIGHT;
	}
}
