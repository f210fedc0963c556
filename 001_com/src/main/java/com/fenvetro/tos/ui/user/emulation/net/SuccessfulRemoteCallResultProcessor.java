/*
 * Callback for the result of a remote call that finished without error.
 */
package com.fenvetro.tos.ui.user.emulation.net;

public interface SuccessfulRemoteCallResultProcessor<T> {

	void process(T result);
}
