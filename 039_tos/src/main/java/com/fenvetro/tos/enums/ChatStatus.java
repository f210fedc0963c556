/*
 * Lifecycle and moderation states of a chat; find maps an exact constant name, such as "OPEN", to
 * its value.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.Objects;

public enum ChatStatus {
	OPEN,
	CLOSED,
	SILENCED,
	PREMODERATED,
	MODERATED,
	ASSISTED;

	public static ChatStatus find(String name) throws EnumerableNotFoundException {
		return Objects.requireNonNull(valueOf(name));
	}
}
