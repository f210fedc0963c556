package com.fenvetro.tos.ui.user.weblinks;

import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;

/**
 * Performs a URL navigation action on a browser panel.
 */
public interface UrlNavigator {
	/**
	 * Does the URL navigation action
	 * 
	 * @param browser the browser panel for navigate
	 */
	void navigate(JXBrowserPanel browser);
}
