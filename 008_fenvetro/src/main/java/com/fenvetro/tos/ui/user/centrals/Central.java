package com.fenvetro.tos.ui.user.centrals;

/**
 * Contract through which agents register and unregister with a central.
 */
public interface Central<T> {

	void registerAgent(T agent);
	void unregisterAgent(T agent);

}
