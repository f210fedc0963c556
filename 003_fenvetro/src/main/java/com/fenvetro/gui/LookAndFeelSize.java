package com.fenvetro.gui;

/**
 * The public enumeration that represents possible sizes of a Look and feel.
 */
public enum LookAndFeelSize {
	/**
	 * Small look and feel value.
	 */
	SMALL,
	/**
	 * Medium look and feel value.
	 */
	MEDIUM,
	/**
	 * Large look and feel value.
	 */
	LARGE,
	/**
	 * Extra large look and feel value.
	 */
	XL,
	/**
	 * Extra extra large look and feel value.
	 */
	XXL;
}
