/*
 * Callback that SimpleProperty invokes with the new value on each setValue call.
 */
package com.fenvetro.tos.ui.util;

public interface Listener<T> {
	void onValueChanged(T newValue);
}
