/*
 * Holds a context descriptor and user id; the one-argument constructor reads the id from the
 * descriptor, and requestProfile only calls processServiceUnavailable, which is empty here, so
 * nothing happens unless a subclass overrides it.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;

public class ProfileLoadModel {

	protected final ContextDescriptor cd;
	protected final int currentUserId;

	public ProfileLoadModel(ContextDescriptor cd) {
		this(cd, CurrentUserProperty.KEY.getUserId(cd));
	}

	public ProfileLoadModel(ContextDescriptor cd, int currentUserId) {
		this.cd = cd;
		this.currentUserId = currentUserId;
	}

	protected void processServiceUnavailable() { }

	public void requestProfile() {
		processServiceUnavailable();
	}
}
