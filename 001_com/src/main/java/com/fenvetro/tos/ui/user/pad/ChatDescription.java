/*
 * Name and numeric id of a chat; EMPTY has an empty name and id -1.
 */
package com.fenvetro.tos.ui.user.pad;

public interface ChatDescription {

	ChatDescription EMPTY = new ChatDescription() {
		@Override
		public String getName() {
			return "";
		}

		@Override
		public int getId() {
			return -1;
		}
	};

	String getName();

	int getId();
}
