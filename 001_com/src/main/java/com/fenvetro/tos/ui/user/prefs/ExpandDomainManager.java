package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.BooleanPropertySelector;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;

/**
 * Presents the VM option "login.extended" as one boolean selector. The value read at construction
 * is kept as the baseline, and hasChanged compares the current selection with it. savePreference
 * writes true, or removes the option when the box is unchecked, then stores the options and logs
 * an IOException instead of throwing it.
 */
public class ExpandDomainManager implements PreferenceManager {
	private static final String EXPAND_DOMAIN_SELECTOR_IN_LOGIN_LABEL =
		LocalizerHook.getString_u("userbase.prefs.impl.ExpandDomainManager.ExpandDomainSelectorInLoginLabel", "Always expand domain selector in login dialog");

	@NonNls
	private static final Logging log = Logging.getLogging(ExpandDomainManager.class);

	private final BooleanPropertySelector selector;
	private final VmOptionsManager vmOptionsManager;
	private final boolean initial;


	public ExpandDomainManager(VmOptionsManager vmOptionsManager) {
		this.vmOptionsManager = vmOptionsManager;
		selector = new BooleanPropertySelector(EXPAND_DOMAIN_SELECTOR_IN_LOGIN_LABEL);
		// The baseline is read back from the selector after it is set, so it matches exactly what
		// the selector holds.
		selector.setSelectedItem(vmOptionsManager.getBooleanProperty("login.extended"));
		initial = selector.getSelectedItem();
	}

	@Override
	public boolean hasChanged() {
		// XOR is true only when the current selection differs from the construction-time value;
		// the baseline is never updated after a save.
		return initial ^ selector.getSelectedItem();
	}

	@Override
	public void savePreference() {
		if (selector.getSelectedItem()) {
			vmOptionsManager.setBooleanProperty("login.extended", true);
		} else {
			// Unchecked removes the key instead of writing false.
			vmOptionsManager.removeBooleanProperty("login.extended");
		}

		try {
			// A store failure is only logged, so the caller gets no sign that the option was not
			// saved.
			vmOptionsManager.store(false);
		} catch (IOException e) {
			log.error("Unable to save VMOptions, expandDomainSelection property may not saved", e);
		}
	}

	@Override
	public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
		selector.addControlsToPanel(fillHelper);
	}
}
