/*
 * Margin constants for order editor layout; the left, right and top margins are each 5.
 */
package com.fenvetro.tos.ui.user.oeditor;

public interface OrderEditorSpacing {
	int LEFT_MARGIN = 5;
	int RIGHT_MARGIN = 5;
	int TOP_MARGIN = 5;
}
