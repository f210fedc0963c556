/*
 * Media a chat may broadcast; ChatState defaults to NONE.
 */
package com.fenvetro.tos.enums;

public enum ChatBroadcastingActivity {
	VIDEO,
	AUDIO,
	NONE
}
