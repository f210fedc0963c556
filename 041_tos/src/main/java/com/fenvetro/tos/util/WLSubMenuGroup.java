/*
 * Declares seven named constants, one per submenu group, with no fields or behavior.
 */
package com.fenvetro.tos.util;

public enum WLSubMenuGroup {
    NONE_ITEM,
    PUBLIC_AND_DYNAMIC,
    SIMPLE_AND_INDUSTRIES,
    CATEGORIES,
    MIDNIGHT_TRADER,
    LOCAL,
    SOCIAL_MEDIA;
}
