package com.fenvetro.tos.api;

/**
 * The trailing notes give short tag names; the constants hold different string values.
 */
public class UserConstants {
	public static final String SSO_PASSWORD_PREFIX = "SSO:";

	public static final String GUI_TAG = "INTERNAL";// "GUI" tag

	public static final String HK_WEB_TAG = "HKWEB";// "WEB" tag for HK

	public static final String WEB_TAG = "ASIAWEB";// "WEB" tag

	public static final String ADMIN_TAG = "TOSADMIN";// "ADMIN" tag
}
